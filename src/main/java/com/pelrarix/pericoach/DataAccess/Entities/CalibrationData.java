/*
 * Stores one calibration snapshot for three-sensor Force readings: contracted, relaxed and voltage
 * readings per sensor, a float weighting per sensor, and a date-plus-offset pair for both the
 * contracted and the voltage readings. The full constructor flattens Force and Force.RelativeForce
 * objects into primitive fields. The object-returning getters build fresh objects from those
 * fields, so a caller never gets a reference into this object's state. The no-argument constructor
 * leaves every field zero, and the per-field setters can then fill it in.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import android.util.Pair;

import com.pelrarix.pericoach.generic.Force;

@SuppressWarnings("unused")
public class CalibrationData {

    private int orientation;
    /**
     * Readings are shorts; the constructor assigns getLiteralSensor results to them with no cast,
     * and the Force-returning getters pass them back to the Force constructor.
     */
    private short contractedCalibrationSensor0;
    private short contractedCalibrationSensor1;
    private short contractedCalibrationSensor2;
    private short relaxedCalibrationSensor0;
    private short relaxedCalibrationSensor1;
    private short relaxedCalibrationSensor2;
    /**
     * The contracted date is a long paired with an int offset, and getCalibratedForceDate returns
     * exactly this pair; the voltage date pair is read only through its separate getters.
     */
    private long contractedCalibrationDate;
    private int contractedCalibrationDateOffset;
    private short voltageCalibrationSensor0;
    private short voltageCalibrationSensor1;
    private short voltageCalibrationSensor2;
    private long voltageCalibrationDate;
    private int voltageCalibrationDateOffset;
    /**
     * Weightings come from a Force.RelativeForce and are rebuilt into a new one by
     * getSensorWeighting.
     */
    private float sensorWeighting0;
    private float sensorWeighting1;
    private float sensorWeighting2;

    /**
     * Every field starts at zero here, so getContractedCalibration and the other Force getters
     * return all-zero readings until the setters are called.
     */
    public CalibrationData() {

    }

    /**
     * Copies each sensor value out of the three Force arguments and the weighting object; none of
     * the argument objects is kept, so later changes to them do not reach this record. A null
     * Force or weighting argument throws NullPointerException when it is first read.
     */
    public CalibrationData(int aOrientation, Force aContractedCalibration, Force aRelaxedCalibration, long aCalibrationDate, int aCalibrationDateOffset,
                           Force aVoltageCalibration, long aVoltageCalibrationDate, int aVoltageCalibrationDateOffset, Force.RelativeForce sensorWeightings) {
        orientation = aOrientation;
        contractedCalibrationSensor0 = aContractedCalibration.getLiteralSensor0();
        contractedCalibrationSensor1 = aContractedCalibration.getLiteralSensor1();
        contractedCalibrationSensor2 = aContractedCalibration.getLiteralSensor2();
        relaxedCalibrationSensor0 = aRelaxedCalibration.getLiteralSensor0();
        relaxedCalibrationSensor1 = aRelaxedCalibration.getLiteralSensor1();
        relaxedCalibrationSensor2 = aRelaxedCalibration.getLiteralSensor2();
        // The aCalibrationDate and aCalibrationDateOffset arguments become the contracted date
        // pair.
        contractedCalibrationDate = aCalibrationDate;
        contractedCalibrationDateOffset = aCalibrationDateOffset;

        // Voltage readings and their date come from their own arguments, independent of the
        // contracted and relaxed sets.
        voltageCalibrationSensor0 = aVoltageCalibration.getLiteralSensor0();
        voltageCalibrationSensor1 = aVoltageCalibration.getLiteralSensor1();
        voltageCalibrationSensor2 = aVoltageCalibration.getLiteralSensor2();
        voltageCalibrationDate = aVoltageCalibrationDate;
        voltageCalibrationDateOffset = aVoltageCalibrationDateOffset;

        sensorWeighting0 = sensorWeightings.mSensor0;
        sensorWeighting1 = sensorWeightings.mSensor1;
        sensorWeighting2 = sensorWeightings.mSensor2;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Builds a new Force on each call from the three stored contracted readings, so two calls
     * return distinct objects with equal values.
     */
    public Force getContractedCalibration() {
        return new Force(contractedCalibrationSensor0, contractedCalibrationSensor1, contractedCalibrationSensor2);
    }

    public Force getRelaxedCalibration() {
        return new Force(relaxedCalibrationSensor0, relaxedCalibrationSensor1, relaxedCalibrationSensor2);
    }

    /**
     * Returns a new RelativeForce each call; changing it leaves the stored float weightings
     * untouched.
     */
    public Force.RelativeForce getSensorWeighting() {
        return new Force.RelativeForce(sensorWeighting0, sensorWeighting1, sensorWeighting2);
    }

    /**
     * Boxes the contracted date and its offset into Long and Integer for android.util.Pair.
     */
    public Pair<Long, Integer> getCalibratedForceDate() {
        return new Pair<>(contractedCalibrationDate, contractedCalibrationDateOffset);
    }

    public Force getVoltageCalibration() {
        return new Force(voltageCalibrationSensor0, voltageCalibrationSensor1, voltageCalibrationSensor2);
    }

    /**
     * Widens the stored short to int with no change of value; the setter takes a short, so a
     * caller holding an int must cast, and values outside -32768 to 32767 wrap in that cast.
     */
    public int getContractedCalibrationSensor0() {
        return contractedCalibrationSensor0;
    }

    public void setContractedCalibrationSensor0(short contractedCalibrationSensor0) {
        this.contractedCalibrationSensor0 = contractedCalibrationSensor0;
    }

    /**
     * Relaxed readings can be set one sensor at a time but are read back only together, through
     * getRelaxedCalibration.
     */
    public void setRelaxedCalibrationSensor0(short relaxedCalibrationSensor0) {
        this.relaxedCalibrationSensor0 = relaxedCalibrationSensor0;
    }

    public void setRelaxedCalibrationSensor1(short relaxedCalibrationSensor1) {
        this.relaxedCalibrationSensor1 = relaxedCalibrationSensor1;
    }

    public void setRelaxedCalibrationSensor2(short relaxedCalibrationSensor2) {
        this.relaxedCalibrationSensor2 = relaxedCalibrationSensor2;
    }

    public int getContractedCalibrationSensor1() {
        return contractedCalibrationSensor1;
    }

    public void setContractedCalibrationSensor1(short contractedCalibrationSensor1) {
        this.contractedCalibrationSensor1 = contractedCalibrationSensor1;
    }

    public int getContractedCalibrationSensor2() {
        return contractedCalibrationSensor2;
    }

    public void setContractedCalibrationSensor2(short contractedCalibrationSensor2) {
        this.contractedCalibrationSensor2 = contractedCalibrationSensor2;
    }

    public long getContractedCalibrationDate() {
        return contractedCalibrationDate;
    }

    public void setContractedCalibrationDate(long contractedCalibrationDate) {
        this.contractedCalibrationDate = contractedCalibrationDate;
    }

    public int getContractedCalibrationDateOffset() {
        return contractedCalibrationDateOffset;
    }

    public void setContractedCalibrationDateOffset(int contractedCalibrationDateOffset) {
        this.contractedCalibrationDateOffset = contractedCalibrationDateOffset;
    }

    /**
     * Same short-to-int widening as the contracted getters; getVoltageCalibration returns all
     * three readings as a new Force.
     */
    public int getVoltageCalibrationSensor0() {
        return voltageCalibrationSensor0;
    }

    public void setVoltageCalibrationSensor0(short voltageCalibrationSensor0) {
        this.voltageCalibrationSensor0 = voltageCalibrationSensor0;
    }

    public int getVoltageCalibrationSensor1() {
        return voltageCalibrationSensor1;
    }

    public void setVoltageCalibrationSensor1(short voltageCalibrationSensor1) {
        this.voltageCalibrationSensor1 = voltageCalibrationSensor1;
    }

    public int getVoltageCalibrationSensor2() {
        return voltageCalibrationSensor2;
    }

    public void setVoltageCalibrationSensor2(short voltageCalibrationSensor2) {
        this.voltageCalibrationSensor2 = voltageCalibrationSensor2;
    }

    public long getVoltageCalibrationDate() {
        return voltageCalibrationDate;
    }

    public void setVoltageCalibrationDate(long voltageCalibrationDate) {
        this.voltageCalibrationDate = voltageCalibrationDate;
    }

    public int getVoltageCalibrationDateOffset() {
        return voltageCalibrationDateOffset;
    }

    public void setVoltageCalibrationDateOffset(int voltageCalibrationDateOffset) {
        this.voltageCalibrationDateOffset = voltageCalibrationDateOffset;
    }

    public float getSensorWeighting0() {
        return sensorWeighting0;
    }

    public void setSensorWeighting0(float sensorWeighting0) {
        this.sensorWeighting0 = sensorWeighting0;
    }

    public float getSensorWeighting1() {
        return sensorWeighting1;
    }

    public void setSensorWeighting1(float sensorWeighting1) {
        this.sensorWeighting1 = sensorWeighting1;
    }

    public float getSensorWeighting2() {
        return sensorWeighting2;
    }

    public void setSensorWeighting2(float sensorWeighting2) {
        this.sensorWeighting2 = sensorWeighting2;
    }
}
