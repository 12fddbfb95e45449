/*
 * Holds one summary entry for an exercise session: its own ID, the session ID it belongs to, a
 * sequence number and three float scores, with no logic beyond getters and setters.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class SessionSummary {
    private String sessionSummaryID;
    private String exerciseSessionID;
    /**
     * Sequence is only stored; ordering entries by it is left to callers.
     */
    private int sequence;
    private float score;
    /**
     * The floats default to 0.0 until set and have single precision, so values with many
     * significant digits are rounded when stored.
     */
    private float effScore;
    private float effRating;

    public String getSessionSummaryID() {
        return sessionSummaryID;
    }

    public void setSessionSummaryID(String sessionSummaryID) {
        this.sessionSummaryID = sessionSummaryID;
    }

    public String getExerciseSessionID() {
        return exerciseSessionID;
    }

    public void setExerciseSessionID(String exerciseSessionID) {
        this.exerciseSessionID = exerciseSessionID;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getEffScore() {
        return effScore;
    }

    public void setEffScore(float effScore) {
        this.effScore = effScore;
    }

    public float getEffRating() {
        return effRating;
    }

    public void setEffRating(float effRating) {
        this.effRating = effRating;
    }
}
