/*
 * Describes one survey question: IDs for itself and its survey, its text, an answer type code, a
 * display position, a trigger question and answer ID pair, and the list of answer options; with no
 * constructor declared, everything starts null or 0.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import java.util.List;

public class SurveyQuestion
{
    private String SurveyQuestionId;
    private String SurveyId;
    private String QuestionText;
    /**
     * Only stored as an int; no values for it are defined here.
     */
    private int AnswerType;
    private int DisplayOrder;
    /**
     * TriggerQuestionId and TriggerAnswerId are separate fields set independently, so one can hold
     * a value while the other stays null.
     */
    private String TriggerQuestionId;
    private String TriggerAnswerId;
    private List<SurveyAnswer> SurveyAnswers;

    public String getSurveyQuestionId()
    {
        return SurveyQuestionId;
    }

    public void setSurveyQuestionId(String surveyQuestionId)
    {
        SurveyQuestionId = surveyQuestionId;
    }

    public String getSurveyId()
    {
        return SurveyId;
    }

    public void setSurveyId(String surveyId)
    {
        SurveyId = surveyId;
    }

    public String getQuestionText()
    {
        return QuestionText;
    }

    public void setQuestionText(String questionText)
    {
        QuestionText = questionText;
    }

    public int getAnswerType() {
        return AnswerType;
    }

    public void setAnswerType(int answerType) {
        AnswerType = answerType;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public String getTriggerQuestionId() {
        return TriggerQuestionId;
    }

    public void setTriggerQuestionId(String triggerQuestionId) {
        TriggerQuestionId = triggerQuestionId;
    }

    public String getTriggerAnswerId() {
        return TriggerAnswerId;
    }

    public void setTriggerAnswerId(String triggerAnswerId) {
        TriggerAnswerId = triggerAnswerId;
    }

    /**
     * Returns the stored list itself, not a copy, and null if setSurveyAnswers was never called.
     */
    public List<SurveyAnswer> getSurveyAnswers()
    {
        return SurveyAnswers;
    }

    public void setSurveyAnswers(List<SurveyAnswer> surveyAnswers)
    {
        SurveyAnswers = surveyAnswers;
    }
}
