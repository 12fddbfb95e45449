/*
 * Holds one fluid intake entry of a bladder diary: the diary and patient identifiers, a long
 * timestamp, and int fluidID and fluidValue fields. Each setter stores its value with no
 * validation, so a new instance has null identifiers and zero numbers until it is filled.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class FluidIntake {
    private String bladderDiaryID;

    private String patientID;

    private long timeStamp;

    private int fluidID;

    private int fluidValue;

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

    public int getFluidID() {
        return fluidID;
    }

    public void setFluidID(int fluidID) {
        this.fluidID = fluidID;
    }

    public int getFluidValue() {
        return fluidValue;
    }

    public void setFluidValue(int fluidValue) {
        this.fluidValue = fluidValue;
    }
}
