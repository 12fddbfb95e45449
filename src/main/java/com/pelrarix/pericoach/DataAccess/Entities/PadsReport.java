/*
 * Holds one timestamped row of pad counts, one int per pad kind, written and read only through
 * plain getters and setters with no checks or derived values.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class PadsReport {
    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String timeStamp;
    private int liner;
    private int ultraThin;
    private int normal;
    private int plus;
    /**
     * Exposed as getSuper and setSuper because super is a reserved word and cannot be the field's
     * own name; like the other counts it reads 0 until set.
     */
    private int superPad;
    private int maxi;
    private int overNight;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getLiner() {
        return liner;
    }

    public void setLiner(int liner) {
        this.liner = liner;
    }

    public int getUltraThin() {
        return ultraThin;
    }

    public void setUltraThin(int ultraThin) {
        this.ultraThin = ultraThin;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getPlus() {
        return plus;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public int getSuper() {
        return superPad;
    }

    public void setSuper(int superPad) {
        this.superPad = superPad;
    }

    public int getMaxi() {
        return maxi;
    }

    public void setMaxi(int maxi) {
        this.maxi = maxi;
    }

    public int getOverNight() {
        return overNight;
    }

    public void setOverNight(int overNight) {
        this.overNight = overNight;
    }
}
