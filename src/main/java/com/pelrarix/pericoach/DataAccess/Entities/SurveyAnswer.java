/*
 * Holds one answer option of a survey question, with its own ID, the survey and question IDs, its
 * text and a selection marker; no constructor is declared, so every field is set through its
 * setter.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class SurveyAnswer
{
    private String SurveyAnswerId;
    private String SurveyId;
    private String SurveyQuestionId;
    private String AnswerText;
    /**
     * An int rather than a boolean, defaulting to 0; the class does not limit it to any set of
     * values.
     */
    private int IsSelected;

    public String getSurveyAnswerId()
    {
        return SurveyAnswerId;
    }

    public void setSurveyAnswerId(String surveyAnswerId)
    {
        SurveyAnswerId = surveyAnswerId;
    }

    public String getSurveyId()
    {
        return SurveyId;
    }

    public void setSurveyId(String surveyId)
    {
        SurveyId = surveyId;
    }

    public String getSurveyQuestionId()
    {
        return SurveyQuestionId;
    }

    public void setSurveyQuestionId(String surveyQuestionId)
    {
        SurveyQuestionId = surveyQuestionId;
    }

    public String getAnswerText()
    {
        return AnswerText;
    }

    public void setAnswerText(String answerText)
    {
        AnswerText = answerText;
    }

    public int getIsSelected() {
        return IsSelected;
    }

    public void setIsSelected(int isSelected) {
        IsSelected = isSelected;
    }
}
