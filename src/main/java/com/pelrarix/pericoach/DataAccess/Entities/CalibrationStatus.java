/*
 * Holds one Boolean per sensor for three sensors, set together by the constructor or one at a time
 * by the setters; the fields are public and boxed, so each may be null and callers can skip the
 * accessors.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

@SuppressWarnings("unused")
public class CalibrationStatus {

    public Boolean sensor0;
    public Boolean sensor1;
    public Boolean sensor2;

    public CalibrationStatus(Boolean aSensor0, Boolean aSensor1, Boolean aSensor2) {
        sensor0 = aSensor0;
        sensor1 = aSensor1;
        sensor2 = aSensor2;
    }

    public void setSensor0(Boolean sensor0) {
        this.sensor0 = sensor0;
    }

    public void setSensor1(Boolean sensor1) {
        this.sensor1 = sensor1;
    }

    public void setSensor2(Boolean sensor2) {
        this.sensor2 = sensor2;
    }

    public Boolean getSensor0() {
        return sensor0;
    }

    public Boolean getSensor1() {
        return sensor1;
    }

    public Boolean getSensor2() {
        return sensor2;
    }

    /**
     * Delegates to Object.toString, so the text shows the class name and hash code, not the sensor
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
