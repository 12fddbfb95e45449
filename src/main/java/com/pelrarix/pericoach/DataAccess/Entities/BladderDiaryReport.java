/*
 * Holds one report row that pairs a timestamp, kept here as a String rather than the long used by
 * BladderDiary, with void and leak counts, through plain getters and setters.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class BladderDiaryReport {
    private String timeStamp;
    private int voids;
    private int leaks;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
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
}
