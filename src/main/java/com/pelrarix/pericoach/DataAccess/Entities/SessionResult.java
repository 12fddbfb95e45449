/*
 * Pairs an exercise program ID and a level ID with a count of passing sessions, all set and read
 * through plain accessors.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class SessionResult {
    private String exerciseProgramID;
    private String exerciseProgramLevelID;
    /**
     * An int that reads 0 until set; no check here stops it going negative.
     */
    private int passingSessionCount;

    public String getExerciseProgramID() {
        return exerciseProgramID;
    }

    public void setExerciseProgramID(String exerciseProgramID) {
        this.exerciseProgramID = exerciseProgramID;
    }

    public String getExerciseProgramLevelID() {
        return exerciseProgramLevelID;
    }

    public void setExerciseProgramLevelID(String exerciseProgramLevelID) {
        this.exerciseProgramLevelID = exerciseProgramLevelID;
    }

    public int getPassingSessionCount() {
        return passingSessionCount;
    }

    public void setPassingSessionCount(int passingSessionCount) {
        this.passingSessionCount = passingSessionCount;
    }
}
