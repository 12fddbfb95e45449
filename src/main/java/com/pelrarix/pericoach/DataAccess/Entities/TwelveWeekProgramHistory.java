/*
 * Holds the progress state of a twelve-week program: counts of exercises, bladder diaries,
 * milestone measurements and surveys, the date of the last of each, the active week's start, and
 * flags for passing, enabled, completed and summary shown. Every accessor reads or writes one
 * field directly, so keeping the counts, dates and flags consistent with each other is left to the
 * caller.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class TwelveWeekProgramHistory {
    /**
     * Counts are ints and start at 0; there is no increment method, so a caller reads the count,
     * adds to it and sets it back.
     */
    private int mExerciseCount;
    private int mBladderDiaryCount;
    private int mMilestoneMeasurementCount;
    private int mSurveyCount;
    /**
     * Flags start false because no constructor sets them; nothing here stops completed being true
     * while enabled is false.
     */
    private boolean mPassing;
    private boolean mEnabled;
    private boolean mCompleted;
    private boolean mSummaryShown;
    /**
     * The week start and the last-activity dates are longs whose unit is not stated here; each is
     * 0 until set.
     */
    private long mActiveWeekStart;
    private long mLastBladderDiaryDate;
    private long mLastExerciseDate;
    private long mLastMilestoneMeasurementDate;
    private long mLastSurveyDate;


    public long getActiveWeekStart() {
        return mActiveWeekStart;
    }

    public void setActiveWeekStart(long mActiveWeekStart) {
        this.mActiveWeekStart = mActiveWeekStart;
    }

    public int getBladderDiaryCount() {
        return mBladderDiaryCount;
    }

    public void setBladderDiaryCount(int mBladderDiaryCount) {
        this.mBladderDiaryCount = mBladderDiaryCount;
    }

    public int getExerciseCount() {
        return mExerciseCount;
    }

    /**
     * Setting a count does not touch the matching date: setExerciseCount(3) leaves
     * getLastExerciseDate() at 0 unless setLastExerciseDate is also called.
     */
    public void setExerciseCount(int mExerciseCount) {
        this.mExerciseCount = mExerciseCount;
    }

    public int getMilestoneMeasurementCount() {
        return mMilestoneMeasurementCount;
    }

    public void setMilestoneMeasurementCount(int mMilestoneMeasurementCount) {
        this.mMilestoneMeasurementCount = mMilestoneMeasurementCount;
    }

    public int getSurveyCount() {
        return mSurveyCount;
    }

    public void setSurveyCount(int mSurveyCount) {
        this.mSurveyCount = mSurveyCount;
    }

    public long getLastBladderDiaryDate() {
        return mLastBladderDiaryDate;
    }

    public void setLastBladderDiaryDate(long mLastBladderDiaryDate) {
        this.mLastBladderDiaryDate = mLastBladderDiaryDate;
    }

    public long getLastExerciseDate() {
        return mLastExerciseDate;
    }

    public void setLastExerciseDate(long mLastExerciseDate) {
        this.mLastExerciseDate = mLastExerciseDate;
    }

    public long getLastMilestoneMeasurementDate() {
        return mLastMilestoneMeasurementDate;
    }

    public void setLastMilestoneMeasurementDate(long mLastMilestoneMeasurementDate) {
        this.mLastMilestoneMeasurementDate = mLastMilestoneMeasurementDate;
    }

    public long getLastSurveyDate() {
        return mLastSurveyDate;
    }

    public void setLastSurveyDate(long mLastSurveyDate) {
        this.mLastSurveyDate = mLastSurveyDate;
    }

    public boolean isPassing() {
        return mPassing;
    }

    public void setPassing(boolean mPassing) {
        this.mPassing = mPassing;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public void setCompleted(boolean mCompleted) {
        this.mCompleted = mCompleted;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public boolean isSummaryShown() {
        return mSummaryShown;
    }

    public void setSummaryShown(boolean mSummaryShown) {
        this.mSummaryShown = mSummaryShown;
    }
}
