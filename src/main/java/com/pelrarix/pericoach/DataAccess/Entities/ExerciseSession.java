/*
 * Holds one exercise session's recorded values as plain mutable fields: the linked program level,
 * four per-sensor calibration sets, sensor weightings, timing, scores, device and phone details,
 * per-sensor activity and range figures, and a list of SessionSummary rows. Each calibration set
 * is stored in three short fields. Its Force accessors convert between those fields and a Force
 * object, while the per-sensor accessors read and write the same fields one at a time. Nothing is
 * validated or derived: numbers start at zero and references at null until a setter runs, and no
 * call order is required.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import com.pelrarix.pericoach.generic.Force;

import java.util.List;

public class ExerciseSession {
    private String exerciseSessionID;

    private String exerciseProgramLevelID;

    /**
     * The three relaxed readings, one per sensor index 0 to 2, are the only storage behind both
     * getRelaxedCalibration and the per-sensor accessors, so each route sees the other's writes.
     */
    private short relaxedCalibrationSensor0;

    private short relaxedCalibrationSensor1;

    private short relaxedCalibrationSensor2;

    /**
     * Contracted readings follow the same three-short layout as the relaxed ones and are read back
     * together by getContractedCalibration.
     */
    private short contractedCalibrationSensor0;

    private short contractedCalibrationSensor1;

    private short contractedCalibrationSensor2;

    /**
     * Base readings for the contracted calibration are written as a Force through
     * setContractedBaseCalibrationBase, whose name does not mirror the getter
     * getContractedCalibrationBase, so search for both when tracing these fields.
     */
    private short contractedCalibrationBaseSensor0;

    private short contractedCalibrationBaseSensor1;

    private short contractedCalibrationBaseSensor2;

    /**
     * The contracted calibration time is a long with a separate int offset beside it; this class
     * stores both unchanged and never combines them.
     */
    private long contractedCalibrationDate;

    private int contractedCalibrationDateOffset;

    /**
     * Voltage calibration uses the same three-short layout and has its own date and offset pair,
     * independent of the contracted calibration's pair.
     */
    private short voltageCalibrationSensor0;

    private short voltageCalibrationSensor1;

    private short voltageCalibrationSensor2;

    private long voltageCalibrationDate;

    private int voltageCalibrationDateOffset;

    /**
     * Per-sensor weights are stored as given; nothing here ties them to the calibration values or
     * checks their range or sum.
     */
    private float sensorWeighting0;

    private float sensorWeighting1;

    private float sensorWeighting2;

    /**
     * Start and end are separate longs with one shared timeOffset; no check keeps endTime at or
     * after startTime.
     */
    private long startTime;

    private long endTime;

    private int timeOffset;

    private float peakStrength;

    private float contractionValue;

    private float relaxationValue;

    /**
     * scoreMode is an unconstrained int, and this class gives none of its values a meaning.
     */
    private int scoreMode;

    /**
     * syncDate is kept as a String, unlike the long time fields, so it is neither parsed nor
     * compared here.
     */
    private String syncDate;

    private float performanceAverage;

    /**
     * Compare orientation with ORIENTATION_STANDING (0) or ORIENTATION_LYING (1); setOrientation
     * accepts any int, and a session whose orientation was never set reads 0, the standing value.
     */
    private int orientation;

    private int failedRelaxes;

    private String deviceSerialNo;

    private String deviceModel;

    private String deviceFirmware;

    /**
     * Sensor activity is an int per sensor rather than a boolean, so values other than 0 and 1 are
     * kept exactly as passed.
     */
    private int sensorActive0;

    private int sensorActive1;

    private int sensorActive2;

    /**
     * These two counters are named with a capital letter, unlike the other fields, so their
     * setters can assign them without this because the parameter names differ in case.
     */
    private int SensorFailedGreaterThan100;

    private int SensorFailedLessThan100;

    /**
     * Per-sensor minimum and maximum are ints, wider than the short calibration fields; no check
     * keeps a minimum at or below its maximum.
     */
    private int sensor0MinValue;

    private int sensor0MaxValue;

    private int sensor1MinValue;

    private int sensor1MaxValue;

    private int sensor2MinValue;

    private int sensor2MaxValue;

    /**
     * Starts null, and the setter stores the caller's list reference itself, so later changes to
     * that list show through getSessionSummaryList.
     */
    private List<SessionSummary> sessionSummaryList;

    public String getExerciseSessionID() {
        return exerciseSessionID;
    }

    public void setExerciseSessionID(String exerciseSessionID) {
        this.exerciseSessionID = exerciseSessionID;
    }

    public String getExerciseProgramLevelID() {
        return exerciseProgramLevelID;
    }

    public void setExerciseProgramLevelID(String exerciseProgramLevelID) {
        this.exerciseProgramLevelID = exerciseProgramLevelID;
    }

    /**
     * Builds a new Force from the three stored shorts on every call, so changing the returned
     * object leaves this session untouched; write changes back with setRelaxedCalibration.
     */
    public Force getRelaxedCalibration() {
        return new Force(relaxedCalibrationSensor0, relaxedCalibrationSensor1, relaxedCalibrationSensor2);
    }

    /**
     * Copies the three literal sensor values out of value. A null value throws
     * NullPointerException at the first call, before any field changes. Example: a Force whose
     * literal values are 120, 95 and 130 sets relaxedCalibrationSensor0 to 120,
     * relaxedCalibrationSensor1 to 95 and relaxedCalibrationSensor2 to 130.
     */
    public void setRelaxedCalibration(Force value) {
        this.relaxedCalibrationSensor0 = value.getLiteralSensor0();
        this.relaxedCalibrationSensor1 = value.getLiteralSensor1();
        this.relaxedCalibrationSensor2 = value.getLiteralSensor2();
    }

    public short getRelaxedCalibrationSensor0() {
        return relaxedCalibrationSensor0;
    }

    public void setRelaxedCalibrationSensor0(short relaxedCalibrationSensor0) {
        this.relaxedCalibrationSensor0 = relaxedCalibrationSensor0;
    }

    public short getRelaxedCalibrationSensor1() {
        return relaxedCalibrationSensor1;
    }

    public void setRelaxedCalibrationSensor1(short relaxedCalibrationSensor1) {
        this.relaxedCalibrationSensor1 = relaxedCalibrationSensor1;
    }

    public short getRelaxedCalibrationSensor2() {
        return relaxedCalibrationSensor2;
    }

    public void setRelaxedCalibrationSensor2(short relaxedCalibrationSensor2) {
        this.relaxedCalibrationSensor2 = relaxedCalibrationSensor2;
    }

    public Force getContractedCalibration() {
        return new Force(contractedCalibrationSensor0, contractedCalibrationSensor1, contractedCalibrationSensor2);
    }

    /**
     * Follows the same copy rule as setRelaxedCalibration; whichever of this setter and the
     * per-sensor contracted setters runs last decides each field.
     */
    public void setContractedCalibration(Force value) {
        this.contractedCalibrationSensor0 = value.getLiteralSensor0();
        this.contractedCalibrationSensor1 = value.getLiteralSensor1();
        this.contractedCalibrationSensor2 = value.getLiteralSensor2();
    }

    public short getContractedCalibrationSensor0() {
        return contractedCalibrationSensor0;
    }

    public void setContractedCalibrationSensor0(short contractedCalibrationSensor0) {
        this.contractedCalibrationSensor0 = contractedCalibrationSensor0;
    }

    public short getContractedCalibrationSensor1() {
        return contractedCalibrationSensor1;
    }

    public void setContractedCalibrationSensor1(short contractedCalibrationSensor1) {
        this.contractedCalibrationSensor1 = contractedCalibrationSensor1;
    }

    public short getContractedCalibrationSensor2() {
        return contractedCalibrationSensor2;
    }

    public void setContractedCalibrationSensor2(short contractedCalibrationSensor2) {
        this.contractedCalibrationSensor2 = contractedCalibrationSensor2;
    }

    /**
     * Returns a new Force built from the base fields, the read side of
     * setContractedBaseCalibrationBase.
     */
    public Force getContractedCalibrationBase() {
        return new Force(contractedCalibrationBaseSensor0, contractedCalibrationBaseSensor1, contractedCalibrationBaseSensor2);
    }

    public void setContractedBaseCalibrationBase(Force value) {
        this.contractedCalibrationBaseSensor0 = value.getLiteralSensor0();
        this.contractedCalibrationBaseSensor1 = value.getLiteralSensor1();
        this.contractedCalibrationBaseSensor2 = value.getLiteralSensor2();
    }

    public short getContractedCalibrationBaseSensor0() {
        return contractedCalibrationBaseSensor0;
    }

    public void setContractedCalibrationBaseSensor0(short contractedCalibrationBaseSensor0) {
        this.contractedCalibrationBaseSensor0 = contractedCalibrationBaseSensor0;
    }

    public short getContractedCalibrationBaseSensor1() {
        return contractedCalibrationBaseSensor1;
    }

    public void setContractedCalibrationBaseSensor1(short contractedCalibrationBaseSensor1) {
        this.contractedCalibrationBaseSensor1 = contractedCalibrationBaseSensor1;
    }

    public short getContractedCalibrationBaseSensor2() {
        return contractedCalibrationBaseSensor2;
    }

    public void setContractedCalibrationBaseSensor2(short contractedCalibrationBaseSensor2) {
        this.contractedCalibrationBaseSensor2 = contractedCalibrationBaseSensor2;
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
     * Wraps the voltage readings in a new Force, like the other calibration getters, so edits to
     * the result are not stored.
     */
    public Force getVoltageCalibration() {
        return new Force(voltageCalibrationSensor0, voltageCalibrationSensor1, voltageCalibrationSensor2);
    }

    public void setVoltageCalibration(Force value) {
        this.voltageCalibrationSensor0 = value.getLiteralSensor0();
        this.voltageCalibrationSensor1 = value.getLiteralSensor1();
        this.voltageCalibrationSensor2 = value.getLiteralSensor2();
    }

    public short getVoltageCalibrationSensor0() {
        return voltageCalibrationSensor0;
    }

    public void setVoltageCalibrationSensor0(short voltageCalibrationSensor0) {
        this.voltageCalibrationSensor0 = voltageCalibrationSensor0;
    }

    public short getVoltageCalibrationSensor1() {
        return voltageCalibrationSensor1;
    }

    public void setVoltageCalibrationSensor1(short voltageCalibrationSensor1) {
        this.voltageCalibrationSensor1 = voltageCalibrationSensor1;
    }

    public short getVoltageCalibrationSensor2() {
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public  void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public float getPeakStrength() {
        return peakStrength;
    }

    public void setPeakStrength(float peakStrength) {
        this.peakStrength = peakStrength;
    }

    public float getContractionValue() {
        return contractionValue;
    }

    public void setContractionValue(float contractionValue) {
        this.contractionValue = contractionValue;
    }

    public float getRelaxationValue() {
        return relaxationValue;
    }

    public void setRelaxationValue(float relaxationValue) {
        this.relaxationValue = relaxationValue;
    }

    public int getScoreMode() {
        return scoreMode;
    }

    public void setScoreMode(int scoreMode) {
        this.scoreMode = scoreMode;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    /**
     * Returns the stored reference, not a copy, and it is null if no list was ever set.
     */
    public List<SessionSummary> getSessionSummaryList() {
        return sessionSummaryList;
    }

    public void setSessionSummaryList(List<SessionSummary> sessionSummaryList) {
        this.sessionSummaryList = sessionSummaryList;
    }

    public float getPerformanceAverage() {
        return performanceAverage;
    }

    public void setPerformanceAverage(float performanceAverage) {
        this.performanceAverage = performanceAverage;
    }

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceFirmware() {
        return deviceFirmware;
    }

    public void setDeviceFirmware(String deviceFirmware) {
        this.deviceFirmware = deviceFirmware;
    }

    /**
     * phoneModel and appVersion are declared here among the methods, but they behave like the
     * other String fields and stay null until set.
     */
    private String phoneModel;
    private String appVersion;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
    /**
     * These are plain int constants for the orientation field, with no enum, so nothing restricts
     * setOrientation to them.
     */
    public static final int ORIENTATION_STANDING = 0;
    public static final int ORIENTATION_LYING = 1;

    /**
     * Free-form session details are kept as one String, which this class neither builds nor
     * parses.
     */
    private String sessionDetails;

    public String getSessionDetails() {
        return sessionDetails;
    }

    public void setSessionDetails(String sessionDetails) {
        this.sessionDetails = sessionDetails;
    }

    public int getFailedRelaxes() {
        return failedRelaxes;
    }

    public void setFailedRelaxes(int failedRelaxes) {
        this.failedRelaxes = failedRelaxes;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getSensorActive0() {
        return sensorActive0;
    }

    public void setSensorActive0(int sensorActive0) {
        this.sensorActive0 = sensorActive0;
    }

    public int getSensorActive1() {
        return sensorActive1;
    }

    public void setSensorActive1(int sensorActive1) {
        this.sensorActive1 = sensorActive1;
    }

    public int getSensorActive2() {
        return sensorActive2;
    }

    public void setSensorActive2(int sensorActive2) {
        this.sensorActive2 = sensorActive2;
    }

    public int getSensorFailedGreaterThan100() {
        return SensorFailedGreaterThan100;
    }

    public void setSensorFailedGreaterThan100(int sensorFailedGreaterThan100) {
        SensorFailedGreaterThan100 = sensorFailedGreaterThan100;
    }

    public int getSensorFailedLessThan100() {
        return SensorFailedLessThan100;
    }

    public void setSensorFailedLessThan100(int sensorFailedLessThan100) {
        SensorFailedLessThan100 = sensorFailedLessThan100;
    }

    public int getSensor0MinValue() {
        return sensor0MinValue;
    }

    public void setSensor0MinValue(int sensor0MinValue) {
        this.sensor0MinValue = sensor0MinValue;
    }

    public int getSensor0MaxValue() {
        return sensor0MaxValue;
    }

    public void setSensor0MaxValue(int sensor0MaxValue) {
        this.sensor0MaxValue = sensor0MaxValue;
    }

    public int getSensor1MinValue() {
        return sensor1MinValue;
    }

    public void setSensor1MinValue(int sensor1MinValue) {
        this.sensor1MinValue = sensor1MinValue;
    }

    public int getSensor1MaxValue() {
        return sensor1MaxValue;
    }

    public void setSensor1MaxValue(int sensor1MaxValue) {
        this.sensor1MaxValue = sensor1MaxValue;
    }

    public int getSensor2MinValue() {
        return sensor2MinValue;
    }

    public void setSensor2MinValue(int sensor2MinValue) {
        this.sensor2MinValue = sensor2MinValue;
    }

    public int getSensor2MaxValue() {
        return sensor2MaxValue;
    }

    public void setSensor2MaxValue(int sensor2MaxValue) {
        this.sensor2MaxValue = sensor2MaxValue;
    }


}
