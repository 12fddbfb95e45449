/*
 * Describes one survey: its ID, title, description, active flag, a last-completed int and its list
 * of questions; the five-argument constructor sets all of these except the last-completed value.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import java.util.List;

public class Survey
{
    private String SurveyId;
    private String Title;
    private String Description;
    /**
     * A boxed Boolean, so it can be null; unboxing the result of isActive() in a condition then
     * throws NullPointerException.
     */
    private Boolean IsActive;
    /**
     * Not set by either constructor, so it stays 0 until setLastCompleted runs.
     */
    private int LastCompleted;
    private List<SurveyQuestion> SurveyQuestions;


    public Survey()
    {
    }

    public Survey(String surveyId, String title, String description, Boolean isActive, List<SurveyQuestion> surveyQuestions)
    {
        SurveyId = surveyId;
        Title = title;
        Description = description;
        IsActive = isActive;
        SurveyQuestions = surveyQuestions;
    }

    public String getSurveyId()
    {
        return SurveyId;
    }

    public void setSurveyId(String surveyId)
    {
        SurveyId = surveyId;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public String getDescription()
    {
        return Description;
    }

    public void setDescription(String description)
    {
        Description = description;
    }

    public Boolean isActive()
    {
        return IsActive;
    }

    public void setActive(Boolean isActive)
    {
        IsActive = isActive;
    }


    /**
     * The question list is returned by reference, so changes made through it alter this survey's
     * list.
     */
    public List<SurveyQuestion> getSurveyQuestions()
    {
        return SurveyQuestions;
    }


    public void setSurveyQuestions(List<SurveyQuestion> surveyQuestions)
    {
        SurveyQuestions = surveyQuestions;
    }

    public int getLastCompleted() {
        return LastCompleted;
    }

    public void setLastCompleted(int lastCompleted) {
        LastCompleted = lastCompleted;
    }
}
