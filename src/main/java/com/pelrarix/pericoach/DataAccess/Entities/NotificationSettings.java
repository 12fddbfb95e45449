/*
 * Holds notification preferences: a main switch with a frequency, a separate bladder diary switch
 * with its own frequency, a quiet-hours switch with start and end hour and minute, and switches
 * for the twelve-week program and user tips. Each setter stores its value as given, with no range
 * checks and no link between fields. Turning a switch off does not clear its related values.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class NotificationSettings {

    private boolean enabled;

    private boolean bladderDiaryEnabled;

    /**
     * frequency and bladderDiaryFrequency are plain ints whose units this class does not define,
     * and both start at 0.
     */
    private int frequency;

    private int bladderDiaryFrequency;

    /**
     * Quiet hours are four separate ints. Nothing checks hours against 0 to 23 or minutes against
     * 0 to 59, or requires the end to come after the start. A span such as 22:00 to 07:00 is
     * stored as from 22, 0 and to 7, 0, and setting quietHours to false leaves these times in
     * place.
     */
    private boolean quietHours;

    private int quietFromHour;

    private int quietFromMinute;

    private int quietToHour;

    private int quietToMinute;

    /**
     * These two switches are independent of enabled, so a caller has to check the main switch
     * itself if that should govern them.
     */
    private boolean twelveWeekProgramEnabled;

    private boolean userTipsEnabled;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isBladderDiaryEnabled() {
        return bladderDiaryEnabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setBladderDiaryEnabled(boolean value) {
        bladderDiaryEnabled = value;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int value) {
        frequency = value;
    }

    public int getBladderDiaryFrequency() {
        return bladderDiaryFrequency;
    }

    public void setBladderDiaryFrequency(int value) {
        bladderDiaryFrequency = value;
    }

    public boolean isQuietHours() {
        return quietHours;
    }

    public void setQuietHours(boolean value) {
        quietHours = value;
    }

    public int getQuietFromHour() {
        return quietFromHour;
    }

    public void setQuietFromHour(int value) {
        quietFromHour = value;
    }

    public int getQuietFromMinute() {
        return quietFromMinute;
    }

    public void setQuietFromMinute(int value) {
        quietFromMinute = value;
    }

    public int getQuietToHour() {
        return quietToHour;
    }

    public void setQuietToHour(int value) {
        quietToHour = value;
    }

    public int getQuietToMinute() {
        return quietToMinute;
    }

    public void setQuietToMinute(int value) {
        quietToMinute = value;
    }

    public boolean isTwelveWeekProgramEnabled() {
        return twelveWeekProgramEnabled;
    }

    public void setTwelveWeekProgramEnabled(boolean twelveWeekProgramEnabled) {
        this.twelveWeekProgramEnabled = twelveWeekProgramEnabled;
    }

    public boolean isUserTipsEnabled() {
        return userTipsEnabled;
    }

    public void setUserTipsEnabled(boolean userTipsEnabled) {
        this.userTipsEnabled = userTipsEnabled;
    }
}
