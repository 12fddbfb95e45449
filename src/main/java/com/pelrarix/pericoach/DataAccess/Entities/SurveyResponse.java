/*
 * Records one patient's response to a survey question, carrying IDs for the survey, question,
 * chosen answer and patient, an answer text and an int date; with no constructor declared, fields
 * start null or 0.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class SurveyResponse
{
    private String SurveyResponseId;
    private String SurveyId;
    private String SurveyQuestionId;
    /**
     * Answer ID and answer text are stored side by side and set independently, so either may be
     * null while the other holds a value.
     */
    private String SurveyAnswerId;
    private String PatientId;
    private String SurveyAnswerText;
    /**
     * An int, unlike the String date in ProfileQuestionResponse; its encoding is not defined here,
     * and it reads 0 until set.
     */
    private int SurveyResponseDate;

    public int getSurveyResponseDate() {
        return SurveyResponseDate;
    }

    public void setSurveyResponseDate(int surveyResponseDate) {
        SurveyResponseDate = surveyResponseDate;
    }

    public String getSurveyAnswerText()
    {
        return SurveyAnswerText;
    }

    public void setSurveyAnswerText(String surveyAnswerText)
    {
        SurveyAnswerText = surveyAnswerText;
    }

    public String getSurveyAnswerId()
    {
        return SurveyAnswerId;
    }

    public void setSurveyAnswerId(String surveyAnswerId)
    {
        SurveyAnswerId = surveyAnswerId;
    }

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

    public void setSurveyId(String surveyIdId)
    {
        SurveyId = surveyIdId;
    }

    public String getPatientId()
    {
        return PatientId;
    }

    public void setPatientId(String patientId)
    {
        PatientId = patientId;
    }

    public String getSurveyResponseId()
    {
        return SurveyResponseId;
    }

    public void setSurveyResponseId(String surveyResponseId)
    {
        SurveyResponseId = surveyResponseId;
    }
}
