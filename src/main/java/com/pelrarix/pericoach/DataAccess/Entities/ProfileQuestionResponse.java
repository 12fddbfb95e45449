/*
 * Records one patient's reply to a profile question, carrying the question and chosen answer IDs,
 * a free-text reply and a date string; it is built either empty and filled by setters, or all at
 * once by the six-argument constructor.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class ProfileQuestionResponse
{
    private String ProfileQuestionResponseID;
    private String ProfileQuestionID;
    /**
     * Both an answer ID and free text are kept, so a reply can name a listed answer, give text, or
     * both; nothing here requires either.
     */
    private String ProfileQuestionAnswerID;
    private String PatientId;
    private String ProfileQuestionResponseText;
    /**
     * Held as a String with no parsing, unlike SurveyResponse, which keeps its date as an int.
     */
    private String ProfileQuestionResponseDate;

    public ProfileQuestionResponse()
    {
    }

    /**
     * All six parameters are Strings, so their order is the only guard: swapping patientId and
     * profileQuestionAnswerID still compiles and stores each value in the other's field.
     */
    public ProfileQuestionResponse(String profileQuestionResponseID, String profileQuestionID, String profileQuestionAnswerID, String patientId, String profileQuestionResponseText, String profileQuestionResponseDate)
    {
        ProfileQuestionResponseID = profileQuestionResponseID;
        ProfileQuestionID = profileQuestionID;
        ProfileQuestionAnswerID = profileQuestionAnswerID;
        PatientId = patientId;
        ProfileQuestionResponseText = profileQuestionResponseText;
        ProfileQuestionResponseDate = profileQuestionResponseDate;
    }


    public String getProfileQuestionResponseID()
    {
        return ProfileQuestionResponseID;
    }

    public void setProfileQuestionResponseID(String profileQuestionResponseID)
    {
        ProfileQuestionResponseID = profileQuestionResponseID;
    }

    public String getProfileQuestionID()
    {
        return ProfileQuestionID;
    }

    public void setProfileQuestionID(String profileQuestionID)
    {
        ProfileQuestionID = profileQuestionID;
    }

    public String getProfileQuestionAnswerID()
    {
        return ProfileQuestionAnswerID;
    }

    public void setProfileQuestionAnswerID(String profileQuestionAnswerID)
    {
        ProfileQuestionAnswerID = profileQuestionAnswerID;
    }

    public String getPatientId()
    {
        return PatientId;
    }

    public void setPatientId(String patientId)
    {
        PatientId = patientId;
    }

    public String getProfileQuestionResponseText()
    {
        return ProfileQuestionResponseText;
    }

    public void setProfileQuestionResponseText(String profileQuestionResponseText)
    {
        ProfileQuestionResponseText = profileQuestionResponseText;
    }

    public String getProfileQuestionResponseDate()
    {
        return ProfileQuestionResponseDate;
    }

    public void setProfileQuestionResponseDate(String profileQuestionResponseDate)
    {
        ProfileQuestionResponseDate = profileQuestionResponseDate;
    }
}
