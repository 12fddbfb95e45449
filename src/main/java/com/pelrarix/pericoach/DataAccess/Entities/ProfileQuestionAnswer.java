/*
 * Holds one answer choice for a profile question, pairing its own ID with a question ID, its text
 * and a display position; values are stored as given with no checks.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class ProfileQuestionAnswer {
    private String ProfileQuestionAnswerID;
    /**
     * An answer can be grouped with its question by comparing this to
     * ProfileQuestion.getProfileQuestionID(); nothing here checks that the two agree.
     */
    private String ProfileQuestionID;
    private String ProfileAnswerText;
    private int DisplayOrder;

    /**
     * The first three parameters are all Strings, so swapped arguments still compile.
     */
    public ProfileQuestionAnswer(String profileQuestionAnswerID, String profileQuestionID, String profileAnswerText, int displayOrder) {
        ProfileQuestionAnswerID = profileQuestionAnswerID;
        ProfileQuestionID = profileQuestionID;
        ProfileAnswerText = profileAnswerText;
        DisplayOrder = displayOrder;
    }

    /**
     * Leaves the Strings null and DisplayOrder 0.
     */
    public ProfileQuestionAnswer()
    {
    }

    public String getProfileQuestionAnswerID() {
        return ProfileQuestionAnswerID;
    }

    public void setProfileQuestionAnswerID(String profileQuestionAnswerID) {
        ProfileQuestionAnswerID = profileQuestionAnswerID;
    }

    public String getProfileQuestionID() {
        return ProfileQuestionID;
    }

    public void setProfileQuestionID(String profileQuestionID) {
        ProfileQuestionID = profileQuestionID;
    }

    public String getProfileAnswerText() {
        return ProfileAnswerText;
    }

    public void setProfileAnswerText(String profileAnswerText) {
        ProfileAnswerText = profileAnswerText;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }
}
