/*
 * Stores and reads the app's local SQLite data: single-row configuration and notification
 * settings, per-orientation sensor calibration, exercise programs, levels and recorded sessions,
 * bladder diary and report rows, surveys, twelve-week program counters, session results and
 * profile questions. Most public methods open the shared connection with openDatabase, run raw SQL
 * with bound arguments, copy cursor columns into entity setters by position, then call
 * closeDatabase. Private helpers such as SurveyExists and isStrengthMode use the connection their
 * caller opened. Some writes fan out: a saved session also feeds summaries, local copies,
 * recent-session history and technique history. One flag lives in default SharedPreferences
 * instead.
 */
package com.pelrarix.pericoach.DataAccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.Entities.BladderDiary;
import com.pelrarix.pericoach.DataAccess.Entities.BladderDiaryReport;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;
import com.pelrarix.pericoach.DataAccess.Entities.ChartItem;
import com.pelrarix.pericoach.DataAccess.Entities.Configuration;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.DataAccess.Entities.FluidIntake;
import com.pelrarix.pericoach.DataAccess.Entities.FluidIntakeReport;
import com.pelrarix.pericoach.DataAccess.Entities.Leaks;
import com.pelrarix.pericoach.DataAccess.Entities.MilestoneMeasurementSummaryLocal;
import com.pelrarix.pericoach.DataAccess.Entities.NotificationSettings;
import com.pelrarix.pericoach.DataAccess.Entities.Pads;
import com.pelrarix.pericoach.DataAccess.Entities.PadsReport;
import com.pelrarix.pericoach.DataAccess.Entities.ProfileQuestion;
import com.pelrarix.pericoach.DataAccess.Entities.ProfileQuestionAnswer;
import com.pelrarix.pericoach.DataAccess.Entities.ProfileQuestionResponse;
import com.pelrarix.pericoach.DataAccess.Entities.ReportData;
import com.pelrarix.pericoach.DataAccess.Entities.SessionResult;
import com.pelrarix.pericoach.DataAccess.Entities.SessionSummary;
import com.pelrarix.pericoach.DataAccess.Entities.Survey;
import com.pelrarix.pericoach.DataAccess.Entities.SurveyAnswer;
import com.pelrarix.pericoach.DataAccess.Entities.SurveyQuestion;
import com.pelrarix.pericoach.DataAccess.Entities.SurveyResponse;
import com.pelrarix.pericoach.DataAccess.Entities.TwelveWeekProgramHistory;
import com.pelrarix.pericoach.Notifications.NotificationHelper;
import com.pelrarix.pericoach.classes.LastTwoSessionsIDs;
import com.pelrarix.pericoach.classes.LastTwoSessionsSummaries;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.utils.MilestoneMeasurementHelper;
import com.pelrarix.pericoach.utils.TechniqueHelper;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.util.Pair;

public class DBHelper {
    private static final String TAG = "DBHelper";
    /**
     * Besides building the helper, the context is used for default SharedPreferences and for
     * scheduling the twelve-week notification; database access goes through the helper.
     */
    private Context context;
    /**
     * Connection last returned by openDatabase. closeDatabase closes the helper but leaves this
     * field pointing at the closed object, so openDatabase tests isOpen as well as null before
     * reusing it.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Built once per DBHelper as a SQLiteOpenHelper subclass; getWritableDatabase on it hands out
     * the connection and close on it shuts that connection.
     */
    private final SQLiteOpenHelper helper;

    /**
     * Nothing is opened here; the first database call opens the connection lazily through
     * openDatabase.
     */
    public DBHelper(Context context) {
        this.context = context;
        helper = new DBOpenHelper(context);
    }

    /**
     * Opens the writable connection only when there is none or the previous one was closed, so a
     * method called while another already holds the connection reuses it instead of opening a
     * second one.
     */
    private void openDatabase() {
        if (myDataBase == null || !myDataBase.isOpen()) {
            myDataBase = helper.getWritableDatabase();
            Log.d("Analytica", "Opening database at " + myDataBase.getPath());
            if (myDataBase == null) {
                // The message names a method taken from the current thread's stack, so a crash
                // report shows which caller the open was made for.
                throw new SQLiteException("ERR openDB at " + Thread.currentThread().getStackTrace()[3].getMethodName());
            }
        }
    }

    /**
     * Closes through the helper rather than the field, which shuts the connection the helper
     * handed out; before the first open, while myDataBase is still null, it does nothing.
     */
    private void closeDatabase() {
        if (myDataBase != null) {
            try {
                helper.close();
            } catch (Exception e) {
                // Close failures are logged and swallowed so no exception from closing reaches the
                // caller; the exception message is used as the log tag.
                Log.e(e.getMessage(), "DBHelper.java - closeDatabase()");
            }
        }
    }

    /**
     * Assembles a Configuration from three sources: the first Configuration row, the first
     * NotificationSettings row, and the standing and lying CalibrationData rows. Missing rows
     * leave the object's defaults in place rather than failing. Any exception along the way is
     * sent to Crashlytics and the method returns null, so callers receive either a filled object
     * or null.
     */
    public Configuration getConfiguration() {
        try {
            Configuration configuration = new Configuration();

            openDatabase();
            Crashlytics.log(Log.INFO, "Analytica", "getConfiguration() - openDatabase() successful");
            // LIMIT 1 because the table is kept as a single row: every Configuration update in
            // this class runs without a WHERE clause, so they all write the same row this query
            // reads.
            Cursor cursor = this.myDataBase.rawQuery("SELECT ConfigurationID, PatientID, Username, SecurityToken, " +
                    "SecurityTokenDate, FirstName, LastName, ScoreMode, Passcode, LastSessionDate, " +
                    "LastMessageDate, LastTutorialStep, LastSyncDate, LastProgramID, LastProgramLevelID, " +
                    "DeviceAddress, LastBladderDiaryDate, LastPfStrengthDate, LastSurveyDate, " +
                    "SurveyReminderDate, SurveyReminderCount, TwelveWeekLoginDate " +
                    " FROM Configuration LIMIT 1", null);

            // The loop runs at most once. Index positions must track the select list above; adding
            // a column in the middle shifts every later index. Dates such as LastSessionDate are
            // read as longs, while SecurityTokenDate and LastSyncDate are stored and read as
            // strings.
            while (cursor.moveToNext()) {
                configuration.setConfigurationID(cursor.getString(0));
                configuration.setPatientID(cursor.getString(1));
                configuration.setUsername(cursor.getString(2));
                configuration.setSecurityToken(cursor.getString(3));
                configuration.setSecurityTokenDate(cursor.getString(4));
                configuration.setFirstName(cursor.getString(5));
                configuration.setLastName(cursor.getString(6));
                configuration.setScoreMode(cursor.getInt(7));
                configuration.setPasscode(cursor.getString(8));
                configuration.setLastSessionDate(cursor.getLong(9));
                configuration.setLastMessageDate(cursor.getLong(10));
                configuration.setLastTutorialStep(cursor.getString(11));
                configuration.setLastSyncDate(cursor.getString(12));
                configuration.setLastProgramID(cursor.getString(13));
                configuration.setLastProgramLevelID(cursor.getString(14));
                configuration.setDeviceAddress(cursor.getString(15));
                configuration.setLastBladderDiaryDate(cursor.getLong(16));
                configuration.setLastPfStrengthDate(cursor.getLong(17));
                configuration.setLastSurveyDate(cursor.getLong(18));
                configuration.setSurveyReminderDate(cursor.getLong(19));
                configuration.setSurveyReminderCount(cursor.getInt(20));
                configuration.setTwelveWeekLoginDate(cursor.getLong(21));
            }
            cursor.close();

            // The same connection is reused for the notification row; if that table is empty,
            // setNotificationSettings is never called and the Configuration keeps whatever default
            // it was built with.
            cursor = this.myDataBase.rawQuery("SELECT Enabled, Frequency, BladderDiaryEnabled, " +
                    "BladderDiaryFrequency, QuietHours, QuietFromHour, QuietFromMinute, " +
                            "QuietToHour, QuietToMinute, TwelveWeekProgramEnabled, UserTipsEnabled " +
                    "FROM NotificationSettings LIMIT 1", null);

            while (cursor.moveToNext()) {
                NotificationSettings notificationSettings = new NotificationSettings();
                // Flags are stored as integers, written as 1 or 0 by SaveNotificationSettings, and
                // any value above zero reads back as true.
                notificationSettings.setEnabled(cursor.getInt(0) > 0);
                notificationSettings.setFrequency(cursor.getInt(1));
                notificationSettings.setBladderDiaryEnabled(cursor.getInt(2) > 0);
                notificationSettings.setBladderDiaryFrequency(cursor.getInt(3));
                notificationSettings.setQuietHours(cursor.getInt(4) > 0);
                notificationSettings.setQuietFromHour(cursor.getInt(5));
                notificationSettings.setQuietFromMinute(cursor.getInt(6));
                notificationSettings.setQuietToHour(cursor.getInt(7));
                notificationSettings.setQuietToMinute(cursor.getInt(8));
                notificationSettings.setTwelveWeekProgramEnabled(cursor.getInt(9) > 0);
                notificationSettings.setUserTipsEnabled(cursor.getInt(10) > 0);
                configuration.setNotificationSettings(notificationSettings);
            }
            Crashlytics.log(Log.INFO, "Analytica", "getConfiguration() - getBladderDiary() successful");
            cursor.close();

            // The connection is closed before the calibration loads because LoadCalibrationData
            // opens and closes its own.
            closeDatabase();

            // Orientation 0 fills the standing calibration and 1 the lying one; each call returns
            // an empty CalibrationData when its row is missing and null when its query throws.
            CalibrationData standingCalibrationData = LoadCalibrationData(0);
            configuration.setStandingCalibration(standingCalibrationData);

            CalibrationData lyingCalibrationData = LoadCalibrationData(1);
            configuration.setLyingCalibration(lyingCalibrationData);

            return configuration;
        } catch (Exception e) {
            // Every failure, including one from the calibration loads, is reported to Crashlytics
            // and ends with a null result; the exception thrown inside is caught at once, so
            // nothing propagates to the caller.
            try {

                Crashlytics.logException(e);
                throw new Exception("Error getting Configuration data");
            } catch (Exception f) {
                f.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Reads the single CalibrationData row for the given orientation: sensor readings as shorts,
     * dates as longs, offsets as ints and weightings as floats. Opens and closes the connection
     * itself.
     */
    private CalibrationData LoadCalibrationData(int orientation) {
        try {
            openDatabase();

            // The orientation is bound as a string parameter, so 1 is passed as "1".
            Cursor cursor = this.myDataBase.rawQuery("SELECT Orientation, ContractedCalibrationSensor0, " +
                        "ContractedCalibrationSensor1, ContractedCalibrationSensor2, " +
                        "VoltageCalibrationSensor0, VoltageCalibrationSensor1, " +
                        "VoltageCalibrationSensor2, ContractedCalibrationDate, " +
                        "ContractedCalibrationDateOffset, VoltageCalibrationDate, " +
                        "VoltageCalibrationDateOffset, SensorWeighting0, " +
                        "SensorWeighting1, SensorWeighting2, RelaxedCalibrationSensor0, " +
                        "RelaxedCalibrationSensor1, RelaxedCalibrationSensor2 " +
                        "FROM CalibrationData WHERE Orientation=?", new String[]{orientation + ""});

            // Created before the row check so a missing orientation yields an object with default
            // field values rather than null; only an exception produces null.
            CalibrationData data = new CalibrationData();
            if (cursor.moveToNext()) {
                data.setOrientation(cursor.getInt(0));
                data.setContractedCalibrationSensor0(cursor.getShort(1));
                data.setContractedCalibrationSensor1(cursor.getShort(2));
                data.setContractedCalibrationSensor2(cursor.getShort(3));
                data.setVoltageCalibrationSensor0(cursor.getShort(4));
                data.setVoltageCalibrationSensor1(cursor.getShort(5));
                data.setVoltageCalibrationSensor2(cursor.getShort(6));
                data.setContractedCalibrationDate(cursor.getLong(7));
                data.setContractedCalibrationDateOffset(cursor.getInt(8));
                data.setVoltageCalibrationDate(cursor.getLong(9));
                data.setVoltageCalibrationDateOffset(cursor.getInt(10));
                data.setSensorWeighting0(cursor.getFloat(11));
                data.setSensorWeighting1(cursor.getFloat(12));
                data.setSensorWeighting2(cursor.getFloat(13));
                data.setRelaxedCalibrationSensor0(cursor.getShort(14));
                data.setRelaxedCalibrationSensor1(cursor.getShort(15));
                data.setRelaxedCalibrationSensor2(cursor.getShort(16));
            }
            cursor.close();
            closeDatabase();
            return data;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Stores the login result in the single Configuration row and, when asked, starts the
     * twelve-week program. The start goes through EnableTwelveWeekProgram, which itself decides
     * whether the login date is new enough to act on.
     */
    public void SaveSecurityToken(String securityToken, String securityTokenDate, String username, String firstName, String lastName, String patientID, Boolean startTwelveWeekProgram, long twelveWeekLoginDate, long activeWeekStart) {
        openDatabase();

        // Argument order must match the SET list: patientID is bound third and username fourth,
        // although the method's parameters list username first.
        this.myDataBase.execSQL("UPDATE Configuration SET SecurityToken=?, SecurityTokenDate=?, PatientID=?, Username=?, FirstName=?, LastName=?", new Object[]{securityToken, securityTokenDate, patientID, username, firstName, lastName});

        closeDatabase();

        // startTwelveWeekProgram is a Boolean object unboxed here, so it must be non-null. The
        // same flag is forwarded as the enabled value stored in TwelveWeekProgramHistory.
        if (startTwelveWeekProgram) {
            EnableTwelveWeekProgram(twelveWeekLoginDate, startTwelveWeekProgram, activeWeekStart);
        }
    }

    /**
     * Overwrites ScoreMode in the Configuration row; getConfiguration returns it as an int.
     */
    public void SaveScoreMode(int scoreMode) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET ScoreMode=?", new Object[]{scoreMode});

        closeDatabase();
    }

    /**
     * Stores the passcode as given, replacing any previous value in the Configuration row.
     */
    public void SavePasscode(String passcode) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET Passcode=?", new Object[]{passcode});

        closeDatabase();
    }

    /**
     * Stores the timestamp of the last message; getConfiguration reads it back as a long.
     */
    public void SaveLastMessageDate(long lastMessageDate) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET LastMessageDate = ?", new Object[]{lastMessageDate});

        closeDatabase();
    }

    /**
     * Tutorial progress is kept as a string step marker in the Configuration row.
     */
    public void SaveLastTutorialStep(String lastTutorialStep) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET LastTutorialStep = ?", new Object[]{lastTutorialStep});

        closeDatabase();
    }

    /**
     * Counts recorded sessions whose SessionDate is at or after the cutoff. The argument is
     * compared directly with SessionDate, which SaveExerciseSession fills from the session
     * StartTime, so it must be a timestamp in that same unit, not a count of days.
     */
    public int GetSessionCountSince(long fromLastXDays) {
        openDatabase();

        // Older rows are deleted rather than filtered, so the table shrinks on each call and a
        // later call with an earlier cutoff cannot count them again. Example: rows at 100, 200 and
        // 300 with cutoff 150 delete the 100 row and return 2.
        this.myDataBase.execSQL("DELETE FROM RecentSessionHistory WHERE SessionDate < ?",
                new Object[]{fromLastXDays});

        int recentCount = 0;

        // COUNT(*) yields one row, so the loop runs once and recentCount is 0 only when no rows
        // remain.
        Cursor cursor = this.myDataBase.rawQuery("SELECT COUNT(*) FROM RecentSessionHistory", null);
        while (cursor.moveToNext()) {
            recentCount = cursor.getInt(0);
        }
        cursor.close();

        closeDatabase();

        return recentCount;
    }

    /**
     * Writes every notification field at once, turning each boolean into 1 or 0;
     * NextNotificationTime and the other scheduled times are not in the SET list and keep their
     * values.
     */
    public void SaveNotificationSettings(NotificationSettings notificationSettings) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE NotificationSettings SET Enabled = ?, Frequency = ?," +
                "BladderDiaryEnabled = ?, BladderDiaryFrequency = ?," +
                "QuietHours = ?, QuietFromHour = ?, QuietFromMinute = ?, QuietToHour = ?, QuietToMinute = ?, TwelveWeekProgramEnabled = ?," +
                "UserTipsEnabled = ? ", new Object[]{
                notificationSettings.isEnabled() ? 1 : 0,
                notificationSettings.getFrequency(),
                notificationSettings.isBladderDiaryEnabled() ? 1 : 0,
                notificationSettings.getBladderDiaryFrequency(),
                notificationSettings.isQuietHours() ? 1 : 0,
                notificationSettings.getQuietFromHour(),
                notificationSettings.getQuietFromMinute(),
                notificationSettings.getQuietToHour(),
                notificationSettings.getQuietToMinute(),
                notificationSettings.isTwelveWeekProgramEnabled() ? 1 : 0,
                notificationSettings.isUserTipsEnabled() ? 1 : 0});

