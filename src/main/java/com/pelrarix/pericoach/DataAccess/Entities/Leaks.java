/*
 * Holds one leak entry of a bladder diary: the diary and patient identifiers, a long timestamp,
 * and int leakID and leakValue fields. It has the same shape as FluidIntake and Pads, with plain
 * accessors and no validation.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class Leaks {
    private String bladderDiaryID;

    private String patientID;

    private long timeStamp;

    private int leakID;

    private int leakValue;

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

    public int getLeakID() {
        return leakID;
    }

    public void setLeakID(int leakID) {
        this.leakID = leakID;
    }

    public int getLeakValue() {
        return leakValue;
    }

    public void setLeakValue(int leakValue) {
        this.leakValue = leakValue;
    }
}
