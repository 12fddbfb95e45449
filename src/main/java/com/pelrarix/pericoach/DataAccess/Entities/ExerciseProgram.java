/*
 * Describes one exercise program: its ID, name, display order, last-update text, a custom flag, a
 * clinician name and a mode. The MODE constants are the known mode values, and
 * FREE_EXERCISE_MODE_ID is a fixed ID string. Mode and display order are boxed Integers, so they
 * are null until set, and unboxing them in that state throws NullPointerException.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

@SuppressWarnings("unused")
public class ExerciseProgram {

    /**
     * MODE_FREE is -1, a value not listed on the mode field; setMode accepts it, or any other
     * Integer including null, without checks.
     */
    public final static int MODE_FREE = -1;
    public final static int MODE_REGULAR = 0;
    public final static int MODE_QUICK_FLEX = 1;
    public final static int MODE_MILESTONE = 2;
    public final static String FREE_EXERCISE_MODE_ID = "free-exercise-mode";

    private String exerciseProgramID;
    private String name;
    private Integer displayOrder;
    private String lastUpdated;
    private boolean isCustom;
    private String clinicianName;
    private Integer mode; // 0: Regular, 1: Quick Flex, 2: Milestone

    public String getExerciseProgramID() {
        return exerciseProgramID;
    }

    public void setExerciseProgramID(String exerciseProgramID) {
        this.exerciseProgramID = exerciseProgramID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer aMode) {
        mode = aMode;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * The bean-style pair isCustom and setCustom both work on the isCustom field.
     */
    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getClinicianName() {
        return clinicianName;
    }

    public void setClinicianName(String clinicianName) {
        this.clinicianName = clinicianName;
    }
}