        closeDatabase();
    }

    /**
     * Returns the stored next-notification time, or 0 when the NotificationSettings table has no
     * row.
     */
    public Long GetNextNotification() {
        openDatabase();

        long nextNotificationTime = 0;

        Cursor cursor = this.myDataBase.rawQuery("SELECT NextNotificationTime FROM NotificationSettings", null);
        if (cursor.moveToNext()) {
            nextNotificationTime = cursor.getLong(0);
        }

        cursor.close();

        closeDatabase();

        return nextNotificationTime;
    }

    /**
     * Records when the next general notification is due; GetNextNotification reads it back.
     */
    public void SetNextNotification(long nextNotificationTime) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE NotificationSettings SET NextNotificationTime = ?", new Object[]{nextNotificationTime});

        closeDatabase();
    }

    /**
     * Same pattern for the bladder diary reminder time, which SetBladderDiaryNextNotification
     * writes.
     */
    public Long GetNextBladderDiaryNotification() {
        openDatabase();

        long nextNotificationTime = 0;

        Cursor cursor = this.myDataBase.rawQuery("SELECT NextBladderDiaryNotificationTime FROM NotificationSettings", null);
        if (cursor.moveToNext()) {
            nextNotificationTime = cursor.getLong(0);
        }

        cursor.close();

        closeDatabase();

        return nextNotificationTime;
    }

    /**
     * Returns the due time stored by SetNextTwelveWeekProgramNotification, or 0 when there is no
     * row.
     */
    public Long GetNextTwelveWeekProgramNotification() {
        openDatabase();

        long nextNotificationTime = 0;

        Cursor cursor = this.myDataBase.rawQuery("SELECT NextTwelveWeekProgramNotificationTime FROM NotificationSettings;", null);
        if (cursor.moveToNext()) {
            nextNotificationTime = cursor.getLong(0);
        }

        cursor.close();

        closeDatabase();

        return nextNotificationTime;
    }

    /**
     * EnableTwelveWeekProgram calls this right after scheduling, so the stored time mirrors the
     * scheduled one.
     */
    public void SetNextTwelveWeekProgramNotification(long nextNotificationTime) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE NotificationSettings SET NextTwelveWeekProgramNotificationTime = ?", new Object[]{nextNotificationTime});

        closeDatabase();
    }


    /**
     * Picks the interval in hours from the twelve-week history: no active week yet gives 5 days,
     * that is 120 hours, otherwise 7 days, that is 168 hours. GetTwelveWeekProgramHistory opens
     * and closes the connection itself.
     */
    public int GetTwelveWeekProgramNotificationFrequency() {
        long currentActiveStart = GetTwelveWeekProgramHistory().getActiveWeekStart();

        int duration = 0;
        // ActiveWeekStart is 0 until UpdateTwelveWeekProgramActiveWeek stores a week start.
        if(currentActiveStart == 0) {
            duration = (int)TimeUnit.DAYS.toHours(5);
        } else {
            duration = (int)TimeUnit.DAYS.toHours(7);
        }

        return duration;
    }

    /**
     * Stores the bladder diary reminder time that GetNextBladderDiaryNotification returns.
     */
    public void SetBladderDiaryNextNotification(long nextNotificationTime) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE NotificationSettings SET NextBladderDiaryNotificationTime = ?", new Object[]{nextNotificationTime});

        closeDatabase();
    }

    /**
     * Replaces the three voltage readings and their date and offset for one orientation, leaving
     * the contracted, relaxed and weighting columns unchanged.
     */
    public void SaveVoltageCalibrationData(int orientation, Force voltage, long voltageCalibrationDate, int voltageCalibrationDateOffset) {

        // The preference flag is set first, so from this point checkVoltageUpdatedLogic returns
        // true whatever the stored voltages are.
        setHasVoltageBeenUpdatedForNewLogic();

        openDatabase();

        // Column names are written in lower camel case here; SQLite matches identifiers without
        // regard to ASCII case, so they address the same columns LoadCalibrationData reads.
        this.myDataBase.execSQL("UPDATE CalibrationData SET " +
                        "voltageCalibrationSensor0=?, voltageCalibrationSensor1=?, voltageCalibrationSensor2=?, voltageCalibrationDate=?, " +
                        "voltageCalibrationDateOffset=? WHERE orientation=?",
                new Object[]{
                        voltage.getLiteralSensor0(),
                        voltage.getLiteralSensor1(),
                        voltage.getLiteralSensor2(),
                        voltageCalibrationDate,
                        voltageCalibrationDateOffset,
                        orientation
                });

        closeDatabase();
    }

    /**
     * Stores the contracted and relaxed readings, the contracted date and offset, and the three
     * sensor weightings for one orientation; voltage columns are untouched.
     * getCalibrationMagnitude later derives per-sensor spans from the contracted and relaxed pairs
     * saved here.
     */
    public void SaveMaxForceCalibrationData(int orientation, Force contractedForce, Force relaxedForce, long contractedCalibrationDate, int contractCalibrationDateOffset, Force.RelativeForce sensorWeighting) {
        openDatabase();
        this.myDataBase.execSQL("UPDATE CalibrationData SET " +
                        "contractedCalibrationSensor0=?, contractedCalibrationSensor1=?, contractedCalibrationSensor2=?, " +
                        "RelaxedCalibrationSensor0=?, RelaxedCalibrationSensor1=?, RelaxedCalibrationSensor2=?, " +
                        "contractedCalibrationDate=?, " +
                        "contractedCalibrationDateOffset=?, " +
                        "SensorWeighting0=?, SensorWeighting1=?, SensorWeighting2=?" +
                        "WHERE orientation=?",
                new Object[]{
                        contractedForce.getLiteralSensor0(),
                        contractedForce.getLiteralSensor1(),
                        contractedForce.getLiteralSensor2(),
                        relaxedForce.getLiteralSensor0(),
                        relaxedForce.getLiteralSensor1(),
                        relaxedForce.getLiteralSensor2(),
                        contractedCalibrationDate,
                        contractCalibrationDateOffset,
                        sensorWeighting.mSensor0,
                        sensorWeighting.mSensor1,
                        sensorWeighting.mSensor2,
                        orientation
                });

        closeDatabase();
    }

    /**
     * Thin wrapper over LoadCalibrationData and shares its results: a default object for a missing
     * orientation and null after an error.
     */
    public CalibrationData GetCalibrationData(int orientation) {
        openDatabase();
        CalibrationData calibrationData = LoadCalibrationData(orientation);
        closeDatabase();
        return calibrationData;
    }

    /**
     * Nulls the contracted and voltage readings, their dates and offsets, and the weightings in
     * every orientation row at once, since there is no WHERE clause. The relaxed readings are not
     * in the SET list and keep their values.
     */
    public void ClearCalibrationData() {
        openDatabase();

        // Thirteen placeholders pair with the thirteen nulls in the array below.
        this.myDataBase.execSQL("UPDATE CalibrationData SET " +
                        "ContractedCalibrationSensor0=?, ContractedCalibrationSensor1=?, ContractedCalibrationSensor2=?, " +
                        "VoltageCalibrationSensor0=?, VoltageCalibrationSensor1=?, VoltageCalibrationSensor2=?, " +
                        "ContractedCalibrationDate=?, " +
                        "ContractedCalibrationDateOffset=?, " +
                        "VoltageCalibrationDate=?, " +
                        "VoltageCalibrationDateOffset=?, " +
                        "SensorWeighting0=?, SensorWeighting1=?, SensorWeighting2=?",
                new Object[]{
                        null, null, null,
                        null, null, null,
                        null, null, null, null, null, null, null
                });

        closeDatabase();
    }

    /**
     * Stores the device address in the Configuration row; GetDeviceAddress and getConfiguration
     * read it back.
     */
    public void SaveDeviceAddress(String deviceAddress) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET DeviceAddress=?", new Object[]{deviceAddress});

        closeDatabase();
    }

    /**
     * Returns null when the Configuration table is empty; otherwise the stored address, which may
     * itself be null.
     */
    public String GetDeviceAddress() {
        String deviceAddress = null;

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT DeviceAddress FROM Configuration", null);

        if (cursor.moveToNext()) {
            deviceAddress = cursor.getString(0);
        }
        cursor.close();

        closeDatabase();

        return deviceAddress;
    }

    /**
     * Returns every exercise program sorted by DisplayOrder, or an empty list when there are none.
     */
    public List<ExerciseProgram> GetExercisePrograms() {
        List<ExerciseProgram> exercisePrograms = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT ExerciseProgramID, Name, Mode, " +
                    "DisplayOrder, LastUpdated, IsCustom, ClinicianName " +
                " FROM ExerciseProgram  Order By displayOrder", null);

        // IsCustom is stored as an integer and read back as true when above zero, matching the 1
        // or 0 written by InsertExerciseProgram and UpdateExerciseProgram.
        while (cursor.moveToNext()) {
            ExerciseProgram exerciseProgram = new ExerciseProgram();
            exerciseProgram.setExerciseProgramID(cursor.getString(0));
            exerciseProgram.setName(cursor.getString(1));
            exerciseProgram.setMode(cursor.getInt(2));
            exerciseProgram.setDisplayOrder(cursor.getInt(3));
            exerciseProgram.setLastUpdated(cursor.getString(4));
            exerciseProgram.setCustom(cursor.getInt(5) > 0);
            exerciseProgram.setClinicianName(cursor.getString(6));

            exercisePrograms.add(exerciseProgram);
        }
        cursor.close();

        closeDatabase();

        return exercisePrograms;
    }

    /**
     * Looks up one program by ID; null, not an empty object, signals that it does not exist.
     */
    public ExerciseProgram GetExerciseProgram(String id) {
        ExerciseProgram exerciseProgram = null;

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT ExerciseProgramID, Name, Mode, " +
                "DisplayOrder, LastUpdated, IsCustom, ClinicianName " +
                " FROM ExerciseProgram WHERE ExerciseProgramID=?", new String[]{id});

        if (cursor.moveToNext()) {
            exerciseProgram = new ExerciseProgram();
            exerciseProgram.setExerciseProgramID(cursor.getString(0));
            exerciseProgram.setName(cursor.getString(1));
            exerciseProgram.setMode(cursor.getInt(2));
            exerciseProgram.setDisplayOrder(cursor.getInt(3));
            exerciseProgram.setLastUpdated(cursor.getString(4));
            exerciseProgram.setCustom(cursor.getInt(5) > 0);
            exerciseProgram.setClinicianName(cursor.getString(6));
        }
        cursor.close();

        closeDatabase();

        return exerciseProgram;
    }

    /**
     * Returns all levels of all programs, grouped by ExerciseProgramID and sorted by Rank within
     * each group.
     */
    public List<ExerciseProgramLevel> GetExerciseProgramLevels() {
        List<ExerciseProgramLevel> exerciseProgramLevels = new ArrayList<>();

        openDatabase();

        // TotalScore and ExerciseCount are read here but written only by SaveExerciseTotals;
        // inserting or updating a level leaves them alone.
        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "ExerciseProgramLevelID, " +
                "ExerciseProgramID, " +
                "Name, " +
                "Rank, " +
                "TimingData, " +
                "IsRandom, " +
                "TotalScore, " +
                "ExerciseCount, " +
                "Description " +
                "FROM ExerciseProgramLevel Order By ExerciseProgramID, Rank", null);

        while (cursor.moveToNext()) {
            ExerciseProgramLevel exerciseProgramLevel = new ExerciseProgramLevel();
            exerciseProgramLevel.setExerciseProgramLevelID(cursor.getString(0));
            exerciseProgramLevel.setExerciseProgramID(cursor.getString(1));
            exerciseProgramLevel.setName(cursor.getString(2));
            exerciseProgramLevel.setRank(cursor.getString(3));
            exerciseProgramLevel.setTimingData(cursor.getString(4));
            exerciseProgramLevel.setRandom(cursor.getInt(5) > 0);
            exerciseProgramLevel.setTotalScore(cursor.getDouble(6));
            exerciseProgramLevel.setExerciseCount(cursor.getInt(7));
            exerciseProgramLevel.setDescription(cursor.getString(8));

            exerciseProgramLevels.add(exerciseProgramLevel);
        }
        cursor.close();

        closeDatabase();

        return exerciseProgramLevels;
    }

    /**
     * Same mapping as GetExerciseProgramLevels for a single ID, returning null when none matches.
     */
    public ExerciseProgramLevel GetExerciseProgramLevel(String id) {
        ExerciseProgramLevel exerciseProgramLevel = null;

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT ExerciseProgramLevelID, ExerciseProgramID, " +
                    "Name, Rank, TimingData, IsRandom, TotalScore, ExerciseCount, Description " +
                    "FROM ExerciseProgramLevel WHERE ExerciseProgramLevelID=?", new String[]{id});

        if (cursor.moveToNext()) {
            exerciseProgramLevel = new ExerciseProgramLevel();
            exerciseProgramLevel.setExerciseProgramLevelID(cursor.getString(0));
            exerciseProgramLevel.setExerciseProgramID(cursor.getString(1));
            exerciseProgramLevel.setName(cursor.getString(2));
            exerciseProgramLevel.setRank(cursor.getString(3));
            exerciseProgramLevel.setTimingData(cursor.getString(4));
            exerciseProgramLevel.setRandom(cursor.getInt(5) > 0);
            exerciseProgramLevel.setTotalScore(cursor.getDouble(6));
            exerciseProgramLevel.setExerciseCount(cursor.getInt(7));
            exerciseProgramLevel.setDescription(cursor.getString(8));
        }
        cursor.close();

        closeDatabase();

        return exerciseProgramLevel;
    }

    /**
     * Returns the session with the latest StartTime, or null when ExerciseSession is empty.
     * getSessionDetails adds the SessionDetails column to the query, and getSummaries attaches
     * that session's SessionSummary rows when there are any.
     */
    public ExerciseSession GetLastExerciseSession(boolean getSessionDetails, boolean getSummaries) {
        openDatabase();

        String query;

        if (getSessionDetails) {
            // Identical to the other query except for SessionDetails as a 47th column at index 46;
            // every earlier column keeps its position, so one mapping block serves both.
            query = "SELECT " +
                    "ExerciseSessionID, " +
                    "ExerciseProgramLevelID, " +
                    "RelaxedCalibrationSensor0, RelaxedCalibrationSensor1, RelaxedCalibrationSensor2, " +
                    "ContractedCalibrationSensor0, ContractedCalibrationSensor1, ContractedCalibrationSensor2, " +
                    "ContractedCalibrationBaseSensor0, ContractedCalibrationBaseSensor1, ContractedCalibrationBaseSensor2, " +
                    "ContractedCalibrationDate, " +
                    "ContractedCalibrationDateOffset, " +
                    "VoltageCalibrationSensor0, VoltageCalibrationSensor1, VoltageCalibrationSensor2, " +
                    "VoltageCalibrationDate, " +
                    "VoltageCalibrationDateOffset, " +
                    "SensorWeighting0, SensorWeighting1, SensorWeighting2, " +
                    "StartTime, " +
                    "EndTime, " +
                    "TimeOffset, " +
                    "PeakStrength, " +
                    "ContractionValue, " +
                    "RelaxationValue, " +
                    "ScoreMode, " +
                    "SyncDate, " +
                    "PerformanceAverage, " +
                    "DeviceSerialNo, " +
                    "DeviceModel, " +
                    "DeviceFirmware, " +
                    "Orientation, " +
                    "FailedRelaxes, " +
                    "SensorActive0, " +
                    "SensorActive1, " +
                    "SensorActive2, " +
                    "SensorFailedGreaterThan100,  " +
                    "SensorFailedLessThan100, " +
                    "Sensor0MinValue, " +
                    "Sensor0MaxValue, " +
                    "Sensor1MinValue, " +
                    "Sensor1MaxValue, " +
                    "Sensor2MinValue, " +
                    "Sensor2MaxValue, " +
                    " SessionDetails " +
                    "FROM ExerciseSession " +
                    "ORDER BY StartTime DESC LIMIT 1;";
        } else {
            query = "SELECT " +
                    "ExerciseSessionID, " +
                    "ExerciseProgramLevelID, " +
                    "RelaxedCalibrationSensor0, RelaxedCalibrationSensor1, RelaxedCalibrationSensor2, " +
                    "ContractedCalibrationSensor0, ContractedCalibrationSensor1, ContractedCalibrationSensor2, " +
                    "ContractedCalibrationBaseSensor0, ContractedCalibrationBaseSensor1, ContractedCalibrationBaseSensor2, " +
                    "ContractedCalibrationDate, " +
                    "ContractedCalibrationDateOffset, " +
                    "VoltageCalibrationSensor0, VoltageCalibrationSensor1, VoltageCalibrationSensor2, " +
                    "VoltageCalibrationDate, " +
                    "VoltageCalibrationDateOffset, " +
                    "SensorWeighting0, SensorWeighting1, SensorWeighting2, " +
                    "StartTime, " +
                    "EndTime, " +
                    "TimeOffset, " +
                    "PeakStrength, " +
                    "ContractionValue, " +
                    "RelaxationValue, " +
                    "ScoreMode, " +
                    "SyncDate, " +
                    "PerformanceAverage, " +
                    "DeviceSerialNo, " +
                    "DeviceModel, " +
                    "DeviceFirmware, " +
                    "Orientation, " +
                    "FailedRelaxes, " +
                    "SensorActive0, " +
                    "SensorActive1, " +
                    "SensorActive2, " +
                    "SensorFailedGreaterThan100,  " +
                    "SensorFailedLessThan100, " +
                    "Sensor0MinValue, " +
                    "Sensor0MaxValue, " +
                    "Sensor1MinValue, " +
                    "Sensor1MaxValue, " +
                    "Sensor2MinValue, " +
                    "Sensor2MaxValue " +
                    " FROM ExerciseSession " +
                    "ORDER BY StartTime DESC LIMIT 1;";
        }

        ExerciseSession exerciseSession = null;
        // Reads the sync table, so sessions already removed by RemoveOldSessionData are not found
        // here; their ExerciseSessionLocal copies are queried elsewhere.
        Cursor cursor = this.myDataBase.rawQuery(query, null);

        if (cursor.moveToNext()) {
            exerciseSession = new ExerciseSession();
            exerciseSession.setExerciseSessionID(cursor.getString(0));
            exerciseSession.setExerciseProgramLevelID(cursor.getString(1));
            exerciseSession.setRelaxedCalibrationSensor0(cursor.getShort(2));
            exerciseSession.setRelaxedCalibrationSensor1(cursor.getShort(3));
            exerciseSession.setRelaxedCalibrationSensor2(cursor.getShort(4));
            exerciseSession.setContractedCalibrationSensor0(cursor.getShort(5));
            exerciseSession.setContractedCalibrationSensor1(cursor.getShort(6));
            exerciseSession.setContractedCalibrationSensor2(cursor.getShort(7));
            exerciseSession.setContractedCalibrationBaseSensor0(cursor.getShort(8));
            exerciseSession.setContractedCalibrationBaseSensor1(cursor.getShort(9));
            exerciseSession.setContractedCalibrationBaseSensor2(cursor.getShort(10));
            exerciseSession.setContractedCalibrationDate(cursor.getLong(11));
            exerciseSession.setContractedCalibrationDateOffset(cursor.getInt(12));
            exerciseSession.setVoltageCalibrationSensor0(cursor.getShort(13));
            exerciseSession.setVoltageCalibrationSensor1(cursor.getShort(14));
            exerciseSession.setVoltageCalibrationSensor2(cursor.getShort(15));
            exerciseSession.setVoltageCalibrationDate(cursor.getLong(16));
            exerciseSession.setVoltageCalibrationDateOffset(cursor.getInt(17));
            exerciseSession.setSensorWeighting0(cursor.getFloat(18));
            exerciseSession.setSensorWeighting1(cursor.getFloat(19));
            exerciseSession.setSensorWeighting2(cursor.getFloat(20));
            exerciseSession.setStartTime(cursor.getLong(21));
            exerciseSession.setEndTime(cursor.getLong(22));
            exerciseSession.setTimeOffset(cursor.getInt(23));
            exerciseSession.setPeakStrength(cursor.getFloat(24));
            exerciseSession.setContractionValue(cursor.getFloat(25));
            exerciseSession.setRelaxationValue(cursor.getFloat(26));
            exerciseSession.setScoreMode(cursor.getInt(27));
            exerciseSession.setSyncDate(cursor.getString(28));
            exerciseSession.setPerformanceAverage(cursor.getFloat(29));
            exerciseSession.setDeviceSerialNo(cursor.getString(30));
            exerciseSession.setDeviceModel(cursor.getString(31));
            exerciseSession.setDeviceFirmware(cursor.getString(32));
            exerciseSession.setOrientation(cursor.getInt(33));
            exerciseSession.setFailedRelaxes(cursor.getInt(34));
            exerciseSession.setSensorActive0(cursor.getInt(35));
            exerciseSession.setSensorActive1(cursor.getInt(36));
            exerciseSession.setSensorActive2(cursor.getInt(37));
            exerciseSession.setSensorFailedGreaterThan100(cursor.getInt(38));
            exerciseSession.setSensorFailedLessThan100(cursor.getInt(39));
            exerciseSession.setSensor0MinValue(cursor.getInt(40));
            exerciseSession.setSensor0MaxValue(cursor.getInt(41));
            exerciseSession.setSensor1MinValue(cursor.getInt(42));
            exerciseSession.setSensor1MaxValue(cursor.getInt(43));
            exerciseSession.setSensor2MinValue(cursor.getInt(44));
            exerciseSession.setSensor2MaxValue(cursor.getInt(45));
        }

        // Index 46 exists only in the detailed query, hence the guard on getSessionDetails; the
        // cursor is still on the row read above.
        if(getSessionDetails && exerciseSession != null) {
            exerciseSession.setSessionDetails(cursor.getString(46));
        }

        if (exerciseSession != null) {
            if (getSummaries) {
                // The summaries come from the sync table, and the list is set on the session only
                // when it holds at least one row.
                List<SessionSummary> sessionSummaries = GetSessionSummaryBySessionID(exerciseSession.getExerciseSessionID());

                if (sessionSummaries != null && !sessionSummaries.isEmpty()) {
                    exerciseSession.setSessionSummaryList(sessionSummaries);
                }
            }
        }

        cursor.close();

        closeDatabase();

        return exerciseSession;
    }

    /**
     * Returns the summaries stored for one session in the sync table, or an empty list when there
     * are none; the query has no ORDER BY.
     */
    public List<SessionSummary> GetSessionSummaryBySessionID(String sessionId) {
        List<SessionSummary> sessionSummaryList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "SessionSummaryID, " +
                "ExerciseSessionID, " +
                "Sequence, " +
                "Score, " +
                "EffScore, " +
                "EffRating " +
                " FROM SessionSummary WHERE ExerciseSessionID=?;", new String[]{sessionId});

        while (cursor.moveToNext()) {
            SessionSummary sessionSummary = new SessionSummary();
            sessionSummary.setSessionSummaryID(cursor.getString(0));
            sessionSummary.setExerciseSessionID(cursor.getString(1));
            sessionSummary.setSequence(cursor.getInt(2));
            sessionSummary.setScore(cursor.getFloat(3));
            sessionSummary.setEffScore(cursor.getFloat(4));
            sessionSummary.setEffRating(cursor.getFloat(5));

            sessionSummaryList.add(sessionSummary);
        }
        cursor.close();

        closeDatabase();

        return sessionSummaryList;
    }

    /**
     * Records a finished session in this order: the ExerciseSession row, its summaries (each also
     * copied to SessionSummaryLocal), a TechniqueHistory row for qualifying strength sessions, a
     * RecentSessionHistory entry, then after closing, the ExerciseSessionLocal copy and, for the
     * milestone level, the milestone date and scores.
     */
    public void SaveExerciseSession(ExerciseSession session) {
        openDatabase();

        // Values are positional and must follow the column list of the INSERT below;
        // SessionDetails sits after DeviceFirmware here, unlike the select queries that put it
        // last.
        Object[] args = new Object[]{
                session.getExerciseSessionID(),
                session.getExerciseProgramLevelID(),
                session.getRelaxedCalibrationSensor0(),
                session.getRelaxedCalibrationSensor1(),
                session.getRelaxedCalibrationSensor2(),
                session.getContractedCalibrationSensor0(),
                session.getContractedCalibrationSensor1(),
                session.getContractedCalibrationSensor2(),
                session.getContractedCalibrationBaseSensor0(),
                session.getContractedCalibrationBaseSensor1(),
                session.getContractedCalibrationBaseSensor2(),
                session.getContractedCalibrationDate(),
                session.getContractedCalibrationDateOffset(),
                session.getVoltageCalibrationSensor0(),
                session.getVoltageCalibrationSensor1(),
                session.getVoltageCalibrationSensor2(),
                session.getVoltageCalibrationDate(),
                session.getVoltageCalibrationDateOffset(),
                session.getSensorWeighting0(),
                session.getSensorWeighting1(),
                session.getSensorWeighting2(),
                session.getStartTime(),
                session.getEndTime(),
                session.getTimeOffset(),
                session.getPeakStrength(),
                session.getContractionValue(),
                session.getRelaxationValue(),
                session.getScoreMode(),
                session.getSyncDate(),
                session.getPerformanceAverage(),
                session.getDeviceSerialNo(),
                session.getDeviceModel(),
                session.getDeviceFirmware(),
                session.getSessionDetails(),
                session.getOrientation(),
                session.getFailedRelaxes(),
                session.getSensorActive0(),
                session.getSensorActive1(),
                session.getSensorActive2(),
                session.getSensorFailedGreaterThan100(),
                session.getSensorFailedLessThan100(),
                session.getSensor0MinValue(),
                session.getSensor0MaxValue(),
                session.getSensor1MinValue(),
                session.getSensor1MaxValue(),
                session.getSensor2MinValue(),
                session.getSensor2MaxValue()
        };

        // There are 47 columns and 47 placeholders: two single ones then five rows of nine. Adding
        // a column means adding a name, a placeholder and an array entry at the same position.
        this.myDataBase.execSQL("INSERT INTO ExerciseSession(" +
                "ExerciseSessionID, " +
                "ExerciseProgramLevelID, " +
                "RelaxedCalibrationSensor0, " +
                "RelaxedCalibrationSensor1, " +
                "RelaxedCalibrationSensor2, " +
                "ContractedCalibrationSensor0, " +
                "ContractedCalibrationSensor1, " +
                "ContractedCalibrationSensor2, " +
                "ContractedCalibrationBaseSensor0, " +
                "ContractedCalibrationBaseSensor1, " +
                "ContractedCalibrationBaseSensor2," +
                "ContractedCalibrationDate, " +
                "ContractedCalibrationDateOffset, " +
                "VoltageCalibrationSensor0, " +
                "VoltageCalibrationSensor1, " +
                "VoltageCalibrationSensor2, " +
                "VoltageCalibrationDate, " +
                "VoltageCalibrationDateOffset, " +
                "SensorWeighting0, " +
                "SensorWeighting1, " +
                "SensorWeighting2, " +
                "StartTime, " +
                "EndTime, " +
                "TimeOffset, " +
                "PeakStrength, " +
                "ContractionValue, " +
                "RelaxationValue, " +
                "ScoreMode, " +
                "SyncDate, " +
                "PerformanceAverage, " +
                "DeviceSerialNo, " +
                "DeviceModel, " +
                "DeviceFirmware, " +
                "SessionDetails, " +
                "Orientation, " +
                "FailedRelaxes, " +
                "SensorActive0, " +
                "SensorActive1, " +
                "SensorActive2, " +
                "SensorFailedGreaterThan100, " +
                "SensorFailedLessThan100, " +
                "sensor0MinValue, " +
                "sensor0MaxValue, " +
                "sensor1MinValue, " +
                "sensor1MaxValue, " +
                "sensor2MinValue, " +
                "sensor2MaxValue " +
                ") VALUES(" +
                "?, " +
                "?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?)", args);

        // A null summary list skips this step; each summary is written on the connection opened
        // above.
        if (session.getSessionSummaryList() != null) {
            for (SessionSummary sessionSummary : session.getSessionSummaryList()) {
                SaveSessionSummary(sessionSummary);
            }
        }

        // DeviceFirmware must parse as an integer or parseInt throws here. The null level check
        // guards isStrengthMode, which needs a level ID for its join, so sessions with a null
        // level are never added to technique history.
        if(Device.isV3Device(Integer.parseInt(session.getDeviceFirmware()), session.getDeviceModel()) && session.getExerciseProgramLevelID() != null && isStrengthMode(session.getExerciseProgramLevelID())) {
            UpdateAverageTechniqueRating(session);
        }

        // Each saved session adds one dated row here, which GetSessionCountSince prunes and
        // counts.
        this.myDataBase.execSQL("INSERT INTO RecentSessionHistory (SessionDate) VALUES (?)", new Object[]{session.getStartTime()});

        // Closed before the local copy because SaveExerciseSessionLocally opens and closes its own
        // connection.
        closeDatabase();

        // Save exercise data locally
        SaveExerciseSessionLocally(session);

        // Sessions at the milestone level also update the twelve-week milestone date and count
        // through SaveLastMilestoneMeasurementDate, using the session end time.
        if (session.getExerciseProgramLevelID() != null && session.getExerciseProgramLevelID().equals(MilestoneMeasurementHelper.MILESTONE_EXERCISE_PROGRAM_LEVEL_ID)) {
            SaveLastMilestoneMeasurementDate(session.getEndTime());

            // The summary list must then hold at least three entries: positions 0, 1 and 2 become
            // the max force, endurance and reaction scores, in that order.
            if (session.getSessionSummaryList() != null) {
                MilestoneMeasurementSummaryLocal milestoneMeasurementSummaryLocal = new MilestoneMeasurementSummaryLocal();

                milestoneMeasurementSummaryLocal.setMaxForceScore(session.getSessionSummaryList().get(0).getScore());
                milestoneMeasurementSummaryLocal.setEnduranceScore(session.getSessionSummaryList().get(1).getScore());
                milestoneMeasurementSummaryLocal.setReactionScore(session.getSessionSummaryList().get(2).getScore());

                SaveMilestoneMeasurementSessionSummary(milestoneMeasurementSummaryLocal);
            }
        }
    }

    /**
     * Returns a pair (enough, average) over all rows in TechniqueHistory. enough is true once the
     * row count reaches TechniqueHelper.TECHNIQUE_AVERAGE_SESSION_COUNT. Reading is destructive:
     * a true result clears the history, so the next call starts again from zero rows. With no
     * rows, SQLite returns NULL for the AVG.
     */
    public Pair<Boolean, Double> GetAverageTechniqueRating() {
        Pair<Boolean, Double> averageTechniqueRating = new Pair<>(false, null);

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT COUNT(*), AVG(EffRatingAverage) FROM TechniqueHistory", null);

        if (cursor.moveToNext()) {
            // Example: if the threshold were 5, four stored rows would give (false, average) and
            // keep the rows, while a fifth row would give (true, average) and empty the table.
            boolean enoughSessions = cursor.getInt(0) >= TechniqueHelper.TECHNIQUE_AVERAGE_SESSION_COUNT;
            averageTechniqueRating = new Pair<>(enoughSessions, cursor.getDouble(1));

            // Once enough ratings have been collected, start collecting afresh
            if (averageTechniqueRating.getFirst()) {
                // The count and average are already copied into the Pair, so deleting the rows
                // does not change the value returned.
                ClearAverageTechniqueRating();
            }
        }
        cursor.close();

        closeDatabase();

        return averageTechniqueRating;
    }

    /**
     * Expects the caller's open connection; it runs only from GetAverageTechniqueRating once the
     * threshold is reached.
     */
    private void ClearAverageTechniqueRating() {
        this.myDataBase.execSQL("DELETE FROM TechniqueHistory");
    }

    /**
     * Adds one TechniqueHistory row per qualifying session, stamped with the current wall-clock
     * time in milliseconds and the session's average rating as TechniqueHelper computes it from
     * the summary list. Runs on the connection SaveExerciseSession opened.
     */
    private void UpdateAverageTechniqueRating(ExerciseSession session) {
        this.myDataBase.execSQL("INSERT INTO TechniqueHistory(" +
                "ExerciseProgramLevelID, " +
                "ExerciseSessionID, " +
                " Timestamp, " +
                "EffRatingAverage" +
                ") VALUES (?, ?, ?, ?)", new Object[]{
                session.getExerciseProgramLevelID(),
                session.getExerciseSessionID(),
                System.currentTimeMillis(),
                TechniqueHelper.averageTechniqueRating(session.getSessionSummaryList())
        });
    }

    // A level is in strength mode when its program's Mode is 0
    private boolean isStrengthMode(String exerciseProgramLevelID) {
        // Joins the level to its program because Mode is stored per program, not per level; runs
        // on the caller's open connection.
        Cursor cursor = this.myDataBase.rawQuery("SELECT ep.Mode, ep.IsCustom FROM ExerciseProgram ep " +
                " INNER JOIN ExerciseProgramLevel epl ON ep.ExerciseProgramID = epl.ExerciseProgramID " +
                "WHERE epl.ExerciseProgramLevelID = ? LIMIT 1", new String[]{exerciseProgramLevelID});

        // An unknown level ID returns no row and so counts as not strength mode.
        boolean strengthMode = cursor.moveToNext() && cursor.getInt(0) == 0;
        cursor.close();

        return strengthMode;
    }

    /**
     * Appends one row of three scores; the rows carry no session ID, so
     * GetAllMilestoneMeasurementSummaryLocally returns them without any link to the session they
     * came from.
     */
    private void SaveMilestoneMeasurementSessionSummary(MilestoneMeasurementSummaryLocal milestoneMeasurementSummaryLocal) {
        openDatabase();

        this.myDataBase.execSQL("INSERT INTO MilestoneMeasurementSummaryLocal(" +
                "MaxForceScore, " +
                "EnduranceScore, " +
                "ReactionScore" +
                ") VALUES (?, ?, ?)", new Object[]{
                milestoneMeasurementSummaryLocal.getMaxForceScore(),
                milestoneMeasurementSummaryLocal.getEnduranceScore(),
                milestoneMeasurementSummaryLocal.getReactionScore()
        });

        closeDatabase();
    }

    // Returns true unless voltage calibration data exists that has not been redone for the updated logic
    public Boolean checkVoltageUpdatedLogic() {
        // Both orientations are loaded through GetCalibrationData, each opening and closing the
        // connection.
        CalibrationData standingCalibrationData = GetCalibrationData(0);
        CalibrationData lyingCalibrationData = GetCalibrationData(1);
        // Example: all six voltage readings at 0 means no voltage calibration is stored, so the
        // result is true without consulting the flag; a single positive reading in either
        // orientation makes the result depend on the hasVoltageBeenUpdatedForNewLogic preference.
        return (standingCalibrationData.getVoltageCalibrationSensor0() <= 0 && standingCalibrationData.getVoltageCalibrationSensor1() <= 0 && standingCalibrationData.getVoltageCalibrationSensor2() <= 0 &&
                lyingCalibrationData.getVoltageCalibrationSensor0() <= 0 && lyingCalibrationData.getVoltageCalibrationSensor1() <= 0 && lyingCalibrationData.getVoltageCalibrationSensor2() <= 0) ||
                getHasVoltageBeenUpdatedForNewLogic();
    }

    /**
     * Reads the flag from the app's default SharedPreferences, defaulting to false when the key is
     * absent.
     */
    public Boolean getHasVoltageBeenUpdatedForNewLogic()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("hasVoltageBeenUpdatedForNewLogic", false);
    }

    public void setHasVoltageBeenUpdatedForNewLogic()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasVoltageBeenUpdatedForNewLogic", true);
        // commit writes synchronously, so the flag is stored before SaveVoltageCalibrationData
        // goes on to its database update.
        editor.commit();
    }

    /**
     * Writes a second copy of the session to ExerciseSessionLocal, which RemoveOldSessionData
     * leaves alone; GetLastTwoExerciseSessionIDs reads this table, so chart comparisons keep
     * working after synced rows are deleted. Summaries reach SessionSummaryLocal through
     * SaveSessionSummary.
     */
    public void SaveExerciseSessionLocally(ExerciseSession session) {
        openDatabase();

        // 44 values: the same as SaveExerciseSession minus the three ContractedCalibrationBase
        // readings, in the column order of the INSERT below.
        Object[] args = new Object[]{
                session.getExerciseSessionID(),
                session.getExerciseProgramLevelID(),
                session.getRelaxedCalibrationSensor0(),
                session.getRelaxedCalibrationSensor1(),
                session.getRelaxedCalibrationSensor2(),
                session.getContractedCalibrationSensor0(),
                session.getContractedCalibrationSensor1(),
                session.getContractedCalibrationSensor2(),
                session.getContractedCalibrationDate(),
                session.getContractedCalibrationDateOffset(),
                session.getVoltageCalibrationSensor0(),
                session.getVoltageCalibrationSensor1(),
                session.getVoltageCalibrationSensor2(),
                session.getVoltageCalibrationDate(),
                session.getVoltageCalibrationDateOffset(),
                session.getSensorWeighting0(),
                session.getSensorWeighting1(),
                session.getSensorWeighting2(),
                session.getStartTime(),
                session.getEndTime(),
                session.getTimeOffset(),
                session.getPeakStrength(),
                session.getContractionValue(),
                session.getRelaxationValue(),
                session.getScoreMode(),
                session.getSyncDate(),
                session.getPerformanceAverage(),
                session.getDeviceSerialNo(),
                session.getDeviceModel(),
                session.getDeviceFirmware(),
                session.getSessionDetails(),
                session.getOrientation(),
                session.getFailedRelaxes(),
                session.getSensorActive0(),
                session.getSensorActive1(),
                session.getSensorActive2(),
                session.getSensorFailedGreaterThan100(),
                session.getSensorFailedLessThan100(),
                session.getSensor0MinValue(),
                session.getSensor0MaxValue(),
                session.getSensor1MinValue(),
                session.getSensor1MaxValue(),
                session.getSensor2MinValue(),
                session.getSensor2MaxValue()
        };

        // Placeholders total 44: two, then six, then five rows of seven, then one.
        this.myDataBase.execSQL("INSERT INTO ExerciseSessionLocal(" +
                "ExerciseSessionID, " +
                "ExerciseProgramLevelID, " +
                "RelaxedCalibrationSensor0, " +
                "RelaxedCalibrationSensor1, " +
                "RelaxedCalibrationSensor2, " +
                "ContractedCalibrationSensor0, " +
                "ContractedCalibrationSensor1, " +
                "ContractedCalibrationSensor2, " +
                "ContractedCalibrationDate, " +
                "ContractedCalibrationDateOffset, " +
                "VoltageCalibrationSensor0, " +
                "VoltageCalibrationSensor1, " +
                "VoltageCalibrationSensor2, " +
                "VoltageCalibrationDate, " +
                "VoltageCalibrationDateOffset, " +
                "SensorWeighting0, " +
                "SensorWeighting1, " +
                "SensorWeighting2, " +
                "StartTime, " +
                "EndTime, " +
                "TimeOffset, " +
                "PeakStrength, " +
                "ContractionValue, " +
                "RelaxationValue, " +
                "ScoreMode, " +
                "SyncDate, " +
                "PerformanceAverage, " +
                "DeviceSerialNo, " +
                "DeviceModel, " +
                "DeviceFirmware, " +
                "SessionDetails, " +
                "Orientation, " +
                "FailedRelaxes, " +
                "SensorActive0, " +
                "SensorActive1, " +
                "SensorActive2, " +
                "SensorFailedGreaterThan100, " +
                "SensorFailedLessThan100, " +
                "Sensor0MinValue, " +
                "Sensor0MaxValue, " +
                "Sensor1MinValue, " +
                "Sensor1MaxValue, " +
                "Sensor2MinValue, " +
                "Sensor2MaxValue " +
                ") VALUES(" +
                "?, " +
                "?, " +
                "?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, " +
                "?)", args);

        if (session.getSessionSummaryList() != null) {
            for (SessionSummary sessionSummary : session.getSessionSummaryList()) {
            }
        }

        closeDatabase();
    }

    /**
     * Needs the connection already opened by SaveExerciseSession. Each summary goes to the sync
     * table and, on the same connection, to SessionSummaryLocal, which RemoveOldSessionData does
     * not clear.
     */
    private void SaveSessionSummary(SessionSummary sessionSummary) {
        Object[] args = new Object[]{
                sessionSummary.getSessionSummaryID(),
                sessionSummary.getExerciseSessionID(),
                sessionSummary.getSequence(),
                sessionSummary.getScore(),
                sessionSummary.getEffScore(),
                sessionSummary.getEffRating()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "SessionSummary(" +
                "SessionSummaryID, " +
                "ExerciseSessionID, " +
                "Sequence, " +
                "Score, " +
                "EffScore, " +
                "EffRating" +
                ") VALUES(?, ?, ?, ?, ?, ?)", args);

        // Save sessions summary locally
        SaveSessionSummaryLocally(sessionSummary);
    }

    /**
     * Returns every session not yet synced, meaning SyncDate is NULL, newest first. The flags work
     * as in GetLastExerciseSession: getSessionDetails adds SessionDetails at index 46, and
     * getSummaries attaches each session's summaries after all rows are read.
     */
    public List<ExerciseSession> GetNewExerciseData(boolean getSessionDetails, boolean getSummaries) {
        List<ExerciseSession> exerciseSessions = new ArrayList<>();

        openDatabase();

        String query;

        if (getSessionDetails) {
            // The two queries differ only in the trailing SessionDetails column, so column indexes
            // 0 to 45 are shared.
            query = "SELECT " +
                    "ExerciseSessionID, " +
                    "ExerciseProgramLevelID, " +
                    "RelaxedCalibrationSensor0, RelaxedCalibrationSensor1, RelaxedCalibrationSensor2, " +
                    "ContractedCalibrationSensor0, ContractedCalibrationSensor1, ContractedCalibrationSensor2, " +
                    "ContractedCalibrationBaseSensor0, ContractedCalibrationBaseSensor1, ContractedCalibrationBaseSensor2, " +
                    "ContractedCalibrationDate, " +
                    "ContractedCalibrationDateOffset, " +
                    "VoltageCalibrationSensor0, VoltageCalibrationSensor1, VoltageCalibrationSensor2, " +
                    "VoltageCalibrationDate, " +
                    "VoltageCalibrationDateOffset, " +
                    "SensorWeighting0, SensorWeighting1, SensorWeighting2, " +
                    "StartTime, " +
                    "EndTime, " +
                    "TimeOffset, " +
                    "PeakStrength, " +
                    "ContractionValue, " +
                    "RelaxationValue, " +
                    "ScoreMode, " +
                    "SyncDate, " +
                    "PerformanceAverage, " +
                    "DeviceSerialNo, " +
                    "DeviceModel, " +
                    "DeviceFirmware, " +
                    "Orientation, " +
                    "FailedRelaxes, " +
                    "SensorActive0, " +
                    "SensorActive1, " +
                    "SensorActive2, " +
                    "SensorFailedGreaterThan100 , " +
                    "SensorFailedLessThan100 , " +
                    "Sensor0MinValue , " +
                    "Sensor0MaxValue , " +
                    "Sensor1MinValue, " +
                    "Sensor1MaxValue , " +
                    "Sensor2MinValue , " +
                    "Sensor2MaxValue , " +
                    "SessionDetails " +
                    " FROM ExerciseSession " +
                    " WHERE SyncDate IS Null " +
                    " ORDER BY StartTime DESC;";
        } else {
            query = "SELECT " +
                    "ExerciseSessionID, " +
                    "ExerciseProgramLevelID, " +
                    "RelaxedCalibrationSensor0, RelaxedCalibrationSensor1, RelaxedCalibrationSensor2, " +
                    "ContractedCalibrationSensor0, ContractedCalibrationSensor1, ContractedCalibrationSensor2, " +
                    "ContractedCalibrationBaseSensor0, ContractedCalibrationBaseSensor1, ContractedCalibrationBaseSensor2, " +
                    "ContractedCalibrationDate, " +
                    "ContractedCalibrationDateOffset, " +
                    "VoltageCalibrationSensor0, VoltageCalibrationSensor1, VoltageCalibrationSensor2, " +
                    "VoltageCalibrationDate, " +
                    "VoltageCalibrationDateOffset, " +
                    "SensorWeighting0, SensorWeighting1, SensorWeighting2, " +
                    "StartTime, " +
                    "EndTime, " +
                    "TimeOffset, " +
                    "PeakStrength, " +
                    "ContractionValue, " +
                    "RelaxationValue, " +
                    "ScoreMode, " +
                    "SyncDate, " +
                    "PerformanceAverage, " +
                    "DeviceSerialNo, " +
                    "DeviceModel, " +
                    "DeviceFirmware, " +
                    "Orientation, " +
                    "FailedRelaxes, " +
                    "SensorActive0, " +
                    "SensorActive1, " +
                    "SensorActive2, " +
                    "SensorFailedGreaterThan100 , " +
                    "SensorFailedLessThan100 , " +
                    "Sensor0MinValue , " +
                    "Sensor0MaxValue , " +
                    "Sensor1MinValue, " +
                    "Sensor1MaxValue , " +
                    "Sensor2MinValue , " +
                    "Sensor2MaxValue " +
                    " FROM ExerciseSession " +
                    " WHERE SyncDate IS Null " +
                    " ORDER BY StartTime DESC;";
        }

        Cursor cursor = this.myDataBase.rawQuery(query, null);

        // Column layout matches GetLastExerciseSession, so both mappings must change together if a
        // column is added.
        while (cursor.moveToNext()) {
            ExerciseSession exerciseSession = new ExerciseSession();
            exerciseSession.setExerciseSessionID(cursor.getString(0));
            exerciseSession.setExerciseProgramLevelID(cursor.getString(1));
            exerciseSession.setRelaxedCalibrationSensor0(cursor.getShort(2));
            exerciseSession.setRelaxedCalibrationSensor1(cursor.getShort(3));
            exerciseSession.setRelaxedCalibrationSensor2(cursor.getShort(4));
            exerciseSession.setContractedCalibrationSensor0(cursor.getShort(5));
            exerciseSession.setContractedCalibrationSensor1(cursor.getShort(6));
            exerciseSession.setContractedCalibrationSensor2(cursor.getShort(7));
            exerciseSession.setContractedCalibrationBaseSensor0(cursor.getShort(8));
            exerciseSession.setContractedCalibrationBaseSensor1(cursor.getShort(9));
            exerciseSession.setContractedCalibrationBaseSensor2(cursor.getShort(10));
            exerciseSession.setContractedCalibrationDate(cursor.getLong(11));
            exerciseSession.setContractedCalibrationDateOffset(cursor.getInt(12));
            exerciseSession.setVoltageCalibrationSensor0(cursor.getShort(13));
            exerciseSession.setVoltageCalibrationSensor1(cursor.getShort(14));
            exerciseSession.setVoltageCalibrationSensor2(cursor.getShort(15));
            exerciseSession.setVoltageCalibrationDate(cursor.getLong(16));
            exerciseSession.setVoltageCalibrationDateOffset(cursor.getInt(17));
            exerciseSession.setSensorWeighting0(cursor.getFloat(18));
            exerciseSession.setSensorWeighting1(cursor.getFloat(19));
            exerciseSession.setSensorWeighting2(cursor.getFloat(20));
            exerciseSession.setStartTime(cursor.getLong(21));
            exerciseSession.setEndTime(cursor.getLong(22));
            exerciseSession.setTimeOffset(cursor.getInt(23));
            exerciseSession.setPeakStrength(cursor.getFloat(24));
            exerciseSession.setContractionValue(cursor.getFloat(25));
            exerciseSession.setRelaxationValue(cursor.getFloat(26));
            exerciseSession.setScoreMode(cursor.getInt(27));
            exerciseSession.setSyncDate(cursor.getString(28));
            exerciseSession.setPerformanceAverage(cursor.getFloat(29));
            exerciseSession.setDeviceSerialNo(cursor.getString(30));
            exerciseSession.setDeviceModel(cursor.getString(31));
            exerciseSession.setDeviceFirmware(cursor.getString(32));
            exerciseSession.setOrientation(cursor.getInt(33));
            exerciseSession.setFailedRelaxes(cursor.getInt(34));
            exerciseSession.setSensorActive0(cursor.getInt(35));
            exerciseSession.setSensorActive1(cursor.getInt(36));
            exerciseSession.setSensorActive2(cursor.getInt(37));
            exerciseSession.setSensorFailedGreaterThan100(cursor.getInt(38));
            exerciseSession.setSensorFailedLessThan100(cursor.getInt(39));
            exerciseSession.setSensor0MinValue(cursor.getInt(40));
            exerciseSession.setSensor0MaxValue(cursor.getInt(41));
            exerciseSession.setSensor1MinValue(cursor.getInt(42));
            exerciseSession.setSensor1MaxValue(cursor.getInt(43));
            exerciseSession.setSensor2MinValue(cursor.getInt(44));
            exerciseSession.setSensor2MaxValue(cursor.getInt(45));

            if (getSessionDetails) {
                exerciseSession.setSessionDetails(cursor.getString(46));
            }

            exerciseSessions.add(exerciseSession);
        }

        // Summaries are fetched after the loop, one query per session.
        if (!exerciseSessions.isEmpty() && getSummaries) {
            for (ExerciseSession exerciseSession : exerciseSessions) {
                List<SessionSummary> sessionSummaries = GetSessionSummaryBySessionID(exerciseSession.getExerciseSessionID());

                if (sessionSummaries != null && !sessionSummaries.isEmpty()) {
                    exerciseSession.setSessionSummaryList(sessionSummaries);
                }
            }
        }

        cursor.close();

        closeDatabase();

        return exerciseSessions;
    }

    /**
     * Deletes one session and its summaries from the sync tables; ExerciseSessionLocal,
     * SessionSummaryLocal, TechniqueHistory and RecentSessionHistory keep their rows.
     */
    public void RemoveOldSessionData(String exerciseSessionId) {
        openDatabase();

        this.myDataBase.execSQL("DELETE FROM ExerciseSession WHERE ExerciseSessionID=?", new Object[]{exerciseSessionId});
        this.myDataBase.execSQL("DELETE FROM SessionSummary WHERE ExerciseSessionID=?", new Object[]{exerciseSessionId});

        closeDatabase();
    }

    /**
     * Stores the date in Configuration and in the twelve-week history, and counts one more
     * exercise for the current period.
     */
    public void SaveLastSessionDate(long lastSessionDate) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET LastSessionDate=?", new Object[]{lastSessionDate});
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET LastExerciseDate=?", new Object[]{lastSessionDate});
        // The counter grows by one per call, not per distinct date, so calling this twice for one
        // session counts it twice. Example: ExerciseCount 3 becomes 4. With no history row the
        // update changes nothing.
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET ExerciseCount = ExerciseCount + 1");

        closeDatabase();
    }

    /**
     * Same pattern for the bladder diary: the Configuration date, the twelve-week date, and
     * BladderDiaryCount plus one.
     */
    public void SaveLastBladderDiaryDate(long lastBladderDiaryDate) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET LastBladderDiaryDate=?", new Object[]{lastBladderDiaryDate});
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET LastBladderDiaryDate=?", new Object[]{lastBladderDiaryDate});
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET BladderDiaryCount = BladderDiaryCount + 1");

        closeDatabase();
    }

    /**
     * Only Configuration holds this date; no twelve-week counter changes.
     */
    public void SaveLastPfStrengthDate(long pfStrengthDate) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET LastPfStrengthDate=?", new Object[]{pfStrengthDate});

        closeDatabase();
    }

    /**
     * Stored as a string, matching how getConfiguration reads LastSyncDate.
     */
    public void SaveLastSyncDate(String lastSyncDate) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET LastSyncDate=?", new Object[]{lastSyncDate});

        closeDatabase();
    }

    /**
     * Upserts a program: counts rows with its ID, then updates when one exists and inserts
     * otherwise.
     */
    public void SaveExerciseProgram(ExerciseProgram program) {
        openDatabase();

        String sql = "SELECT COUNT(*) FROM ExerciseProgram WHERE ExerciseProgramID=?";
        Cursor cursor = this.myDataBase.rawQuery(sql, new String[]{program.getExerciseProgramID()});

        Integer count = 0;

        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        // Closed before delegating because UpdateExerciseProgram and InsertExerciseProgram open
        // their own connection.
        closeDatabase();

        if (count > 0) {
            UpdateExerciseProgram(program);
        } else {
            InsertExerciseProgram(program);
        }
    }

    /**
     * Removes the program's levels before the program row; session results and recorded sessions
     * for those levels are not touched.
     */
    public void DeleteExerciseProgram(String programID) {
        openDatabase();
        this.myDataBase.execSQL("DELETE FROM ExerciseProgramLevel WHERE ExerciseProgramID=?", new Object[]{programID});
        this.myDataBase.execSQL("DELETE FROM ExerciseProgram WHERE ExerciseProgramID=?", new Object[]{programID});
        closeDatabase();
    }

    /**
     * Inserts without checking for an existing ID; SaveExerciseProgram performs that check before
     * choosing this or UpdateExerciseProgram.
     */
    public void InsertExerciseProgram(ExerciseProgram program) {
        openDatabase();

        String sql = "INSERT INTO ExerciseProgram" +
                "(ExerciseProgramID,Name,Mode,DisplayOrder,LastUpdated,IsCustom, ClinicianName) " +
                "VALUES(?,?,?,?,?,?,?);";
        Object[] args = new Object[]{
                program.getExerciseProgramID(),
                program.getName(),
                program.getMode(),
                program.getDisplayOrder(),
                program.getLastUpdated(),
                program.isCustom() ? 1 : 0,
                program.getClinicianName()
        };
        this.myDataBase.execSQL(sql, args);

        closeDatabase();
    }

    /**
     * Overwrites all descriptive fields of the row with the matching ID, which is bound last for
     * the WHERE clause. An unknown ID updates nothing.
     */
    public void UpdateExerciseProgram(ExerciseProgram program) {
        openDatabase();

        String sql = "UPDATE ExerciseProgram SET " +
                "  Name=?," +
                " Mode=?," +
                " DisplayOrder=?," +
                " LastUpdated=? ," +
                " IsCustom=? ," +
                " ClinicianName=? " +
                "WHERE ExerciseProgramID=?";
        Object[] args = new Object[]{
                program.getName(),
                program.getMode(),
                program.getDisplayOrder(),
                program.getLastUpdated(),
                program.isCustom() ? 1 : 0,
                program.getClinicianName(),
                program.getExerciseProgramID()
        };
        this.myDataBase.execSQL(sql, args);

        closeDatabase();
    }

    /**
     * Same check-then-write pattern as SaveExerciseProgram, keyed on the level ID, with the check
     * closed before the write reopens.
     */
    public void SaveExerciseProgramLevel(ExerciseProgramLevel level) {
        openDatabase();

        String sql = "SELECT COUNT(*) FROM ExerciseProgramLevel WHERE ExerciseProgramLevelID=?";
        Cursor cursor = this.myDataBase.rawQuery(sql, new String[]{level.getExerciseProgramLevelID()});

        Integer count = 0;

        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        closeDatabase();

        if (count > 0) {
            UpdateExerciseProgramLevel(level);
        } else {
            InsertExerciseProgramLevel(level);
        }
    }

    /**
     * TotalScore and ExerciseCount are not in the column list, so a new level holds the table's
     * defaults for them until SaveExerciseTotals runs.
     */
    public void InsertExerciseProgramLevel(ExerciseProgramLevel exerciseProgramLevel) {
        openDatabase();

        String sql = "INSERT INTO ExerciseProgramLevel" +
                "(ExerciseProgramLevelID,ExerciseProgramID,Name,Rank,TimingData,IsRandom,Description) " +
                "VALUES(?,?,?,?,?,?,?);";
        Object[] args = new Object[]{
                exerciseProgramLevel.getExerciseProgramLevelID(),
                exerciseProgramLevel.getExerciseProgramID(),
                exerciseProgramLevel.getName(),
                exerciseProgramLevel.getRank(),
                exerciseProgramLevel.getTimingData(),
                exerciseProgramLevel.getRandom() ? 1 : 0,
                exerciseProgramLevel.getDescription()
        };
        this.myDataBase.execSQL(sql, args);

        closeDatabase();
    }

    /**
     * Can move a level to another program, since ExerciseProgramID is among the updated columns.
     */
    public void UpdateExerciseProgramLevel(ExerciseProgramLevel exerciseProgramLevel) {
        openDatabase();

        String sql = "UPDATE ExerciseProgramLevel SET " +
                "  ExerciseProgramID=?," +
                " Name=?," +
                " Rank=?," +
                " TimingData=?," +
                " IsRandom=?," +
                " Description=? " +
                "WHERE ExerciseProgramLevelID=?";
        Object[] args = new Object[]{
                exerciseProgramLevel.getExerciseProgramID(),
                exerciseProgramLevel.getName(),
                exerciseProgramLevel.getRank(),
                exerciseProgramLevel.getTimingData(),
                exerciseProgramLevel.getRandom() ? 1 : 0,
                exerciseProgramLevel.getDescription(),
                exerciseProgramLevel.getExerciseProgramLevelID()
        };
        this.myDataBase.execSQL(sql, args);

        closeDatabase();
    }

    /**
     * Sets the accumulated total and count for one level, overwriting rather than adding, so the
     * caller passes the new totals.
     */
    public void SaveExerciseTotals(String exerciseProgramLevelID, double totalScore, int exerciseCount) {
        openDatabase();

        String sql = "UPDATE ExerciseProgramLevel SET " +
                "TotalScore=? , ExerciseCount=? WHERE ExerciseProgramLevelID=?";
        Object[] args = new Object[]{
                totalScore,
                exerciseCount,
                exerciseProgramLevelID
        };
        this.myDataBase.execSQL(sql, args);

        closeDatabase();
    }

    /**
     * Remembers the last chosen level and the program it belongs to in the Configuration row.
     */
    public void SaveLastExerciseProgramData(String exerciseProgramLevelID) {
        String exerciseProgramID = "";

        // Avoiding null pointer exception
        openDatabase();
        // A null level skips the lookup and stores an empty program ID with a null level; an
        // unknown level also leaves the program ID empty.
        if (exerciseProgramLevelID != null) {
            Cursor cursor = this.myDataBase.rawQuery("SELECT ExerciseProgramID FROM ExerciseProgramLevel WHERE ExerciseProgramLevelID=? LIMIT 1", new String[]{exerciseProgramLevelID});

            while (cursor.moveToNext()) {
                exerciseProgramID = cursor.getString(0);
            }
            cursor.close();
        }

        Log.d("Analytica", "Saved selected program level: " + exerciseProgramID + ", " + exerciseProgramLevelID);

        this.myDataBase.execSQL("UPDATE Configuration SET LastProgramID=?, LastProgramLevelID=? ;", new Object[]{exerciseProgramID, exerciseProgramLevelID});

        closeDatabase();
    }

    /**
     * Finds the most recent local session and, when there is one, the previous session at the same
     * program level, for the chart comparison. Reads ExerciseSessionLocal, so sessions deleted
     * after syncing still count.
     */
    public LastTwoSessionsIDs GetLastTwoExerciseSessionIDs() {
        String cuurentSessionID = "";
        String programLevelID = null;

        LastTwoSessionsIDs sessionIDs = new LastTwoSessionsIDs();

        openDatabase();

        // Get current session id and program level id
        Cursor cursor = this.myDataBase.rawQuery("SELECT ExerciseSessionID, ExerciseProgramLevelID FROM ExerciseSessionLocal ORDER BY StartTime DESC LIMIT 1;", null);
        while (cursor.moveToNext()) {
            cuurentSessionID = cursor.getString(0);
            programLevelID = cursor.getString(1);

            // With no local sessions the current ID is never set and keeps whatever value
            // LastTwoSessionsIDs starts with.
            sessionIDs.setCurrentSessionID(cuurentSessionID);
        }
        cursor.close();

        // With no session, or a free-mode session with no level, "" matches no level
        Cursor lastSessionCursor = this.myDataBase.rawQuery
                ("SELECT ExerciseSessionID FROM ExerciseSessionLocal WHERE ExerciseProgramLevelID=? ORDER BY StartTime DESC LIMIT 2;",
                        new String[]{programLevelID == null ? "" : programLevelID});

        // If result is not available return sessionIDs as it is
        if (lastSessionCursor != null && lastSessionCursor.getCount() <= 1) {
            // Fewer than two sessions at that level leaves nothing to compare with, so only the
            // current ID is returned.
            lastSessionCursor.close();
            closeDatabase();
            return sessionIDs;
        }

        // The first row is normally the current session itself, so it is skipped and the second
        // row becomes the candidate.
        lastSessionCursor.moveToNext();
        // Example: local sessions A at level L (StartTime 300), B at level M (200) and C at level
        // L (100) give current A, rows A then C, and last session C. A null, empty or current ID
        // is not used.
        if (lastSessionCursor.moveToNext() && lastSessionCursor.getString(0) != null && !lastSessionCursor.getString(0).isEmpty() && !lastSessionCursor.getString(0).equalsIgnoreCase(sessionIDs.getCurrentSessionID())) {
            sessionIDs.setLastSessionID(lastSessionCursor.getString(0));
        }

        lastSessionCursor.close();
        closeDatabase();

        return sessionIDs;
    }

    /**
     * Builds one chart item per summary of the current session, each paired with the score at the
     * same index in the previous session at that level. The IDs come from
     * GetLastTwoExerciseSessionIDs and the summaries from SessionSummaryLocal.
     */
    public List<ChartItem> getLastTwoSessionsSummaries() {
        LastTwoSessionsSummaries sessionSummaries = new LastTwoSessionsSummaries();

        // Get last two session ids.
        LastTwoSessionsIDs sessionIDs = GetLastTwoExerciseSessionIDs();

        if (sessionIDs != null) {
            if (sessionIDs.getCurrentSessionID() != null && !sessionIDs.getCurrentSessionID().isEmpty()) {
                // Get current session summaries
                List<SessionSummary> currentSessionSummaries = GetSessionSummaryBySessionIDLocally(sessionIDs.getCurrentSessionID());
                // An empty list is treated like a missing one and leaves the summary unset.
                if (currentSessionSummaries != null && currentSessionSummaries.size() > 0) {
                    sessionSummaries.setCurrentSessionSummary(currentSessionSummaries);
                }
            }

            if (sessionIDs.getLastSessionID() != null && !sessionIDs.getLastSessionID().isEmpty()) {
                // Get last session summaries
                List<SessionSummary> lastSessionSummaries = GetSessionSummaryBySessionIDLocally(sessionIDs.getLastSessionID());
                if (lastSessionSummaries != null && lastSessionSummaries.size() > 0) {
                    sessionSummaries.setLastSessionSummary(lastSessionSummaries);
                }
            }
        }

        // The result is an empty list, not null, when there is nothing to chart.
        List<ChartItem> chartItems = new ArrayList<>();

        // With no current session, or one without summaries, the list stays null and no item is made.
        for (int index = 0; sessionSummaries.getCurrentSessionSummary() != null && index < sessionSummaries.getCurrentSessionSummary().size(); index++) {
            ChartItem chartItem = new ChartItem();

            // Each field is set in its own try block so one failing lookup leaves only that field
            // unset and is logged.
            try {
                chartItem.setSqueeze(sessionSummaries.getCurrentSessionSummary().get(index).getSequence());
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            try {
                chartItem.setSqueezeLevel(sessionSummaries.getCurrentSessionSummary().get(index).getScore());
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            // When the previous session is missing or has fewer summaries, this lookup throws and
            // the item keeps no previous score. Example: three current summaries against two
            // previous ones give three items, the third without a previous score.
            try {
                chartItem.setSqueezeLevelLastSession(sessionSummaries.getLastSessionSummary().get(index).getScore());
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            chartItems.add(chartItem);
        }

        return chartItems;
    }

    /**
     * Computes, per sensor, how far the contracted calibration reading lies above the relaxed one
     * for the given orientation. A missing row yields the zero Force made at the start.
     */
    public Force getCalibrationMagnitude(int orientation) {
        Force magnitude = new Force((short)0,(short)0,(short)0);

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT ContractedCalibrationSensor0, ContractedCalibrationSensor1, ContractedCalibrationSensor2, RelaxedCalibrationSensor0, RelaxedCalibrationSensor1, RelaxedCalibrationSensor2 FROM CalibrationData WHERE Orientation=?;", new String[]{Integer.toString(orientation)});

        if(cursor.moveToNext()) {
            short sensor0Magnitude = (short)0;
            // Spans do not go negative: a contracted reading below the relaxed one gives 0.
            // Example: contracted 500 and relaxed 120 give 380; contracted 100 and relaxed 150
            // give 0.
            if (cursor.getShort(0) >= cursor.getShort(3)) {
                // The difference is computed as int and cast back to short, so a span above 32767,
                // which needs a negative relaxed reading, wraps around.
                sensor0Magnitude = (short)(cursor.getShort(0) - cursor.getShort(3));
            }

            short sensor1Magnitude = (short)0;
            if (cursor.getShort(1) >= cursor.getShort(4)) {
                sensor1Magnitude = (short)(cursor.getShort(1) - cursor.getShort(4));
            }

            short sensor2Magnitude = (short)0;
            if (cursor.getShort(2) >= cursor.getShort(5)) {
                sensor2Magnitude = (short)(cursor.getShort(2) - cursor.getShort(5));
            }

            magnitude = new Force(sensor0Magnitude, sensor1Magnitude, sensor2Magnitude);
        }
        cursor.close();

        closeDatabase();

        return magnitude;
    }

    /**
     * Mirror of SaveSessionSummary's insert for SessionSummaryLocal; runs on the caller's open
     * connection.
     */
    private void SaveSessionSummaryLocally(SessionSummary sessionSummary) {
        Object[] args = new Object[]{
                sessionSummary.getSessionSummaryID(),
                sessionSummary.getExerciseSessionID(),
                sessionSummary.getSequence(),
                sessionSummary.getScore(),
                sessionSummary.getEffScore(),
                sessionSummary.getEffRating()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "SessionSummaryLocal(" +
                "SessionSummaryID, " +
                "ExerciseSessionID, " +
                "Sequence, " +
                "Score, " +
                "EffScore, " +
                "EffRating" +
                ") VALUES(?, ?, ?, ?, ?, ?)", args);
    }

    /**
     * Same mapping as GetSessionSummaryBySessionID, but from SessionSummaryLocal, whose rows
     * outlive RemoveOldSessionData.
     */
    public List<SessionSummary> GetSessionSummaryBySessionIDLocally(String sessionId) {
        List<SessionSummary> sessionSummaryList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "SessionSummaryID, " +
                "ExerciseSessionID, " +
                "Sequence, " +
                "Score, " +
                "EffScore, " +
                "EffRating " +
                " FROM SessionSummaryLocal WHERE ExerciseSessionID=?;", new String[]{sessionId});

        while (cursor.moveToNext()) {
            SessionSummary sessionSummary = new SessionSummary();
            sessionSummary.setSessionSummaryID(cursor.getString(0));
            sessionSummary.setExerciseSessionID(cursor.getString(1));
            sessionSummary.setSequence(cursor.getInt(2));
            sessionSummary.setScore(cursor.getFloat(3));
            sessionSummary.setEffScore(cursor.getFloat(4));
            sessionSummary.setEffRating(cursor.getFloat(5));

            sessionSummaryList.add(sessionSummary);
        }
        cursor.close();

        closeDatabase();

        return sessionSummaryList;
    }

    /**
     * Returns every stored milestone row as three scores, or an empty list.
     */
    public List<MilestoneMeasurementSummaryLocal> GetAllMilestoneMeasurementSummaryLocally() {
        List<MilestoneMeasurementSummaryLocal> milestoneMeasurementSummaryLocalList = new ArrayList<>();

        openDatabase();

        // SELECT * is read by position, so the table's first three columns must be MaxForceScore,
        // EnduranceScore and ReactionScore in that order.
        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "* FROM MilestoneMeasurementSummaryLocal", null);

        while (cursor.moveToNext()) {
            MilestoneMeasurementSummaryLocal milestoneMeasurementSummaryLocal = new MilestoneMeasurementSummaryLocal();
            milestoneMeasurementSummaryLocal.setMaxForceScore(cursor.getFloat(0));
            milestoneMeasurementSummaryLocal.setEnduranceScore(cursor.getFloat(1));
            milestoneMeasurementSummaryLocal.setReactionScore(cursor.getFloat(2));

            milestoneMeasurementSummaryLocalList.add(milestoneMeasurementSummaryLocal);
        }
        cursor.close();

        closeDatabase();

        return milestoneMeasurementSummaryLocalList;
    }

    /**
     * Inserts one diary entry, then empties FluidIntakeLocal and PadsLocal, so those two tables
     * hold only IDs added since the last diary save.
     */
    public void SaveBladderDiary(BladderDiary bladderDiary) {
        openDatabase();

        Object[] args = new Object[]{
                bladderDiary.getBladderDiaryID(),
                bladderDiary.getPatientID(),
                bladderDiary.getTimeStamp(),
                bladderDiary.getVoids(),
                bladderDiary.getLeaks(),
                bladderDiary.getPfStrengthID(),
                bladderDiary.getMenstruating(),
                bladderDiary.getLevelOfActivity(),
                bladderDiary.getOtherSessions()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "BladderDiary(" +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "Voids, " +
                "Leaks, " +
                "PfStrengthID, " +
                "Menstruating, " +
                "LevelOfActivity, " +
                "OtherSessions" +
                ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", args);

        closeDatabase();

        // Runs after closing; each delete opens and closes its own connection.
        DeleteFluidIntakeLocal();
        DeletePadsLocal();
    }


    /**
     * Stores one bladder diary report row after wiping all three report tables.
     */
    public void SaveBladderDiaryReport(BladderDiaryReport bladderDiaryReport) {

        // DeleteReportsData also clears FluidIntakeReport and PadsReport, so within one batch this
        // must run before SaveFluidIntakeReport and SavePadsReport, or their rows are lost. A
        // second call likewise drops the first bladder report row.
        DeleteReportsData();

        openDatabase();

        Object[] args = new Object[]{
                bladderDiaryReport.getTimeStamp(),
                bladderDiaryReport.getVoids(),
                bladderDiaryReport.getLeaks()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "BladderDiaryReport(" +
                "TimeStamp, " +
                "Voids, " +
                "Leaks" +
                ") VALUES(?, ?, ?)", args);

        closeDatabase();
    }

    /**
     * Appends a fluid intake report row without clearing anything; the table is emptied through
     * DeleteReportsData.
     */
    public void SaveFluidIntakeReport(FluidIntakeReport fluidIntakeReport) {
        // open database
        openDatabase();

        Object[] args = new Object[]{
                fluidIntakeReport.getTimeStamp(),
                fluidIntakeReport.getWater(),
                fluidIntakeReport.getCoffee(),
                fluidIntakeReport.getAlcohol(),
                fluidIntakeReport.getSoftDrink(),
                fluidIntakeReport.getSportsDrink(),
                fluidIntakeReport.getJuice(),
                fluidIntakeReport.getOthers()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "FluidIntakeReport(" +
                "TimeStamp, " +
                "Water, " +
                "Coffee," +
                "Alcohol," +
                "SoftDrink, " +
                "SportsDrink, " +
                "Juice, " +
                "Others " +
                " ) VALUES(?, ?, ?,?,?, ?,?, ?)", args);

        // close database
        closeDatabase();
    }

    /**
     * Appends a pads report row; it is cleared with the other reports through DeleteReportsData.
     */
    public void SavePadsReport(PadsReport padsReport) {

        // open database
        openDatabase();

        Object[] args = new Object[]{
                padsReport.getTimeStamp(),
                padsReport.getLiner(),
                padsReport.getUltraThin(),
                padsReport.getNormal(),
                padsReport.getPlus(),
                padsReport.getSuper(),
                padsReport.getMaxi(),
                padsReport.getOverNight()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "PadsReport(" +
                "TimeStamp, " +
                "Liner, " +
                "UltraThin," +
                "Normal," +
                "Plus, " +
                "Super, " +
                "Maxi, " +
                "OverNight " +
                " ) VALUES(?, ?, ?,?,?, ?,?, ?)", args);

        // close database
        closeDatabase();
    }

    /**
     * Stores one leak entry tied to a diary ID; unlike fluid intake and pads, leaks get no local
     * ID copy.
     */
    public void SaveLeaks(Leaks leaks) {
        openDatabase();

        Object[] args = new Object[]{
                leaks.getBladderDiaryID(),
                leaks.getPatientID(),
                leaks.getTimeStamp(),
                leaks.getLeakID(),
                leaks.getLeakValue()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "Leaks(" +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "LeakID, " +
                "LeakValue" +
                ") VALUES(?, ?, ?, ?, ?)", args);

        closeDatabase();
    }

    /**
     * Stores one fluid entry, then adds its FluidID to FluidIntakeLocal, which
     * GetFluidIntakeLocalData reads until the next SaveBladderDiary clears it.
     */
    public void SaveFluidIntake(FluidIntake fluidIntake) {
        openDatabase();

        Object[] args = new Object[]{
                fluidIntake.getBladderDiaryID(),
                fluidIntake.getPatientID(),
                fluidIntake.getTimeStamp(),
                fluidIntake.getFluidID(),
                fluidIntake.getFluidValue()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "FluidIntake(" +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "FluidID, " +
                "FluidValue" +
                ") VALUES(?, ?, ?, ?, ?)", args);

        closeDatabase();

        InsertFluidIntakeLocal(fluidIntake);
    }

    /**
     * Same two-step write for pads: the Pads row, then its PadID in PadsLocal.
     */
    public void SavePads(Pads pads) {
        openDatabase();

        Object[] args = new Object[]{
                pads.getBladderDiaryID(),
                pads.getPatientID(),
                pads.getTimeStamp(),
                pads.getPadID(),
                pads.getPadValue()
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "Pads(" +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "PadID, " +
                "PadValue" +
                ") VALUES(?, ?, ?, ?, ?)", args);

        closeDatabase();

        InsertPadsLocal(pads);
    }

    /**
     * Empties the fluid IDs recorded since the last diary; SaveBladderDiary calls it after each
     * insert.
     */
    public void DeleteFluidIntakeLocal() {
        // open database
        openDatabase();

        this.myDataBase.execSQL("Delete FROM FluidIntakeLocal");

        // close database
        closeDatabase();
    }

    /**
     * Keeps just the fluid type ID; the value and timestamp stay in FluidIntake.
     */
    public void InsertFluidIntakeLocal(FluidIntake fluidIntake) {
        openDatabase();

        Object[] args = new Object[]{
                fluidIntake.getFluidID(),
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "FluidIntakeLocal(" +
                "FluidID" +
                ") VALUES(?);", args);

        closeDatabase();
    }

    /**
     * Empties PadsLocal; SaveBladderDiary calls it after each insert.
     */
    public void DeletePadsLocal() {
        // open database
        openDatabase();

        this.myDataBase.execSQL("Delete FROM PadsLocal");

        // close database
        closeDatabase();
    }

    /**
     * Keeps just the pad type ID; the value and timestamp stay in Pads.
     */
    public void InsertPadsLocal(Pads pads) {
        openDatabase();

        Object[] args = new Object[]{
                pads.getPadID(),
        };

        this.myDataBase.execSQL("INSERT INTO " +
                "PadsLocal(" +
                "PadID" +
                ") VALUES(?);", args);

        closeDatabase();
    }

    /**
     * Returns every diary with its leaks, fluid intake and pads attached, each child list fetched
     * by BladderDiaryID.
     */
    public List<BladderDiary> GetBladderDiaryData() {
        List<BladderDiary> bladderDiaryList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "Voids, " +
                "Leaks," +
                "PfStrengthID, " +
                "Menstruating, " +
                "LevelOfActivity, " +
                "OtherSessions " +
                "FROM BladderDiary", null);

        while (cursor.moveToNext()) {
            BladderDiary bladderDiary = new BladderDiary();
            bladderDiary.setBladderDiaryID(cursor.getString(0));
            bladderDiary.setPatientID(cursor.getString(1));
            bladderDiary.setTimeStamp(cursor.getLong(2));
            bladderDiary.setVoids(cursor.getInt(3));
            bladderDiary.setLeaks(cursor.getInt(4));
            bladderDiary.setPfStrengthID(cursor.getInt(5));
            bladderDiary.setMenstruating(cursor.getInt(6));
            bladderDiary.setLevelOfActivity(cursor.getString(7));
            bladderDiary.setOtherSessions(cursor.getInt(8));

            // Three extra queries per diary row; a diary with no child rows gets empty lists.
            bladderDiary.setLeaksCollection(GetLeaksDataByBladderDiaryID(cursor.getString(0)));
            bladderDiary.setFluidIntakeCollection(GetFluidIntakeDataByBladderDiaryID(cursor.getString(0)));
            bladderDiary.setPadsCollection(GetPadsDataByBladderDiaryID(cursor.getString(0)));

            bladderDiaryList.add(bladderDiary);
        }
        cursor.close();

        closeDatabase();

        return bladderDiaryList;
    }

    /**
     * Bundles the three report tables into one ReportData; each list is loaded with its own open
     * and close.
     */
    public ReportData GetAllReports(){
        ReportData reportData = new ReportData();

        List<BladderDiaryReport> bladderDiaryReports = GetBladderDiaryReport();
        List<FluidIntakeReport> fluidIntakeReports = GetFluidIntakeReport();
        List<PadsReport> padsReports = GetPadsReport();

        reportData.setBladderDiaryReport(bladderDiaryReports);
        reportData.setFluidIntakeReport(fluidIntakeReports);
        reportData.setPadsReport(padsReports);

        return reportData;
    }

    /**
     * TimeStamp is read as a string here, while diary and leak timestamps are read as longs.
     */
    public List<BladderDiaryReport> GetBladderDiaryReport() {
        List<BladderDiaryReport> bladderDiaryReportList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "TimeStamp, " +
                "Voids, " +
                "Leaks " +
                "FROM BladderDiaryReport", null);

        while (cursor.moveToNext()) {
            BladderDiaryReport bladderDiaryReport = new BladderDiaryReport();
            bladderDiaryReport.setTimeStamp(cursor.getString(0));
            bladderDiaryReport.setVoids(cursor.getInt(1));
            bladderDiaryReport.setLeaks(cursor.getInt(2));

            bladderDiaryReportList.add(bladderDiaryReport);
        }
        cursor.close();

        closeDatabase();

        return bladderDiaryReportList;
    }

    /**
     * Returns the leaks for one diary ID, empty when there are none.
     */
    public List<Leaks> GetLeaksDataByBladderDiaryID(String bladderDiaryID) {
        List<Leaks> leaksList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "LeakId, " +
                "LeakValue " +
                "FROM Leaks Where BladderDiaryID=?", new String[]{bladderDiaryID});

        while (cursor.moveToNext()) {
            Leaks leaks = new Leaks();
            leaks.setBladderDiaryID(cursor.getString(0));
            leaks.setPatientID(cursor.getString(1));
            leaks.setTimeStamp(cursor.getLong(2));
            leaks.setLeakID(cursor.getInt(3));
            leaks.setLeakValue(cursor.getInt(4));

            leaksList.add(leaks);
        }
        cursor.close();

        closeDatabase();

        return leaksList;
    }

    /**
     * Returns the ID of the diary with the latest TimeStamp, or an empty string when there is
     * none.
     */
    public String GetLastBladderDiaryID() {
        String bladderDiaryID = "";

        // open database
        openDatabase();

        // fetch last bladder diary id
        Cursor cursor = this.myDataBase.rawQuery("SELECT * " +
                        "FROM BladderDiary ORDER BY TimeStamp DESC " +
                        "LIMIT 1;",
                null);

        while (cursor.moveToNext()) {
            // SELECT * is read at index 0, so BladderDiaryID must be the table's first column.
            bladderDiaryID = cursor.getString(0);
        }
        cursor.close();

        // close database.
        closeDatabase();

        return bladderDiaryID;
    }

    /**
     * Returns the fluid entries recorded for one diary ID, empty when there are none.
     */
    public List<FluidIntake> GetFluidIntakeDataByBladderDiaryID(String bladderDiaryID) {
        List<FluidIntake> fluidIntakeList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "FluidId, " +
                "FluidValue " +
                "FROM FluidIntake Where BladderDiaryID=?", new String[]{bladderDiaryID});

        while (cursor.moveToNext()) {
            FluidIntake fluidIntake = new FluidIntake();
            fluidIntake.setBladderDiaryID(cursor.getString(0));
            fluidIntake.setPatientID(cursor.getString(1));
            fluidIntake.setTimeStamp(cursor.getLong(2));
            fluidIntake.setFluidID(cursor.getInt(3));
            fluidIntake.setFluidValue(cursor.getInt(4));

            fluidIntakeList.add(fluidIntake);
        }
        closeDatabase();

        cursor.close();

        return fluidIntakeList;
    }

    /**
     * Returns the pad entries recorded for one diary ID, empty when there are none.
     */
    public List<Pads> GetPadsDataByBladderDiaryID(String bladderDiaryID) {
        List<Pads> padsList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "BladderDiaryID, " +
                "PatientID, " +
                "TimeStamp, " +
                "PadId, " +
                "PadValue " +
                "FROM Pads Where BladderDiaryID=?", new String[]{bladderDiaryID});

        while (cursor.moveToNext()) {
            Pads pads = new Pads();
            pads.setBladderDiaryID(cursor.getString(0));
            pads.setPatientID(cursor.getString(1));
            pads.setTimeStamp(cursor.getLong(2));
            pads.setPadID(cursor.getInt(3));
            pads.setPadValue(cursor.getInt(4));

            padsList.add(pads);
        }
        closeDatabase();

        cursor.close();

        return padsList;
    }

    /**
     * Returns all fluid intake report rows with one count per drink type.
     */
    public List<FluidIntakeReport> GetFluidIntakeReport() {
        List<FluidIntakeReport> fluidIntakeReportList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "TimeStamp, " +
                "Water, " +
                "Coffee," +
                "Alcohol," +
                "SoftDrink, " +
                "SportsDrink, " +
                "Juice, " +
                "Others " +
                "FROM FluidIntakeReport", null);

        while (cursor.moveToNext()) {
            FluidIntakeReport fluidIntakeReport = new FluidIntakeReport();
            fluidIntakeReport.setTimeStamp(cursor.getString(0));
            fluidIntakeReport.setWater(cursor.getInt(1));
            fluidIntakeReport.setCoffee(cursor.getInt(2));
            fluidIntakeReport.setAlcohol(cursor.getInt(3));
            fluidIntakeReport.setSoftDrink(cursor.getInt(4));
            fluidIntakeReport.setSportsDrink(cursor.getInt(5));
            fluidIntakeReport.setJuice(cursor.getInt(6));
            fluidIntakeReport.setOthers(cursor.getInt(7));

            fluidIntakeReportList.add(fluidIntakeReport);
        }
        closeDatabase();

        cursor.close();

        return fluidIntakeReportList;
    }

    /**
     * Returns all pads report rows with one count per pad type.
     */
    public List<PadsReport> GetPadsReport() {
        List<PadsReport> padsReportList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT " +
                "TimeStamp, " +
                "Liner, " +
                "UltraThin,"  +
                "Normal,"  +
                "Plus, " +
                "Super, " +
                "Maxi, " +
                "OverNight " +
                "FROM PadsReport", null);

        while (cursor.moveToNext()) {
            PadsReport padsReport = new PadsReport();
            padsReport.setTimeStamp(cursor.getString(0));
            padsReport.setLiner(cursor.getInt(1));
            padsReport.setUltraThin(cursor.getInt(2));
            padsReport.setNormal(cursor.getInt(3));
            padsReport.setPlus(cursor.getInt(4));
            padsReport.setSuper(cursor.getInt(5));
            padsReport.setMaxi(cursor.getInt(6));
            padsReport.setOverNight(cursor.getInt(7));

            padsReportList.add(padsReport);
        }
        closeDatabase();

        cursor.close();

        return padsReportList;
    }

    /**
     * Returns the fluid IDs recorded since the last diary save, as FluidIntake objects with only
     * FluidID set.
     */
    public List<FluidIntake> GetFluidIntakeLocalData() {
        List<FluidIntake> fluidIntakeList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT FluidId FROM FluidIntakeLocal", null);
        while (cursor.moveToNext()) {
            FluidIntake fluidIntake = new FluidIntake();
            fluidIntake.setFluidID(cursor.getInt(0));

            fluidIntakeList.add(fluidIntake);
        }
        closeDatabase();

        cursor.close();

        return fluidIntakeList;
    }

    /**
     * Returns the pad IDs recorded since the last diary save, as Pads objects with only PadID set.
     */
    public List<Pads> GetPadsLocalData() {
        List<Pads> padsList = new ArrayList<>();

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT PadID FROM PadsLocal", null);

        while (cursor.moveToNext()) {
            Pads pad = new Pads();
            pad.setPadID(cursor.getInt(0));

            padsList.add(pad);
        }
        cursor.close();
        closeDatabase();

        return padsList;
    }

    /**
     * Clears all diary entries with their leaks and fluid intake; the Pads table and the two local
     * ID tables are not in this list.
     */
    public void DeleteBladderDiaryData() {
        openDatabase();

        this.myDataBase.execSQL("DELETE FROM BladderDiary");
        this.myDataBase.execSQL("DELETE FROM Leaks");
        this.myDataBase.execSQL("DELETE FROM FluidIntake");

        closeDatabase();
    }

    /**
     * Empties the three report tables; SaveBladderDiaryReport calls this before its insert.
     */
    public void DeleteReportsData() {
        openDatabase();

        this.myDataBase.execSQL("DELETE FROM BladderDiaryReport");
        this.myDataBase.execSQL("DELETE FROM FluidIntakeReport");
        this.myDataBase.execSQL("DELETE FROM PadsReport");

        closeDatabase();
    }

    /**
     * Removes every survey with its questions and answers; the finally block closes the connection
     * even when a delete throws. Stored survey responses are kept.
     */
    public void ClearSurveys() {
        try {
            openDatabase();

            this.myDataBase.execSQL("DELETE FROM SurveyAnswer");
            this.myDataBase.execSQL("DELETE FROM SurveyQuestion");
            this.myDataBase.execSQL("DELETE FROM Survey");
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the distinct stored survey IDs joined into one string, each prefixed with
     * "SurveyId". Example: IDs 4 and 9 give "SurveyId4SurveyId9"; no surveys give an empty string.
     */
    public String GetLocalSurveys() {
        String concatenatedSurveyIDs = "";

        openDatabase();

        Cursor cursor = this.myDataBase.rawQuery("SELECT DISTINCT SurveyId FROM Survey", null);

        while (cursor.moveToNext()) {
            concatenatedSurveyIDs += "SurveyId" + cursor.getString(0);
        }

        closeDatabase();

        cursor.close();

        return concatenatedSurveyIDs;
    }

    /**
     * Loads each survey with its questions and their answers, querying on the same open
     * connection.
     */
    public List<Survey> GetSurveys() {
        openDatabase();
        List<Survey> surveyList = new ArrayList<>();
        Cursor cursor = this.myDataBase.rawQuery("SELECT DISTINCT SurveyId, Title, Description, IsActive, LastCompleted FROM Survey", null);

        while (cursor.moveToNext()) {
            Survey survey = new Survey();
            survey.setSurveyId(cursor.getString(0));
            survey.setTitle(cursor.getString(1));
            survey.setDescription(cursor.getString(2));
            survey.setActive(cursor.getInt(3) > 0);
            // LastCompleted holds seconds since the epoch, as written by SaveSurveyResponse and
            // SaveSurveyResponses.
            survey.setLastCompleted(cursor.getInt(4));
            List<SurveyQuestion> questions = GetSurveyQuestions(survey.getSurveyId());
            survey.setSurveyQuestions(questions);
            surveyList.add(survey);
        }
        cursor.close();
        closeDatabase();
        return surveyList;
    }

    /**
     * Returns one survey with its questions; an unknown ID gives an empty Survey object, not null.
     */
    public Survey GetSurvey(String surveyId) {
        openDatabase();

        Survey survey = new Survey();

        String[] surveyIds = {surveyId};
        Cursor cursor = this.myDataBase.rawQuery("SELECT DISTINCT SurveyId, Title, Description, IsActive FROM Survey WHERE SurveyId =?", surveyIds);

        if (cursor.moveToNext()) {
            survey.setSurveyId(cursor.getString(0));
            survey.setTitle(cursor.getString(1));
            survey.setDescription(cursor.getString(2));
            survey.setActive(cursor.getInt(3) > 0);
            survey.setSurveyQuestions(GetSurveyQuestions(survey.getSurveyId()));
        }
        cursor.close();
        closeDatabase();
        return survey;
    }

    /**
     * Runs on the connection its caller opened; questions come back in DisplayOrder, each with its
     * answers loaded through GetSurveyAnswers.
     */
    public List<SurveyQuestion> GetSurveyQuestions(String surveyId) {
        String[] surveyIds = {surveyId};
        List<SurveyQuestion> surveyQuestions = new ArrayList<>();
        Cursor cursor = this.myDataBase.rawQuery("SELECT DISTINCT SurveyQuestionId, SurveyId, QuestionText, " +
                "TriggerQuestionId, TriggerAnswerId, AnswerType, DisplayOrder " +
                "FROM SurveyQuestion WHERE SurveyId =? ORDER BY DisplayOrder", surveyIds);

        while (cursor.moveToNext()) {
            SurveyQuestion surveyQuestion = new SurveyQuestion();
            surveyQuestion.setSurveyQuestionId(cursor.getString(0));
            surveyQuestion.setSurveyId(cursor.getString(1));
            surveyQuestion.setQuestionText(cursor.getString(2));
            surveyQuestion.setTriggerQuestionId(cursor.getString(3));
            surveyQuestion.setTriggerAnswerId(cursor.getString(4));
            surveyQuestion.setAnswerType(cursor.getInt(5));
            surveyQuestion.setDisplayOrder(cursor.getInt(6));
            surveyQuestion.setSurveyAnswers(GetSurveyAnswers(surveyQuestion.getSurveyQuestionId()));
            surveyQuestions.add(surveyQuestion);
        }
        cursor.close();
        return surveyQuestions;
    }

    /**
     * Runs on the caller's open connection and returns the answer options for one question, empty
     * when there are none.
     */
    public List<SurveyAnswer> GetSurveyAnswers(String surveyQuestionId) {
        String[] surveyQuestionIds = {surveyQuestionId};
        List<SurveyAnswer> surveyAnswers = new ArrayList<>();
        Cursor cursor = this.myDataBase.rawQuery("SELECT DISTINCT SurveyAnswerId, SurveyId, " +
                "SurveyQuestionId, AnswerText FROM SurveyAnswer WHERE SurveyQuestionId =?", surveyQuestionIds);

        while (cursor.moveToNext()) {
            SurveyAnswer surveyAnswer = new SurveyAnswer();
            surveyAnswer.setSurveyAnswerId(cursor.getString(0));
            surveyAnswer.setSurveyId(cursor.getString(1));
            surveyAnswer.setSurveyQuestionId(cursor.getString(2));
            surveyAnswer.setAnswerText(cursor.getString(3));
            surveyAnswers.add(surveyAnswer);
        }
        cursor.close();
        return surveyAnswers;
    }

    /**
     * Stores the survey reminder date and the reminder count together; getConfiguration reads
     * both.
     */
    public void SaveReminderDate(long reminderDate, int reminderCount) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE Configuration SET SurveyReminderDate=?, SurveyReminderCount=?", new Object[]{reminderDate, reminderCount});

        closeDatabase();
    }

    /**
     * Runs on the open connection of PersistSurveys; true when at least one Survey row carries the
     * ID.
     */
    private boolean SurveyExists(String surveyId) {
        String countRows = "SELECT COUNT(*) FROM Survey WHERE SurveyId=?";

        Cursor cursor = this.myDataBase.rawQuery(countRows, new String[]{
                surveyId}
        );
        Integer rowCount = 0;

        while (cursor.moveToNext()) {
            rowCount = cursor.getInt(0);
        }
        cursor.close();

        return rowCount > 0;
    }

    /**
     * Deletes a survey and, by SurveyID, its questions and answers; runs on the caller's
     * connection.
     */
    private void DeleteSurvey(String id) {
        String deleteSurveyByIDSQL = "DELETE FROM Survey WHERE SurveyID = ?";
        String deleteQuestionsBySurveyID = "DELETE FROM SurveyQuestion WHERE SurveyID = ?";
        String deleteAnswersBySurveyID = "DELETE FROM SurveyAnswer WHERE SurveyID = ?";
        this.myDataBase.execSQL(deleteSurveyByIDSQL, new String[]{id});
        this.myDataBase.execSQL(deleteQuestionsBySurveyID, new String[]{id});
        this.myDataBase.execSQL(deleteAnswersBySurveyID, new String[]{id});
    }

    /**
     * Brings the stored surveys in line with a supplied set in three passes: surveys, then
     * questions, then answers. Afterwards the three lists passed in are emptied, so callers cannot
     * reuse them.
     */
    public void PersistSurveys(List<Survey> surveys, List<SurveyQuestion> surveyQuestions, List<SurveyAnswer> surveyAnswers) {
        // Open the connection.
        openDatabase();

        // Surveys go in first so that answers can be checked against them.
        for (Survey survey : surveys) {
            // Inactive surveys are removed with their questions and answers when present; active
            // ones are inserted only when new, so an existing active survey keeps its stored title
            // and description.
            if (!survey.isActive()) {
                //Inactive surveys that already exist need to be removed.
                if (SurveyExists(survey.getSurveyId())) {
                    DeleteSurvey(survey.getSurveyId());
                }
            } else {
                //Active surveys that do not exists need to be added.
                if (!SurveyExists(survey.getSurveyId())) {
                    // Only active surveys reach this insert, so IsActive is stored as 1.
                    String surveyInsSQL = "INSERT INTO Survey" +
                            "(SurveyId, Title, Description, IsActive) " +
                            "VALUES(?,?,?,?);";

                    Object[] surveyInsArgs = new Object[]{
                            survey.getSurveyId(),
                            survey.getTitle(),
                            survey.getDescription(),
                            survey.isActive() ? 1 : 0
                    };

                    this.myDataBase.execSQL(surveyInsSQL, surveyInsArgs);
                }
            }
        }

        //Add the Questions.
        for (SurveyQuestion surveyQuestion : surveyQuestions) {
            // Questions are inserted for every entry, with no existence check and no test of their
            // survey's state.
            String questionInsSQL = "INSERT INTO SurveyQuestion" +
                    "(SurveyQuestionId, SurveyId, QuestionText, AnswerType, DisplayOrder" +
                    ", TriggerQuestionId, TriggerAnswerId) " +
                    "VALUES(?,?,?,?,?,?,?);";

            Object[] questionInsArgs = new Object[]{
                    surveyQuestion.getSurveyQuestionId(),
                    surveyQuestion.getSurveyId(),
                    surveyQuestion.getQuestionText(),
                    surveyQuestion.getAnswerType(),
                    surveyQuestion.getDisplayOrder(),
                    surveyQuestion.getTriggerQuestionId(),
                    surveyQuestion.getTriggerAnswerId()
            };

            this.myDataBase.execSQL(questionInsSQL, questionInsArgs);
        }

        for (SurveyAnswer surveyAnswer : surveyAnswers) {
            //Only add an answer for a valid survey id.
            if (SurveyExists(surveyAnswer.getSurveyId())) {
                // Answers are kept only for surveys that exist after the first pass, which drops
                // answers of inactive or unknown surveys.
                String answerInsSQL = "INSERT INTO SurveyAnswer" +
                        "(SurveyAnswerId, SurveyId, SurveyQuestionId, AnswerText) " +
                        "VALUES(?,?,?,?);";

                Object[] answerInsArgs = new Object[]{
                        surveyAnswer.getSurveyAnswerId(),
                        surveyAnswer.getSurveyId(),
                        surveyAnswer.getSurveyQuestionId(),
                        surveyAnswer.getAnswerText()
                };

                this.myDataBase.execSQL(answerInsSQL, answerInsArgs);
            }
        }

        // Close the connection.
        closeDatabase();

        // Clearing the caller's lists is part of the contract; an unmodifiable list would throw
        // UnsupportedOperationException here.
        surveys.clear();
        surveyAnswers.clear();
        surveyQuestions.clear();
    }

    /**
     * Returns every stored response; SurveyResponseDate holds seconds since the epoch, set at save
     * time.
     */
    public List<SurveyResponse> GetSurveyResponses() {
        openDatabase();
        List<SurveyResponse> surveyResponseList = new ArrayList<>();
        Cursor cursor = this.myDataBase.rawQuery("SELECT SurveyResponseId, PatientId, SurveyId, SurveyQuestionId, SurveyAnswerId, SurveyAnswerText, SurveyResponseDate FROM SurveyResponse", null);

        while (cursor.moveToNext()) {
            SurveyResponse surveyResponse = new SurveyResponse();
            surveyResponse.setSurveyResponseId(cursor.getString(0));
            surveyResponse.setPatientId(cursor.getString(1));
            surveyResponse.setSurveyId(cursor.getString(2));
            surveyResponse.setSurveyQuestionId(cursor.getString(3));
            surveyResponse.setSurveyAnswerId(cursor.getString(4));
            surveyResponse.setSurveyAnswerText(cursor.getString(5));
            surveyResponse.setSurveyResponseDate(cursor.getInt(6));
            surveyResponseList.add(surveyResponse);
        }
        cursor.close();
        closeDatabase();
        return surveyResponseList;
    }

    /**
     * Stores one response stamped with the current time in seconds and sets its survey's
     * LastCompleted the same way. A null response is ignored; other failures are printed and not
     * passed to the caller.
     */
    public void SaveSurveyResponse(SurveyResponse surveyResponse) {
        if (surveyResponse == null) {
            return;
        }
        try {
            openDatabase();
            String surveyResponseSQL = "INSERT INTO SurveyResponse" +
                    "(SurveyResponseId, PatientId, SurveyId, SurveyQuestionId, SurveyAnswerId, SurveyAnswerText, SurveyResponseDate)" +
                    "VALUES(?,?,?,?,?,?,?);";

            // The response date is taken from the clock at save time rather than from the response
            // object.
            Object[] surveyResponseInsArgs = new Object[]{
                    surveyResponse.getSurveyResponseId(),
                    surveyResponse.getPatientId(),
                    surveyResponse.getSurveyId(),
                    surveyResponse.getSurveyQuestionId(),
                    surveyResponse.getSurveyAnswerId(),
                    surveyResponse.getSurveyAnswerText(),
                    System.currentTimeMillis() / 1000
            };

            this.myDataBase.execSQL(surveyResponseSQL, surveyResponseInsArgs);

            //Record the last time this was completed.
            String surveySetFinishedSQL = "UPDATE Survey SET LastCompleted=? WHERE SurveyId=?";
            // The survey row is matched by SurveyId; an unknown survey leaves no row updated while
            // the response stays stored.
            Object[] finishedArgs = new Object[]{
                    System.currentTimeMillis() / 1000,
                    surveyResponse.getSurveyId()
            };
            this.myDataBase.execSQL(surveySetFinishedSQL, finishedArgs);

            closeDatabase();
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Starts a new active week: stores its start and pass state and resets SummaryShown to 0 so
     * the week's summary can be shown again. The Boolean argument is bound as 1 or 0.
     */
    public void UpdateTwelveWeekProgramActiveWeek(boolean passing, long activeWeekStart) {
        openDatabase();
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET ActiveWeekStart=?, Passing=?, SummaryShown=?",
                new Object[]{activeWeekStart, passing, 0});

        closeDatabase();

    }

    /**
     * Stamps the survey date in seconds and adds one to SurveyCount in the twelve-week history.
     */
    public void UpdateTwelveWeekProgramSurveyCount() {
        openDatabase();
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET LastSurveyDate=?",
                new Object[]{System.currentTimeMillis() / 1000});
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET SurveyCount = SurveyCount + 1");

        closeDatabase();
    }

    /**
     * Batch form of SaveSurveyResponse: each response is inserted with the current time in seconds
     * and updates its survey's LastCompleted. A failure stops the loop and is printed; responses
     * already written stay, and finally closes the connection.
     */
    public void SaveSurveyResponses(SurveyResponse[] surveyResponses) {

        if (surveyResponses == null) {
            // A null array writes nothing and returns at once.
            closeDatabase();
            return;
        }

        try {
            openDatabase();
            // Each response is its own statement with no surrounding transaction.
            for (SurveyResponse surveyResponse : surveyResponses) {
                String surveyResponseSQL = "INSERT INTO SurveyResponse" +
                        "(SurveyResponseId, PatientId, SurveyId, SurveyQuestionId, SurveyAnswerId, SurveyAnswerText, SurveyResponseDate)" +
                        "VALUES(?,?,?,?,?,?,?);";

                Object[] surveyResponseInsArgs = new Object[]{
                        surveyResponse.getSurveyResponseId(),
                        surveyResponse.getPatientId(),
                        surveyResponse.getSurveyId(),
                        surveyResponse.getSurveyQuestionId(),
                        surveyResponse.getSurveyAnswerId(),
                        surveyResponse.getSurveyAnswerText(),
                        System.currentTimeMillis() / 1000
                };

                this.myDataBase.execSQL(surveyResponseSQL, surveyResponseInsArgs);

                //Record the last time this was completed.
                String surveySetFinishedSQL = "UPDATE Survey SET LastCompleted=? WHERE SurveyId=?";
                Object[] finishedArgs = new Object[]{
                        System.currentTimeMillis() / 1000,
                        surveyResponse.getSurveyId()
                };
                this.myDataBase.execSQL(surveySetFinishedSQL, finishedArgs);
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes every stored survey response.
     */
    public void DeleteSurveyResponses() {
        openDatabase();
        String deleteSql = "DELETE FROM SurveyResponse;";
        this.myDataBase.execSQL(deleteSql);
        closeDatabase();
    }

    /**
     * Stores the milestone date in the twelve-week history and adds one to
     * MilestoneMeasurementCount; SaveExerciseSession calls it for the milestone level.
     */
    public void SaveLastMilestoneMeasurementDate(long milestoneMeasurementDate) {
        openDatabase();

        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET LastMilestoneMeasurementDate=?", new Object[]{milestoneMeasurementDate});
        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET MilestoneMeasurementCount = MilestoneMeasurementCount + 1");

        closeDatabase();
    }

    /**
     * Reads the first twelve-week history row; with an empty table no setters run and the object
     * keeps its defaults.
     */
    public TwelveWeekProgramHistory GetTwelveWeekProgramHistory(){
        openDatabase();

        TwelveWeekProgramHistory twelveWeekProgramHistory = new TwelveWeekProgramHistory();

        String query = "SELECT " +
                " ActiveWeekStart, " +
                "BladderDiaryCount, " +
                "ExerciseCount, " +
                "MilestoneMeasurementCount, " +
                " SurveyCount, " +
                "LastBladderDiaryDate, " +
                "LastExerciseDate, " +
                "LastMilestoneMeasurementDate, " +
                " LastSurveyDate, " +
                "Passing, " +
                "Completed, " +
                "Enabled, " +
                "SummaryShown " +
                "FROM TwelveWeekProgramHistory LIMIT 1;";

        Cursor cursor = this.myDataBase.rawQuery(query, null);
        // Flag columns are stored as integers and any value above zero reads as true.
        while(cursor.moveToNext()) {
            twelveWeekProgramHistory.setActiveWeekStart(cursor.getLong(0));
            twelveWeekProgramHistory.setBladderDiaryCount(cursor.getInt(1));
            twelveWeekProgramHistory.setExerciseCount(cursor.getInt(2));
            twelveWeekProgramHistory.setMilestoneMeasurementCount(cursor.getInt(3));
            twelveWeekProgramHistory.setSurveyCount(cursor.getInt(4));
            twelveWeekProgramHistory.setLastBladderDiaryDate(cursor.getLong(5));
            twelveWeekProgramHistory.setLastExerciseDate(cursor.getLong(6));
            twelveWeekProgramHistory.setLastMilestoneMeasurementDate(cursor.getLong(7));
            twelveWeekProgramHistory.setLastSurveyDate(cursor.getLong(8));
            twelveWeekProgramHistory.setPassing(cursor.getInt(9) > 0);
            twelveWeekProgramHistory.setCompleted(cursor.getInt(10) > 0);
            twelveWeekProgramHistory.setEnabled(cursor.getInt(11) > 0);
            twelveWeekProgramHistory.setSummaryShown(cursor.getInt(12) > 0);
        }
        cursor.close();

        closeDatabase();

        return twelveWeekProgramHistory;
    }

    /**
     * Resets the exercise and bladder diary counters and their last dates to 0.
     */
    public void ClearTwelveWeekProgramWeeklyStats(){
        openDatabase();

        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET LastBladderDiaryDate = 0, BladderDiaryCount = 0, ExerciseCount = 0, LastExerciseDate = 0");

        closeDatabase();
    }

    /**
     * Resets the milestone count and its last date to 0.
     */
    public void ClearTwelveWeekProgramFortnightlyStats(){
        openDatabase();

        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET MilestoneMeasurementCount = 0, LastMilestoneMeasurementDate = 0");

        closeDatabase();
    }

    /**
     * Resets the survey count and its last date to 0.
     */
    public void ClearTwelveWeekProgramMonthlyStats(){
        openDatabase();

        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET LastSurveyDate = 0, SurveyCount = 0;");

        closeDatabase();
    }

    /**
     * Turns on the twelve-week program for a login when it is the first start or a newer login
     * than the stored one. When it acts, it stores the login date and enabled flag, enables the
     * program's notifications, schedules the first one and starts the active week as passing.
     */
    public void EnableTwelveWeekProgram(long twelveWeekProgramLoginDate, boolean enabled, long activeWeekStart) {
        // Enable only if no program has been started before, or the login date is newer than the stored one
        if((getConfiguration().getTwelveWeekLoginDate() == 0 && GetTwelveWeekProgramHistory().getActiveWeekStart() == 0) || getConfiguration().getTwelveWeekLoginDate() < twelveWeekProgramLoginDate) {
            // getConfiguration and GetTwelveWeekProgramHistory in the condition each open and
            // close their own connection before this one opens.
            openDatabase();
            this.myDataBase.execSQL("UPDATE Configuration SET TwelveWeekLoginDate=?", new Object[]{twelveWeekProgramLoginDate});
            // Bound as a Boolean and stored as 1 or 0; nothing changes if the history table has no
            // row.
            this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET Enabled = ?", new Object[]{enabled});
            // The notification switch is set on regardless of the enabled argument.
            this.myDataBase.execSQL("UPDATE NotificationSettings SET TwelveWeekProgramEnabled = ?", new Object[]{true});
            closeDatabase();

            //Schedule the first Notification 5-days from the active start.
            long nextNotification = activeWeekStart + TimeUnit.DAYS.toMillis(5);
            // Example: an active week starting at 1,000,000,000 ms gives a first notification at
            // 1,432,000,000 ms, since five days are 432,000,000 ms. The same time is scheduled and
            // stored, so GetNextTwelveWeekProgramNotification matches the schedule.
            NotificationHelper.scheduleTwelveWeekProgramNotification(context, nextNotification);
            SetNextTwelveWeekProgramNotification(nextNotification);

            // Marks the week as passing and resets SummaryShown through
            // UpdateTwelveWeekProgramActiveWeek.
            UpdateTwelveWeekProgramActiveWeek(true, activeWeekStart);
        }
    }

    /**
     * Sets the Completed flag, which GetTwelveWeekProgramHistory reads back as true.
     */
    public void SetTwelveWeekProgramComplete(){
        openDatabase();

        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET Completed = 1;");

        closeDatabase();
    }

    /**
     * Sets SummaryShown, which UpdateTwelveWeekProgramActiveWeek resets to 0 at each new week.
     */
    public void SetTwelveWeekProgramSummaryShown(){
        openDatabase();

        this.myDataBase.execSQL("UPDATE TwelveWeekProgramHistory SET SummaryShown = 1;");

        closeDatabase();
    }

    /**
     * Returns the stored result for a level; with no match no setters run and the object keeps its
     * defaults, and with several matches the last row read wins.
     */
    public SessionResult GetSessionResultByProgramLevelId(String exerciseProgramLevelID) {
        openDatabase();

        String sql = "SELECT ExerciseProgramID, ExerciseProgramLevelID, PassingSessionCount " +
                "FROM SessionResult WHERE ExerciseProgramLevelID=?";
        Cursor cursor = this.myDataBase.rawQuery(sql, new String[]{exerciseProgramLevelID});

        SessionResult sessionResult = new SessionResult();

        while (cursor.moveToNext()) {
            sessionResult.setExerciseProgramID(cursor.getString(0));
            sessionResult.setExerciseProgramLevelID(cursor.getString(1));
            sessionResult.setPassingSessionCount(cursor.getInt(2));
        }

        cursor.close();

        closeDatabase();

        return sessionResult;
    }

    /**
     * Same lookup keyed by program ID, which SaveSessionResult uses to find the one result kept
     * per program.
     */
    public SessionResult GetSessionResultByProgramId(String exerciseProgramID) {
        openDatabase();

        String sql = "SELECT ExerciseProgramID, ExerciseProgramLevelID, PassingSessionCount " +
                "FROM SessionResult WHERE ExerciseProgramID=?";
        Cursor cursor = this.myDataBase.rawQuery(sql, new String[]{exerciseProgramID});

        SessionResult sessionResult = new SessionResult();

        while (cursor.moveToNext()) {
            sessionResult.setExerciseProgramID(cursor.getString(0));
            sessionResult.setExerciseProgramLevelID(cursor.getString(1));
            sessionResult.setPassingSessionCount(cursor.getInt(2));
        }

        cursor.close();

        closeDatabase();

        return sessionResult;
    }

    /**
     * Records that a tip was shown; a null ID is ignored. INSERT OR REPLACE replaces a row that
     * would clash with a uniqueness rule instead of failing.
     */
    public void MarkUserTipAsShown(String id){
        if(id != null) {
            openDatabase();

            String sql = "INSERT OR REPLACE INTO UserTip (Id) VALUES (?); ";
            this.myDataBase.execSQL(sql, new String[]{id});

            closeDatabase();
        }
    }

    /**
     * True once the ID is stored in UserTip; a null ID gives false without opening the database.
     */
    public Boolean HasUserTipBeenShown(String id){
        Boolean hasBeenShown = false;

        if(id != null) {
            openDatabase();

            String sql = "SELECT COUNT(*) FROM UserTip WHERE Id = ?";
            Integer count = 0;
            Cursor cursor = this.myDataBase.rawQuery(sql, new String[]{id});

            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            closeDatabase();

            if (count >= 1) {
                hasBeenShown = true;
            }
        }

        return hasBeenShown;
    }

    /**
     * Keeps one passing-session count per program, tied to the level it was earned at. With no
     * stored row the new result is inserted as it is; at the same level the new count is stored;
     * at a different level the level is replaced and the count restarts.
     */
    public void SaveSessionResult(SessionResult sessionResult) {
        SessionResult existingSessionResult = GetSessionResultByProgramId(sessionResult.getExerciseProgramID());

        // GetSessionResultByProgramId returns an empty object rather than null when nothing
        // matches, so the null program ID test is what detects a missing row.
        if (existingSessionResult == null
                || existingSessionResult.getExerciseProgramID() == null
                || !existingSessionResult.getExerciseProgramID().equals(sessionResult.getExerciseProgramID())) { // We don't have an existing sessionResult
            openDatabase();

            String sql = "INSERT INTO SessionResult" +
                    "(ExerciseProgramID, ExerciseProgramLevelID, PassingSessionCount) " +
                    "VALUES (?, ?, ?)";

            Object[] args = new Object[]{
                    sessionResult.getExerciseProgramID(),
                    sessionResult.getExerciseProgramLevelID(),
                    sessionResult.getPassingSessionCount()
            };

            this.myDataBase.execSQL(sql, args);
            closeDatabase();
        } else { // We have an existing sessionResult
            // Example with stored (P, L1, 2): a new (P, L1, 3) stores 3 and a new (P, L1, 4)
            // stores 1; a new (P, L2, 3) switches to L2 with count 1, while (P, L2, 1) switches
            // with count 0.
            boolean monotonic = true;
            int passingSessionCount;
            if (existingSessionResult.getExerciseProgramLevelID() == null
                    || !existingSessionResult.getExerciseProgramLevelID().equals(sessionResult.getExerciseProgramLevelID())) { //ProgramLevels don't match, not monotonic
                monotonic = false;
            }

            if (monotonic) { //Monotonic -> update the passingSessionCount
                if (sessionResult.getPassingSessionCount() <= 3) { //Counts up to 3 are kept, anything higher is reset to 1.
                    passingSessionCount = sessionResult.getPassingSessionCount();
                } else {
                    passingSessionCount = 1;
                }

                openDatabase();

                String sql = "UPDATE SessionResult SET PassingSessionCount = ? " +
                        "WHERE ExerciseProgramID = ?";

                Object[] args = new Object[]{
                        passingSessionCount,
                        sessionResult.getExerciseProgramID()
                };
                this.myDataBase.execSQL(sql, args);
                closeDatabase();
            } else { //Non monotonic -> Hard Reset
                // At a new level the count becomes 1 only when the new count exceeds the stored
                // one, otherwise 0.
                if (sessionResult.getPassingSessionCount() > existingSessionResult.getPassingSessionCount()) {
                    passingSessionCount = 1;
                } else {
                    passingSessionCount = 0;
                }

                openDatabase();

                String sql = "UPDATE SessionResult SET ExerciseProgramLevelID = ?, PassingSessionCount = ? " +
                        "WHERE ExerciseProgramID = ?";

                Object[] args = new Object[]{
                        sessionResult.getExerciseProgramLevelID(),
                        passingSessionCount,
                        sessionResult.getExerciseProgramID()
                };
                this.myDataBase.execSQL(sql, args);
                closeDatabase();
            }
        }
    }

    /**
     * Inserts each question with its answers only when its ID is not stored yet; existing
     * questions and their answers stay unchanged, and all work runs on one open connection.
     */
    public void SaveProfileQuestions(List<ProfileQuestion> profileQuestions) {
        openDatabase();

        for (ProfileQuestion profileQuestion : profileQuestions) {
            String sql = "SELECT COUNT(*) FROM ProfileQuestion WHERE ProfileQuestionId=?";
            Cursor cursor = this.myDataBase.rawQuery(sql, new String[]{
                    profileQuestion.getProfileQuestionID()}
            );

            Integer rowCount = 0;

            while (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();

            if (rowCount == 0) {
                String surveyInsSQL = "INSERT INTO ProfileQuestion" +
                        "(ProfileQuestionId, ProfileQuestionText, DisplayOrder) " +
                        "VALUES(?,?,?);";

                Object[] surveyInsArgs = new Object[]{
                        profileQuestion.getProfileQuestionID(),
                        profileQuestion.getProfileQuestionText(),
                        profileQuestion.getDisplayOrder()
                };

                this.myDataBase.execSQL(surveyInsSQL, surveyInsArgs);

                // Answers are written only alongside a newly inserted question.
                for (ProfileQuestionAnswer profileQuestionAnswer : profileQuestion.getProfileQuestionAnswers()) {
                    String profileQuestionAnswerInsSQL = "INSERT INTO ProfileQuestionAnswer" +
                            "(ProfileQuestionAnswerID, ProfileQuestionID, ProfileAnswerText, DisplayOrder) " +
                            "VALUES(?,?,?,?);";

                    Object[] profileQuestionAnswerInsArgs = new Object[]{
                            profileQuestionAnswer.getProfileQuestionAnswerID(),
                            profileQuestionAnswer.getProfileQuestionID(),
                            profileQuestionAnswer.getProfileAnswerText(),
                            profileQuestionAnswer.getDisplayOrder()
                    };

                    this.myDataBase.execSQL(profileQuestionAnswerInsSQL, profileQuestionAnswerInsArgs);
                }
            }
        }

        closeDatabase();
    }

    /**
     * Returns only questions with no stored response, each with its answer options, so answered
     * questions drop out of the list.
     */
    public List<ProfileQuestion> GetProfileQuestions() {
        openDatabase();

        String sql = "SELECT ProfileQuestionId, ProfileQuestionText, DisplayOrder " +
                "FROM ProfileQuestion " +
                " WHERE ProfileQuestionID NOT IN (" +
                "SELECT ProfileQuestionID FROM ProfileQuestionResponse) ";
        Cursor cursor = this.myDataBase.rawQuery(sql, null);

        List<ProfileQuestion> profileQuestions = new ArrayList<>();

        while (cursor.moveToNext()) {
            ProfileQuestion nextProfileQuestion = new ProfileQuestion();

            nextProfileQuestion.setProfileQuestionID(cursor.getString(0));
            nextProfileQuestion.setProfileQuestionText(cursor.getString(1));
            nextProfileQuestion.setDisplayOrder(cursor.getInt(2));

            nextProfileQuestion.setProfileQuestionAnswers(GetProfileQuestionAnswers(nextProfileQuestion.getProfileQuestionID()));

            profileQuestions.add(nextProfileQuestion);
        }

        cursor.close();

        closeDatabase();

        return profileQuestions;
    }

    /**
     * Runs on the connection GetProfileQuestions opened and returns the answer options for one
     * question.
     */
    private List<ProfileQuestionAnswer> GetProfileQuestionAnswers(String profileQuestionID) {
        List<ProfileQuestionAnswer> profileQuestionAnswers = new ArrayList<>();

        String[] profileQuestionIDSqlArgs = {profileQuestionID};
        Cursor cursor = this.myDataBase.rawQuery("SELECT ProfileQuestionAnswerID, ProfileQuestionID, ProfileAnswerText, " +
                "DisplayOrder FROM ProfileQuestionAnswer WHERE ProfileQuestionId = ?", profileQuestionIDSqlArgs);

        while (cursor.moveToNext()) {
            ProfileQuestionAnswer nextProfileQuestionAnswer = new ProfileQuestionAnswer();
            nextProfileQuestionAnswer.setProfileQuestionAnswerID(cursor.getString(0));
            nextProfileQuestionAnswer.setProfileQuestionID(cursor.getString(1));
            nextProfileQuestionAnswer.setProfileAnswerText(cursor.getString(2));
            nextProfileQuestionAnswer.setDisplayOrder(cursor.getInt(3));

            profileQuestionAnswers.add(nextProfileQuestionAnswer);
        }
        cursor.close();

        return profileQuestionAnswers;
    }

    /**
     * Clears all three profile tables, questions and answer options as well as responses, so
     * SaveProfileQuestions can insert the full set again.
     */
    public void DeleteProfileQuestionResponses() {
        openDatabase();
        String deleteProfileQuestionSql = "DELETE FROM ProfileQuestion";
        this.myDataBase.execSQL(deleteProfileQuestionSql);
        String deleteProfileQuestionAnswerSql = "DELETE FROM ProfileQuestionAnswer";
        this.myDataBase.execSQL(deleteProfileQuestionAnswerSql);
        String deleteProfileQuestionResponseSql = "DELETE FROM ProfileQuestionResponse";
        this.myDataBase.execSQL(deleteProfileQuestionResponseSql);
        closeDatabase();
    }

    /**
     * Returns every stored profile response; the response date is kept as a string.
     */
    public List<ProfileQuestionResponse> GetProfileQuestionResponses() {
        openDatabase();

        String sql = "SELECT ProfileQuestionResponseID, ProfileQuestionID, " +
                " ProfileQuestionAnswerID, PatientId, ProfileQuestionResponseText, " +
                " ProfileQuestionResponseDate " +
                "FROM ProfileQuestionResponse";
        Cursor cursor = this.myDataBase.rawQuery(sql, null);

        List<ProfileQuestionResponse> profileQuestionResponses = new ArrayList<>();

        while (cursor.moveToNext()) {
            ProfileQuestionResponse profileQuestionResponse = new ProfileQuestionResponse();

            profileQuestionResponse.setProfileQuestionResponseID(cursor.getString(0));
            profileQuestionResponse.setProfileQuestionID(cursor.getString(1));
            profileQuestionResponse.setProfileQuestionAnswerID(cursor.getString(2));
            profileQuestionResponse.setPatientId(cursor.getString(3));
            profileQuestionResponse.setProfileQuestionResponseText(cursor.getString(4));
            profileQuestionResponse.setProfileQuestionResponseDate(cursor.getString(5));

            profileQuestionResponses.add(profileQuestionResponse);
        }

        cursor.close();

        closeDatabase();

        return profileQuestionResponses;
    }

    /**
     * Inserts each response as given, without checking for an existing one, on one open
     * connection.
     */
    public void SaveProfileQuestionResponses(List<ProfileQuestionResponse> profileQuestionResponses) {
        openDatabase();

        for (ProfileQuestionResponse profileQuestionResponse : profileQuestionResponses) {
            String profileQuestionResponseInsSQL = "INSERT INTO ProfileQuestionResponse" +
                    "(ProfileQuestionResponseID, ProfileQuestionID, ProfileQuestionAnswerID, " +
                    " PatientId, ProfileQuestionResponseText, ProfileQuestionResponseDate) " +
                    "VALUES(?,?,?,?,?,?);";

            Object[] profileQuestionResponseInsArgs = new Object[]{
                    profileQuestionResponse.getProfileQuestionResponseID(),
                    profileQuestionResponse.getProfileQuestionID(),
                    profileQuestionResponse.getProfileQuestionAnswerID(),
                    profileQuestionResponse.getPatientId(),
                    profileQuestionResponse.getProfileQuestionResponseText(),
                    profileQuestionResponse.getProfileQuestionResponseDate()
            };

            this.myDataBase.execSQL(profileQuestionResponseInsSQL, profileQuestionResponseInsArgs);
        }

        closeDatabase();
    }
}
