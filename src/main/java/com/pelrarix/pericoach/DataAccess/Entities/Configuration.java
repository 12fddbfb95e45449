/*
 * Mutable settings record for one patient and device: identity and login details, sync and
 * last-used program IDs, a device address, a score mode, several dates, standing and lying
 * CalibrationData sets, notification settings and survey reminder counters. Apart from the
 * accessors, its only logic is three predicates that turn the stored score mode into which sensor
 * readings to show. Some dates are Strings and others longs, so callers must match the type each
 * accessor takes. Several fields near the end are public as well as having accessors, so code can
 * change them without the setters.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class Configuration {

/**
 * Values kept in scoreMode; showSensorsAverage, showLateralSensors and showPrimarySensor each
 * compare scoreMode against these constants.
 */
public static final int SCORE_MODE_AVERAGE = 0;
public static final int SCORE_MODE_TOP = 1;
public static final int SCORE_MODE_LATERAL = 2;
/**
 * ALL turns on both the lateral and the primary views at once, but not the average view.
 */
public static final int SCORE_MODE_ALL = 3;
    private String patientID;
    private String username;
    private String securityToken;
    private String securityTokenDate;
    private String firstName;
    private String lastName;
    private String configurationID;
    private String passcode;
    private String lastSyncDate;
    private String lastProgramID;
    private String lastProgramLevelID;
    private String deviceAddress;

    /**
     * Defaults to 0, which equals SCORE_MODE_AVERAGE, so a new Configuration shows the average
     * until a mode is set.
     */
    private int scoreMode;
    /**
     * Long dates default to 0 until set, while securityTokenDate and lastSyncDate above are
     * Strings that default to null.
     */
    private long lastSessionDate;
    private long lastMessageDate;
    /**
     * Both calibration sets and the notification settings are held by reference and stay null
     * until set.
     */
    private CalibrationData standingCalibration;
    private CalibrationData lyingCalibration;
    private NotificationSettings notificationSettings;
    private int surveyReminderCount;
    private long twelveWeekLoginDate;


    public String getConfigurationID() {
        return configurationID;
    }

    public void setConfigurationID(String aConfigurationID) {
        configurationID = aConfigurationID;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String aPatientID) {
        patientID = aPatientID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String aUsername) {
        username = aUsername;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String aSecurityToken) {
        securityToken = aSecurityToken;
    }

    public String getSecurityTokenDate() {
        return securityTokenDate;
    }

    public void setSecurityTokenDate(String aSecurityTokenDate) {
        securityTokenDate = aSecurityTokenDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String aFirstName) {
        firstName = aFirstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String aLastName) {
        lastName = aLastName;
    }

    public int getScoreMode() {
        return scoreMode;
    }

    /**
     * No range check: a value outside 0 to 3, such as 7, makes all three show methods return
     * false.
     */
    public void setScoreMode(int aScoreMode) {
        scoreMode = aScoreMode;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * True only for mode 0, so it is never true at the same time as the lateral or primary
     * predicates.
     */
    public boolean showSensorsAverage() {
        return (scoreMode == SCORE_MODE_AVERAGE);
    }

    /**
     * Example: mode 2 gives lateral true and primary false, mode 3 gives both true, and mode 1
     * gives lateral false and primary true.
     */
    public boolean showLateralSensors() {
        return (scoreMode == SCORE_MODE_LATERAL || scoreMode == SCORE_MODE_ALL);
    }

    public boolean showPrimarySensor() {
        return (scoreMode == SCORE_MODE_TOP || scoreMode == SCORE_MODE_ALL);
    }
    public long getLastSessionDate() {
        return lastSessionDate;
    }

    public void setLastSessionDate(long aDate) {
        lastSessionDate = aDate;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(long aDate) {
        lastMessageDate = aDate;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(String aSyncDate) {
        lastSyncDate = aSyncDate;
    }

    public String getLastProgramID() {
        return lastProgramID;
    }

    public void setLastProgramID(String aID) {
        lastProgramID = aID;
    }

    public String getLastProgramLevelID() {
        return lastProgramLevelID;
    }

    public void setLastProgramLevelID(String aID) {
        lastProgramLevelID = aID;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * Public field with accessors; direct writes bypass setLastTutorialStep.
     */
    public String lastTutorialStep;

    public String getLastTutorialStep() {
        return lastTutorialStep;
    }

    public void setLastTutorialStep(String lastTutorialStep) {
        this.lastTutorialStep = lastTutorialStep;
    }


    /**
     * These four dates are public longs with accessors; they start at 0, and direct assignments
     * skip the setters.
     */
    public long lastBladderDiaryDate;
    public long lastPfStrengthDate;
    public long lastSurveyDate;
    public long surveyReminderDate;

    public long getLastBladderDiaryDate() {
        return lastBladderDiaryDate;
    }

    public void setLastBladderDiaryDate(long lastBladderDiaryDate) {
        this.lastBladderDiaryDate = lastBladderDiaryDate;
    }

    public long getLastPfStrengthDate() {
        return lastPfStrengthDate;
    }

    public void setLastPfStrengthDate(long lastPfStrengthDate) {
        this.lastPfStrengthDate = lastPfStrengthDate;
    }

    public long getLastSurveyDate() {
        return lastSurveyDate;
    }

    public void setLastSurveyDate(long lastSurveyDate) {
        this.lastSurveyDate = lastSurveyDate;
    }

    public long getSurveyReminderDate() {
        return surveyReminderDate;
    }

    public void setSurveyReminderDate(long surveyReminderDate) {
        this.surveyReminderDate = surveyReminderDate;
    }

    public CalibrationData getStandingCalibration() {
        return standingCalibration;
    }

    public void setStandingCalibration(CalibrationData standingCalibration) {
        this.standingCalibration = standingCalibration;
    }

    public CalibrationData getLyingCalibration() {
        return lyingCalibration;
    }

    public void setLyingCalibration(CalibrationData lyingCalibration) {
        this.lyingCalibration = lyingCalibration;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public int getSurveyReminderCount() {
        return surveyReminderCount;
    }

    /**
     * Plain int counter with no bounds; any increment or reset is left to the callers.
     */
    public void setSurveyReminderCount(int surveyReminderCount) {
        this.surveyReminderCount = surveyReminderCount;
    }

    public long getTwelveWeekLoginDate() {
        return twelveWeekLoginDate;
    }

    public void setTwelveWeekLoginDate(long twelveWeekLoginDate) {
        this.twelveWeekLoginDate = twelveWeekLoginDate;
    }
}
