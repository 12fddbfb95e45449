/*
 * Holds one pad entry of a bladder diary: the diary and patient identifiers, a long timestamp, and
 * int padID and padValue fields. It has the same shape as Leaks and FluidIntake, with plain
 * accessors and no validation.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class Pads {
    private String bladderDiaryID;

    private String patientID;

    private long timeStamp;

    private int padID;

    private int padValue;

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

    public int getPadID() {
        return padID;
    }

    public void setPadID(int padID) {
        this.padID = padID;
    }

    public int getPadValue() {
        return padValue;
    }

    public void setPadValue(int padValue) {
        this.padValue = padValue;
    }
}
