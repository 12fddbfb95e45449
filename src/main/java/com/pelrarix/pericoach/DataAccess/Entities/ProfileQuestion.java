/*
 * Holds one profile question: its ID, text, display position and the list of answer choices
 * offered for it, set either all at once by the four-argument constructor or one at a time by the
 * setters.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import java.util.List;

public class ProfileQuestion {
    private String ProfileQuestionID;
    private String ProfileQuestionText;
    private int DisplayOrder;
    /**
     * Stored and returned by reference, not copied, so edits to the caller's list show through
     * here; null until set.
     */
    private List<ProfileQuestionAnswer> ProfileQuestionAnswers;

    /**
     * Leaves every String and the list null and DisplayOrder at 0 until the setters run.
     */
    public ProfileQuestion()
    {
    }

    public ProfileQuestion(String profileQuestionID, String profileQuestionText, int displayOrder, List<ProfileQuestionAnswer> profileQuestionAnswers) {
        ProfileQuestionID = profileQuestionID;
        ProfileQuestionText = profileQuestionText;
        DisplayOrder = displayOrder;
        ProfileQuestionAnswers = profileQuestionAnswers;
    }

    public String getProfileQuestionText() {
        return ProfileQuestionText;
    }

    public void setProfileQuestionText(String profileQuestionText) {
        ProfileQuestionText = profileQuestionText;
    }

    /**
     * DisplayOrder is only stored; nothing here sorts questions by it.
     */
    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public List<ProfileQuestionAnswer> getProfileQuestionAnswers() {
        return ProfileQuestionAnswers;
    }

    public void setProfileQuestionAnswers(List<ProfileQuestionAnswer> profileQuestionAnswers) {
        ProfileQuestionAnswers = profileQuestionAnswers;
    }

    public String getProfileQuestionID() {
        return ProfileQuestionID;
    }

    public void setProfileQuestionID(String profileQuestionID) {
        ProfileQuestionID = profileQuestionID;
    }
}
