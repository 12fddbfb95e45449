/*
 * Mutable record for one bladder-diary entry of a patient: its own ID, the patient ID, a long
 * timestamp, void and leak counts, a strength ID, an int menstruating value, an activity-level
 * string, an other-sessions count and three lists of Leaks, FluidIntake and Pads items. There is
 * no logic: every getter returns the field as stored and every setter overwrites it without
 * checks, so fields left unset stay null or zero.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import java.util.List;

public class BladderDiary {
    private String bladderDiaryID;
    private String patientID;
    private long timeStamp;
    private int voids;
    private int leaks;
    private int pfStrengthID;
    /**
     * Held as an int, not a boolean, and never range-checked here, so the callers that read and
     * write it decide what each value means.
     */
    private int menstruating;
    /**
     * The list setters keep the caller's list object and the getters return that same object, so
     * edits made through either side change this record.
     */
    private List<Leaks> leaksCollection;
    private List<FluidIntake> fluidIntakeCollection;
    private List<Pads> padsCollection;
    private int otherSessions;
    private String levelOfActivity;

    public String getBladderDiaryID() {
        return bladderDiaryID;
    }


    public void setBladderDiaryID(String bladderDiaryID) {
        this.bladderDiaryID = bladderDiaryID;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getVoids() {
        return voids;
    }

    public void setVoids(int voids) {
        this.voids = voids;
    }

    public int getLeaks() {
        return leaks;
    }

    public void setLeaks(int leaks) {
        this.leaks = leaks;
    }

    public int getPfStrengthID() {
        return pfStrengthID;
    }

    public void setPfStrengthID(int pfStrengthID) {
        this.pfStrengthID = pfStrengthID;
    }

    public int getMenstruating() {
        return menstruating;
    }

    public void setMenstruating(int menstruating) {
        this.menstruating = menstruating;
    }

    public List<Leaks> getLeaksCollection() {
        return leaksCollection;
    }

    public void setLeaksCollection(List<Leaks> leaksCollection) {
        this.leaksCollection = leaksCollection;
    }

    public List<FluidIntake> getFluidIntakeCollection() {
        return fluidIntakeCollection;
    }

    public void setFluidIntakeCollection(List<FluidIntake> fluidIntakeCollection) {
        this.fluidIntakeCollection = fluidIntakeCollection;
    }

    public List<Pads> getPadsCollection() {
        return padsCollection;
    }

    public void setPadsCollection(List<Pads> padsCollection) {
        this.padsCollection = padsCollection;
    }

    public int getOtherSessions() {
        return otherSessions;
    }


    public void setOtherSessions(int otherSessions) {
        this.otherSessions = otherSessions;
    }

    public String getLevelOfActivity() {
        return levelOfActivity;
    }

    public void setLevelOfActivity(String levelOfActivity) {
        this.levelOfActivity = levelOfActivity;
    }
}
