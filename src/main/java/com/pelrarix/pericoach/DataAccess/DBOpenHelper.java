/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when the file has no stored version and onUpgrade when the stored version is
 * below databaseVersion. onCreate builds every table at its current layout and seeds the
 * configuration, calibration, notification, exercise program and twelve-week rows. Before that, it
 * probes sqlite_master, and if a Configuration table already exists it hands the file to onUpgrade
 * from version 0 instead. onUpgrade is one switch whose cases fall through, so entering at the
 * stored version applies that step and each later one in order until the break at the end of the
 * last case. The helper wraps both calls in a database transaction, but the SharedPreferences flag
 * written by one upgrade step through the stored Context is not part of it.
 */
package com.pelrarix.pericoach.DataAccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;

/**
 * Opening is lazy: the inherited getReadableDatabase or getWritableDatabase opens the file on
 * first use, compares its stored version with databaseVersion, and runs onCreate or onUpgrade
 * before handing the database back.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Kept only so the version-7 upgrade step can reach the default SharedPreferences; nothing
     * else in this class reads it.
     */
    private Context context;
    /**
     * File name under the app's database directory; changing it would make the helper build a
     * fresh database in a new file rather than migrate the existing one.
     */
    private static final String databaseName = "PeriCoach.db";
    /**
     * Compared with the version stored in the file, and stamped into it once onCreate or onUpgrade
     * returns. Raising this number needs a matching case in onUpgrade, because an old version with
     * no case of its own falls to the default branch, changes nothing, and is still stamped with
     * the new number.
     */
    private static final int databaseVersion = 15;

    /**
     * Passing null as the cursor factory makes queries use the platform's default cursors; the
     * constructor neither opens nor creates the file, so no schema work happens until a database
     * is first requested.
     */
    public DBOpenHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    // Initialise the database schema and default data
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Analytica", "Initialising database...");

        // If a Configuration table already exists, the database predates DBOpenHelper,
        //  so run every upgrade step to bring it to the current version instead
        Cursor cursor = db.rawQuery("SELECT tbl_name FROM sqlite_master WHERE tbl_name='Configuration';",null);
        // moveToNext succeeds only when sqlite_master returned a row, which means a table called
        // Configuration exists even though the file reports no version; the cursor is closed on
        // both branches before any schema statement runs.
        if(cursor.moveToNext() && cursor.getCount() > 0) {
            Log.i("Analytica", "Upgrading a pre-DBOpenHelper database...");
            cursor.close();
            // Starting the switch at case 0 replays all fifteen steps, 0 through 14, against the
            // existing tables. The early return skips every CREATE and seed INSERT below, so such
            // a file gains only the rows that individual upgrade cases insert. On either path the
            // helper stamps the file with version 15 when onCreate returns.
            onUpgrade(db, 0, databaseVersion);
            return;
        }
        else
            cursor.close();

        // The single seed row inserted after the indexes fills all 22 columns by position.
        // ConfigurationID gets 1, and PatientID through LastSessionDate get NULL. LastMessageDate,
        // LastBladderDiaryDate, LastSurveyDate and SurveyReminderDate get the current time.
        // LastTutorialStep, LastProgramID and LastProgramLevelID get '', LastSyncDate and
        // DeviceAddress get NULL, and LastPfStrengthDate, SurveyReminderCount and
        // TwelveWeekLoginDate get 0. Adding or reordering a column here means editing that
        // positional INSERT too.
        db.execSQL("CREATE TABLE IF NOT EXISTS  Configuration  (ConfigurationID TEXT collate nocase, " +
                "PatientID TEXT collate nocase, " +
                "Username TEXT collate nocase, " +
                "SecurityToken TEXT collate nocase, " +
                "SecurityTokenDate TEXT collate nocase, " +
                "FirstName TEXT collate nocase, " +
                "LastName TEXT collate nocase, " +
                "ScoreMode NUMERIC, " +
                "Passcode TEXT collate nocase, " +
                "LastSessionDate NUMERIC, " +
                "LastMessageDate NUMERIC, " +
                "LastTutorialStep TEXT collate nocase, " +
                "LastSyncDate TEXT collate nocase, " +
                "LastProgramID TEXT collate nocase, " +
                "LastProgramLevelID TEXT collate nocase, " +
                "DeviceAddress TEXT collate nocase, " +

                "LastBladderDiaryDate NUMERIC, " +
                "LastPfStrengthDate NUMERIC, " +
                "LastSurveyDate NUMERIC, " +
                "SurveyReminderDate NUMERIC, " +
                "SurveyReminderCount NUMERIC, " +
                "TwelveWeekLoginDate NUMERIC );");

        // This is a 2 record table, one row per Orientation (0 and 1)
        db.execSQL("CREATE TABLE IF NOT EXISTS  CalibrationData  (Orientation NUMERIC, " +
                "ContractedCalibrationSensor0 NUMERIC, " +
                "ContractedCalibrationSensor1 NUMERIC, " +
                "ContractedCalibrationSensor2 NUMERIC, " +
                "RelaxedCalibrationSensor0 NUMERIC, " +
                "RelaxedCalibrationSensor1 NUMERIC, " +
                "RelaxedCalibrationSensor2 NUMERIC, " +
                "VoltageCalibrationSensor0 NUMERIC, " +
                "VoltageCalibrationSensor1 NUMERIC, " +
                "VoltageCalibrationSensor2 NUMERIC, " +
                "ContractedCalibrationDate NUMERIC, " +
                "ContractedCalibrationDateOffset NUMERIC, " +
                "VoltageCalibrationDate NUMERIC, " +
                "VoltageCalibrationDateOffset NUMERIC, " +
                "SensorWeighting0 NUMERIC, " +
                "SensorWeighting1 NUMERIC, " +
                "SensorWeighting2 NUMERIC);");

        // One settings row is seeded later with 14 positional values, so the column order here
        // must match that INSERT. Upgraded files build this table in case 2 and append columns in
        // cases 9, 11 and 14, ending with the same names but in a different order. Only statements
        // that name their columns therefore behave alike on both paths.
        db.execSQL("CREATE TABLE IF NOT EXISTS  NotificationSettings  (Enabled NUMERIC, " +
                "Frequency NUMERIC, " +
                "BladderDiaryEnabled NUMERIC, " +
                "BladderDiaryFrequency NUMERIC, " +
                "QuietHours NUMERIC, " +
                "QuietFromHour NUMERIC, " +
                "QuietFromMinute NUMERIC, " +
                "QuietToHour NUMERIC, " +
                "QuietToMinute NUMERIC, " +
                "NextNotificationTime NUMERIC, " +
                "NextBladderDiaryNotificationTime NUMERIC, " +
                "TwelveWeekProgramEnabled NUMERIC default(0) , " +
                "NextTwelveWeekProgramNotificationTime NUMERIC , " +
                "UserTipsEnabled NUMERIC);");

        // A single column of session timestamps; neither path seeds any rows into it.
        db.execSQL("CREATE TABLE IF NOT EXISTS  RecentSessionHistory  (SessionDate NUMERIC);");

        // The seed gives Mode 0 to the four graded programs, 1 to Quick Flex and 2 to Milestone
        // Measurement. ExerciseProgramID is the value that ExerciseProgramLevel rows carry to name
        // their parent.
        db.execSQL("CREATE TABLE IF NOT EXISTS  ExerciseProgram  (ExerciseProgramID TEXT collate nocase, " +
                "Name TEXT collate nocase, " +
                "Mode NUMERIC, " +  // 0 == Normal, 1 == Quickflex, 2 == Milestone Measurement
                "DisplayOrder NUMERIC, " +
                "LastUpdated TEXT collate nocase, " +
                "ClinicianName TEXT collate nocase, " + // This will be null when not custom programs
                "IsCustom NUMERIC);"); // Indicator that this program is a custom program

        // Each level row carries its parent's ExerciseProgramID, and in the seed Rank numbers the
        // levels 1 to 3 within a program, with 0 for the single milestone level. In the seeded
        // TimingData each token is a letter followed by milliseconds, and the level descriptions
        // match r to the relax period and c to the squeeze. For example, 'r9000,c3000' is a
        // 9-second rest followed by a 3-second squeeze.
        db.execSQL("CREATE TABLE IF NOT EXISTS  ExerciseProgramLevel  (ExerciseProgramLevelID TEXT collate nocase, " +
                "ExerciseProgramID TEXT collate nocase, " +
                "Name TEXT collate nocase, " +
                "Rank TEXT collate nocase, " +
                "TimingData TEXT collate nocase, " + //Timing data including desired contraction values, for example: r9000,c3000,r9000,c3000 ....
                "IsRandom NUMERIC, " +
                "TotalScore NUMERIC, " +
                "ExerciseCount NUMERIC, " +
                "Description TEXT collate nocase);");

        // Each session keeps its own copy of the calibration values, sensor weightings, device
        // details and sensor statistics. Later changes to CalibrationData therefore do not touch
        // stored sessions. The three ContractedCalibrationBase columns exist here but not in
        // ExerciseSessionLocal.
        db.execSQL("CREATE TABLE IF NOT EXISTS  ExerciseSession  (ExerciseSessionID TEXT collate nocase, " +
                "ExerciseProgramLevelID TEXT collate nocase, " +
                "RelaxedCalibrationSensor0 NUMERIC, " +
                "RelaxedCalibrationSensor1 NUMERIC, " +
                "RelaxedCalibrationSensor2 NUMERIC, " +
                "ContractedCalibrationSensor0 NUMERIC, " +
                "ContractedCalibrationSensor1 NUMERIC, " +
                "ContractedCalibrationSensor2 NUMERIC, " +
                "ContractedCalibrationBaseSensor0 NUMERIC, " +
                "ContractedCalibrationBaseSensor1 NUMERIC, " +
                "ContractedCalibrationBaseSensor2 NUMERIC, " +
                "ContractedCalibrationDate NUMERIC, " +
                "ContractedCalibrationDateOffset NUMERIC, " +
                "VoltageCalibrationSensor0 NUMERIC, " +
                "VoltageCalibrationSensor1 NUMERIC, " +
                "VoltageCalibrationSensor2 NUMERIC, " +
                "VoltageCalibrationDate NUMERIC, " +
                "VoltageCalibrationDateOffset NUMERIC, " +
                "SensorWeighting0 NUMERIC, " +
                "SensorWeighting1 NUMERIC, " +
                "SensorWeighting2 NUMERIC, " +
                "StartTime NUMERIC, " +
                "EndTime NUMERIC, " +
                "TimeOffset NUMERIC, " + //The user's time offset to GMT
                "PeakStrength NUMERIC, " +
                "ContractionValue NUMERIC, " +
                "RelaxationValue NUMERIC, " +
                "ScoreMode NUMERIC, " +
                "SyncDate TEXT collate nocase, " +
                "PerformanceAverage TEXT collate nocase, " +
                "SessionDetails TEXT collate nocase, " +
                "DeviceSerialNo TEXT collate nocase, " +
                "DeviceModel TEXT collate nocase, " +
                "DeviceFirmware TEXT collate nocase, " +
                "Orientation NUMERIC, " +
                "FailedRelaxes NUMERIC, " +
                "SensorActive0 NUMERIC, " +
                "SensorActive1 NUMERIC, " +
                "SensorActive2 NUMERIC, " +
                "SensorFailedGreaterThan100 NUMERIC, " +
                "SensorFailedLessThan100 NUMERIC, " +
                "Sensor0MinValue NUMERIC, " +
                "Sensor0MaxValue NUMERIC, " +
                "Sensor1MinValue NUMERIC, " +
                "Sensor1MaxValue NUMERIC, " +
                "Sensor2MinValue NUMERIC, " +
                "Sensor2MaxValue NUMERIC);");

        // Rows link to ExerciseSession through ExerciseSessionID, each with a Sequence number. On
        // upgraded files, EffScore and EffRating arrive only through case 12.
        db.execSQL("CREATE TABLE IF NOT EXISTS  SessionSummary  (SessionSummaryID TEXT collate nocase, " +
                "ExerciseSessionID TEXT collate nocase, " +
                "Sequence NUMERIC, " +
                "Score NUMERIC, " +
                "EffScore NUMERIC, " +
                "EffRating NUMERIC);");


        // Same columns as ExerciseSession except for the three ContractedCalibrationBaseSensor
        // columns. The upgrade path reaches the same set by creating this table in case 5 and
        // adding the sensor statistics in case 10.
        db.execSQL("CREATE TABLE IF NOT EXISTS  ExerciseSessionLocal  (ExerciseSessionID TEXT collate nocase, " +
                "ExerciseProgramLevelID TEXT collate nocase, " +
                "RelaxedCalibrationSensor0 NUMERIC, " +
                "RelaxedCalibrationSensor1 NUMERIC, " +
                "RelaxedCalibrationSensor2 NUMERIC, " +
                "ContractedCalibrationSensor0 NUMERIC, " +
                "ContractedCalibrationSensor1 NUMERIC, " +
                "ContractedCalibrationSensor2 NUMERIC, " +
                "ContractedCalibrationDate NUMERIC, " +
                "ContractedCalibrationDateOffset NUMERIC, " +
                "VoltageCalibrationSensor0 NUMERIC, " +
                "VoltageCalibrationSensor1 NUMERIC, " +
                "VoltageCalibrationSensor2 NUMERIC, " +
                "VoltageCalibrationDate NUMERIC, " +
                "VoltageCalibrationDateOffset NUMERIC, " +
                "SensorWeighting0 NUMERIC, " +
                "SensorWeighting1 NUMERIC, " +
                "SensorWeighting2 NUMERIC, " +
                "StartTime NUMERIC, " +
                "EndTime NUMERIC, " +
                "TimeOffset NUMERIC, " + //The user's time offset to GMT
                "PeakStrength NUMERIC, " +
                "ContractionValue NUMERIC, " +
                "RelaxationValue NUMERIC, " +
                "ScoreMode NUMERIC, " +
                "SyncDate TEXT collate nocase, " +
                "PerformanceAverage TEXT collate nocase, " +
                "SessionDetails TEXT collate nocase, " +
                "DeviceSerialNo TEXT collate nocase, " +
                "DeviceModel TEXT collate nocase, " +
                "DeviceFirmware TEXT collate nocase, " +
                "Orientation NUMERIC, " +
                "FailedRelaxes NUMERIC, " +
                "SensorActive0 NUMERIC, " +
                "SensorActive1 NUMERIC, " +
                "SensorActive2 NUMERIC, " +
                "SensorFailedGreaterThan100 NUMERIC, " +
                "SensorFailedLessThan100 NUMERIC, " +
                "Sensor0MinValue NUMERIC, " +
                "Sensor0MaxValue NUMERIC, " +
                "Sensor1MinValue NUMERIC, " +
                "Sensor1MaxValue NUMERIC, " +
                "Sensor2MinValue NUMERIC, " +
                "Sensor2MaxValue NUMERIC);");

        // Mirrors SessionSummary column for column. Upgraded files get it in case 5 without the
        // two Eff columns and add them in case 12.
        db.execSQL("CREATE TABLE IF NOT EXISTS  SessionSummaryLocal  (SessionSummaryID TEXT collate nocase, " +
                "ExerciseSessionID TEXT collate nocase, " +
                "Sequence NUMERIC, " +
                "Score NUMERIC, " +
                "EffScore NUMERIC, " +
                "EffRating NUMERIC);");

        // One row per diary entry. On upgraded files, LevelOfActivity and OtherSessions arrive
        // only through case 11, which appends them to the table that case 9 creates.
        db.execSQL("CREATE TABLE IF NOT EXISTS  BladderDiary  (BladderDiaryID TEXT collate nocase, " +
                "PatientID TEXT collate nocase, " +
                "TimeStamp NUMERIC, " +
                "Voids NUMERIC, " +
                "Leaks NUMERIC, " +
                "PfStrengthID NUMERIC, " +
                "Menstruating NUMERIC, " +
                "LevelOfActivity TEXT collate nocase, " +
                "OtherSessions NUMERIC);");

        // The three report tables store TimeStamp as TEXT, whereas BladderDiary and its item
        // tables store it as NUMERIC.
        db.execSQL("CREATE TABLE IF NOT EXISTS  BladderDiaryReport  (TimeStamp TEXT, " +
                "Voids NUMERIC, " +
                "Leaks NUMERIC);");

        // One column per drink kind, seven in all, sharing a single TimeStamp per row.
        db.execSQL("CREATE TABLE IF NOT EXISTS  FluidIntakeReport  (TimeStamp TEXT, " +
                "Water NUMERIC, " +
                "Coffee NUMERIC, " +
                "Alcohol NUMERIC, " +
                "SoftDrink NUMERIC, " +
                "SportsDrink NUMERIC, " +
                "Juice NUMERIC, " +
                "Others NUMERIC);");

        // One column per pad size, seven in all, sharing a single TimeStamp per row.
        db.execSQL("CREATE TABLE IF NOT EXISTS  PadsReport  (TimeStamp TEXT, " +
                "Liner NUMERIC, " +
                "UltraThin NUMERIC, " +
                "Normal NUMERIC, " +
                "Plus NUMERIC, " +
                "Super NUMERIC, " +
                "Maxi NUMERIC, " +
                "OverNight NUMERIC);");

        // Leaks, FluidIntake and Pads share one shape: the BladderDiaryID, PatientID and TimeStamp
        // of the diary entry, plus one id and value pair. That gives one row per item recorded.
        db.execSQL("CREATE TABLE IF NOT EXISTS  Leaks  (BladderDiaryID TEXT collate nocase, " +
                "PatientID TEXT collate nocase, " +
                "TimeStamp NUMERIC, " +
                "LeakID NUMERIC, " +
                "LeakValue NUMERIC);");

        db.execSQL("CREATE TABLE IF NOT EXISTS  FluidIntake  (BladderDiaryID TEXT collate nocase, " +
                "PatientID TEXT collate nocase, " +
                "TimeStamp NUMERIC, " +
                "FluidID NUMERIC, " +
                "FluidValue NUMERIC);");

        db.execSQL("CREATE TABLE IF NOT EXISTS  Pads  (BladderDiaryID TEXT collate nocase, " +
                "PatientID TEXT collate nocase, " +
                "TimeStamp NUMERIC, " +
                "PadID NUMERIC, " +
                "PadValue NUMERIC);");

        // Single-column lists of fluid and pad ids; neither path seeds them, so both start empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS  FluidIntakeLocal  (FluidID NUMERIC);");
        db.execSQL("CREATE TABLE IF NOT EXISTS  PadsLocal  (PadID NUMERIC);");

        // Upgraded files first get a different Survey layout in case 8, which case 10 drops and
        // replaces with exactly this one.
        db.execSQL("CREATE TABLE IF NOT EXISTS  Survey  (SurveyId TEXT, " +
                "Title TEXT, " +
                "Description TEXT, " +
                "IsActive NUMERIC, " +
                "LastCompleted NUMERIC);");

        // Questions name their survey by SurveyId; TriggerQuestionId and TriggerAnswerId name
        // another question and answer by their ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS  SurveyQuestion  (SurveyQuestionId TEXT, " +
                "SurveyId TEXT, " +
                "QuestionText TEXT, " +
                "AnswerType INT, " +
                "DisplayOrder INT, " +
                "TriggerQuestionId TEXT, " +
                "TriggerAnswerId TEXT);");

        // Answers carry both their SurveyId and SurveyQuestionId, so they can be selected by
        // either.
        db.execSQL("CREATE TABLE IF NOT EXISTS  SurveyAnswer  (SurveyAnswerId TEXT, " +
                "SurveyId TEXT, " +
                "SurveyQuestionId TEXT, " +
                "AnswerText TEXT);");

        // One row per answer given, tying a patient to a survey, question and answer, with
        // optional free text and a response date.
        db.execSQL("CREATE TABLE IF NOT EXISTS  SurveyResponse  (SurveyResponseId TEXT, " +
                "PatientId TEXT, " +
                "SurveyId TEXT, " +
                "SurveyQuestionId INT, " +
                "SurveyAnswerId INT, " +
                "SurveyAnswerText TEXT, " +
                "SurveyResponseDate NUMERIC);");

        // Column defaults apply only when an INSERT omits a column. The seed row below lists all
        // 13 values, so it does not rely on these defaults.
        db.execSQL("CREATE TABLE IF NOT EXISTS  TwelveWeekProgramHistory  (ActiveWeekStart NUMERIC, " +
                "BladderDiaryCount NUMERIC , " +
                "ExerciseCount NUMERIC, " +
                "MilestoneMeasurementCount NUMERIC, " +
                "SurveyCount NUMERIC, " +

                "LastBladderDiaryDate NUMERIC, " +
                "LastExerciseDate NUMERIC, " +
                "LastMilestoneMeasurementDate NUMERIC, " +
                "LastSurveyDate NUMERIC, " +

                "Passing NUMERIC default(1), " +
                "Completed NUMERIC default(0), " +
                "Enabled NUMERIC default(0), " +
                "SummaryShown NUMERIC default(0));");

        // Three score columns with no key; neither path seeds a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS  MilestoneMeasurementSummaryLocal  (MaxForceScore NUMERIC, " +
                "EnduranceScore NUMERIC, " +
                "ReactionScore NUMERIC);");

        // Pairs a program and level id with a count of passing sessions; upgraded files get it in
        // case 13 and it starts empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS  SessionResult  (ExerciseProgramID TEXT collate nocase, " +
                "ExerciseProgramLevelID TEXT collate nocase, " +
                "PassingSessionCount NUMERIC);");

        // Patient Profile data
        db.execSQL("CREATE TABLE IF NOT EXISTS  ProfileQuestion  (ProfileQuestionId TEXT collate nocase, " +
                "ProfileQuestionText TEXT collate nocase, " +
                "DisplayOrder NUMERIC);");

        // Answer choices point to their question by ProfileQuestionID and carry their own
        // DisplayOrder.
        db.execSQL("CREATE TABLE IF NOT EXISTS  ProfileQuestionAnswer  (ProfileQuestionAnswerID TEXT collate nocase, " +
                "ProfileQuestionID TEXT collate nocase, " +
                "ProfileAnswerText TEXT collate nocase, " +
                "DisplayOrder NUMERIC);");

        // Each response ties a patient to a question and a chosen answer or free text; the
        // response date is stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS  ProfileQuestionResponse  (ProfileQuestionResponseID TEXT collate nocase, " +
                "ProfileQuestionID TEXT collate nocase, " +
                "ProfileQuestionAnswerID TEXT collate nocase, " +
                "PatientId TEXT collate nocase, " +
                "ProfileQuestionResponseText TEXT collate nocase, " +
                "ProfileQuestionResponseDate TEXT collate nocase);");

        // Patient Technique History
        db.execSQL("CREATE TABLE IF NOT EXISTS  TechniqueHistory ( ExerciseProgramLevelID TEXT collate nocase, " +
                "ExerciseSessionID TEXT collate nocase, " +
                "Timestamp TEXT collate nocase, " +
                "EffRatingAverage NUMERIC);");

        // User tips
        db.execSQL("CREATE TABLE IF NOT EXISTS  UserTip  (Id TEXT collate nocase );");

        // These are ordinary, non-unique indexes despite the PK_ prefix, so duplicate ids are
        // still accepted. Because they lack IF NOT EXISTS, each statement throws if an index of
        // that name is already present, which aborts onCreate.
        db.execSQL("CREATE INDEX PK_ExerciseProgram ON ExerciseProgram(ExerciseProgramID ASC);");
        db.execSQL("CREATE INDEX PK_ExerciseProgramLevel ON ExerciseProgramLevel(ExerciseProgramLevelID ASC);");
        db.execSQL("CREATE INDEX PK_ExerciseSession ON ExerciseSession(ExerciseSessionID ASC);");
        db.execSQL("CREATE INDEX PK_SessionSummary ON SessionSummary(SessionSummaryID ASC);");

        // Insert initial database values
        db.execSQL("INSERT INTO Configuration VALUES(1,NULL,NULL, NULL,NULL, NULL,NULL, NULL, NULL, NULL," +
                (System.currentTimeMillis()) + ",'', NULL, '','', NULL, " + (System.currentTimeMillis()) + ",0, " +
                (System.currentTimeMillis()) + ", " + (System.currentTimeMillis()) + ", 0, 0);");

        // Seeds one row per orientation, 0 and 1, with the other 16 columns NULL. The 17
        // positional values must line up with the 17 columns declared above, whose order differs
        // from the order the upgrade path builds.
        db.execSQL("INSERT INTO CalibrationData VALUES(0,NULL,NULL,NULL,  NULL,NULL,NULL,  NULL,NULL,NULL, NULL,NULL,  NULL,NULL,  NULL,NULL,NULL);");
        db.execSQL("INSERT INTO CalibrationData VALUES(1,NULL,NULL,NULL,  NULL,NULL,NULL,  NULL,NULL,NULL, NULL,NULL,  NULL,NULL,  NULL,NULL,NULL);");

        // By position this sets Enabled 1, Frequency 24, BladderDiaryEnabled 1 and
        // BladderDiaryFrequency 48. It enables quiet hours from 22:00 to 7:00, sets the next
        // notification and bladder diary times to 0, TwelveWeekProgramEnabled to 0, the next
        // twelve-week time to 0 and UserTipsEnabled to 1. An upgrade starting at version 2 or
        // below reaches the same values: case 9 sets the bladder diary frequency to 72, and case
        // 13 lowers it to 48.
        db.execSQL("INSERT INTO NotificationSettings VALUES(1,24, 1, 48, 1,22,0,7,0, 0, 0, 0, 0, 1);");

        // Columns by position are id, Name, Mode, DisplayOrder, LastUpdated, ClinicianName and
        // IsCustom. Built-in programs have no clinician and IsCustom 0, and DisplayOrder runs 1 to
        // 5 across these five rows.
        db.execSQL("INSERT INTO ExerciseProgram VALUES('6c555dab-779b-4e2a-af48-ef98336810cf','Beginner'       ,0, 1, '13/06/2013 17:15:12', NULL, 0);");
        db.execSQL("INSERT INTO ExerciseProgram VALUES('f9e9b205-9c8e-4182-8cd4-9c4870aa5651','Intermediate'   ,0, 2, '13/06/2013 17:15:12', NULL, 0);");
        db.execSQL("INSERT INTO ExerciseProgram VALUES('17bf2077-32bb-4561-a916-5d34943ad473','Advanced'       ,0, 3, '13/06/2013 17:15:12', NULL, 0);");
        db.execSQL("INSERT INTO ExerciseProgram VALUES('a6e6b666-6c6e-6666-6cd6-6c6666aa6666','Ongoing'        ,0, 4, '13/06/2013 17:15:12', NULL, 0);");
        db.execSQL("INSERT INTO ExerciseProgram VALUES('334f4211-ee42-4f0b-a3f7-6195ee1f442a','Quick Flex'     ,1, 5, '13/06/2013 17:15:12', NULL, 0);");
        // Milestone Measurement gets DisplayOrder 9999, well above the 1 to 5 of the other
        // programs, and shares its id with its only level. Case 11 inserts this same row for
        // upgraded files, so the two copies must be kept in step.
        db.execSQL("INSERT INTO ExerciseProgram VALUES('11111111-1111-1111-1111-111111111111','Milestone Measurement',2, 9999, '13/06/2013 17:15:12', NULL, 0);");

        // Level columns by position are id, parent program id, Name, Rank, TimingData, IsRandom,
        // TotalScore, ExerciseCount and Description, with TotalScore and ExerciseCount starting at
        // 0. As a worked case, this TimingData has eight c3000 tokens between nine r9000 tokens,
        // 17 in all. That matches the description's eight 3-second squeezes with 9-second rests.
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('a3591528-c62a-48a2-bc72-b7be0a763197','6c555dab-779b-4e2a-af48-ef98336810cf','Level 1'    ,1,'r9000,c3000,r9000,c3000,r9000,c3000,r9000,c3000,r9000,c3000,r9000,c3000,r9000,c3000,r9000,c3000,r9000',0, 0, 0, 'Squeeze your pelvic floor muscles for a count of 3 seconds and relax for 9 seconds; do this 8 times.  On this level, we are getting familiar with squeezing and relaxing the pelvic floor. Move to the next beginner level when you achieve consistent results after 3 sessions.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('5cbddcf7-d3be-4b0b-9e32-969d15c93239','6c555dab-779b-4e2a-af48-ef98336810cf','Level 2'    ,2,'r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000,c3000,r6000',0, 0, 0, 'Squeeze your pelvic floor muscles for a count of 3 and relax for 6 seconds, repeating 10 times. This level we are reducing the rest time and increasing the repetitions to help build endurance.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('112b653f-b292-4622-b45e-38679042639b','6c555dab-779b-4e2a-af48-ef98336810cf','Level 3'    ,3,'r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000,c3000,r3000',0, 0, 0, 'Final level in the Beginner series, squeeze for a count of 3 and relax for 3 seconds.  Repeating this 15 times. The shorter time between squeezes will challenge your endurance as well as reaction timing, building your pelvic muscle control.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('293949dd-26bc-4b0d-ac1d-029e5ce1be31','f9e9b205-9c8e-4182-8cd4-9c4870aa5651','Level 1'    ,1,'r7000,c5000,r7000,c5000,r7000,c5000,r7000,c5000,r7000,c5000,r7000,c5000,r7000,c5000,r7000,c5000,r7000',0, 0, 0, 'Squeeze pelvic floor muscles for a count of 5 and relax for 7 seconds, do for 8 repetitions.  Once comfortable with your ability to maintain the 5 second hold as well as relax fully, move up to the next Intermediate level.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('c245e9ee-71ba-4417-b0c9-cec93f6720bb','f9e9b205-9c8e-4182-8cd4-9c4870aa5651','Level 2'    ,2,'r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000,c5000,r5000',0, 0, 0, 'For 10 repetitions, squeeze pelvic floor muscles for a count of 5 and relax for 5 seconds.   In this level we continue to develop the muscles through longer holds, shorter rest periods, and more repetitions.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('b51d7e04-5eef-49ae-a3c4-8c936e7fe299','f9e9b205-9c8e-4182-8cd4-9c4870aa5651','Level 3'    ,3,'r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000,c6000,r3000',0, 0, 0, 'Squeeze pelvic floor muscles for a count of 6 and relax for 3 seconds, repeating 15 times. This level will test your control and endurance.  With the timing and repetitions this level can be very challenging.  Keep at it!<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('2cfc39bb-76cd-4492-a40f-84eeeb5e3d57','17bf2077-32bb-4561-a916-5d34943ad473','Level 1'    ,1,'r7000,c8000,r7000,c8000,r7000,c8000,r7000,c8000,r7000,c8000,r7000,c8000,r7000,c8000,r7000,c8000,r7000',0, 0, 0, 'For this first Advanced session, squeeze pelvic floor muscles for a count of 8 seconds and relax for 7 seconds. Repeat 8 times. This is a balanced amount of work and rest requiring awareness of controlled muscle movement.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('9fcdbba2-6356-4a17-a1bd-0f5459116333','17bf2077-32bb-4561-a916-5d34943ad473','Level 2'    ,2,'r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000,c10000,r5000',0, 0, 0, 'For a count of 10 seconds squeeze pelvic floor muscles and then relax for 5 seconds, repeating 10 times. Sustaining a hold for 10 seconds over multiple repetitions demonstrates effective control of your pelvic floor muscles.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('b628a0b3-6b41-4ad2-a23b-52cf86a547f2','17bf2077-32bb-4561-a916-5d34943ad473','Level 3'    ,3,'r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000',0, 0, 0, 'The most advanced level! Squeeze pelvic floor muscles for a count of 10 and relax for 3 seconds, repeating 15 times. This is a true test of control and endurance of your pelvic floor muscles.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('b66d6e66-6eef-66ae-a6c6-6c666e6fe666','a6e6b666-6c6e-6666-6cd6-6c6666aa6666','Level 1'    ,1,'r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000,c10000,r3000',0, 0, 0, 'After 6 months, continue Advanced Level 3 multiple times a week to maintain pelvic strength and control.');");
        // Each squeeze token in the Quick Flex levels is c0; here it alternates with r5000 eight
        // times. The doubled quote in muscle''s is SQL's way of writing one apostrophe inside a
        // string literal.
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('ee689a32-4725-40b1-bb1a-cb2eaea9c17c','334f4211-ee42-4f0b-a3f7-6195ee1f442a','Level 1'    ,1,'r5000,c0,r5000,c0,r5000,c0,r5000,c0,r5000,c0,r5000,c0,r5000,c0,r5000,c0,r5000',0, 0, 0, 'The Quick Flex program tests your muscle''s reaction time.  At this level, you will be prompted to do a quick maximum squeeze at 6 second intervals, repeating 8 times.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('3aef2341-537e-4629-8db7-a8a38f17946e','334f4211-ee42-4f0b-a3f7-6195ee1f442a','Level 2'    ,2,'r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000,c0,r2000',0, 0, 0, 'More muscle reaction testing.  There will be a prompt to quick squeeze at second 3, relax for 2 seconds and repeat 10 times.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        // The only seeded level with IsRandom 1, and every duration in its TimingData is 0.
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('74ae980e-0cda-4b32-94d4-b8a32ef67d7a','334f4211-ee42-4f0b-a3f7-6195ee1f442a','Random'     ,3,'r0,c0,r0,c0,r0,c0,r0,c0,r0,c0,r0,c0,r0,c0,r0,c0,r0,c0,r0,c0,r0',1, 0, 0, 'Perform a true control test with the random prompts to squeeze your pelvic floor.  There will be 10 reps.<br/><br/>An additional rep is added to the start of the session to calibrate your baseline.');");
        // The sole level of Milestone Measurement, with Rank 0. Case 11 inserts an identical row,
        // so changes to its text or timing must be made in both places.
        db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('11111111-1111-1111-1111-111111111111','11111111-1111-1111-1111-111111111111','Milestone Measurement'     ,0,'r6000,c8000@120,r10000,c4000,r5000,c7000,r5000,c10000,r10000,c0,r5000,c0,r5000,c0,r5000',0, 0, 0, 'Milestone Measurement takes you through a series of tests to record your maximum force, endurance and reaction time. These are used as a comparable guide to your progress over time and should be completed when prompted every two weeks. Be sure to focus on good technique throughout!');");

        // The 13 positional values set the four counts and four last dates to 0 and
        // ActiveWeekStart to 0. Passing gets 1, and Completed, Enabled and SummaryShown get 0, the
        // same values the column defaults would give.
        db.execSQL("INSERT INTO TwelveWeekProgramHistory VALUES(0,0,0,0,0,0,0,0,0,1,0,0,0);");
    }

    /**
     * Brings the schema from oldVersion up to newVersion in place, keeping existing rows. The
     * helper calls it only when the stored version is lower, and onCreate calls it with 0 for
     * files that predate the helper. When newVersion is not greater than oldVersion, the method
     * only logs an error and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Analytica", "Upgrading database from " + oldVersion + " to "+ newVersion);

        // Each case falls through so that all later upgrade steps are applied too
        if (newVersion > oldVersion) {
            // Entry is at case oldVersion, and no break occurs until the end of case 14, so an
            // upgrade from 9 runs cases 9 through 14 in that order. Later steps alter tables and
            // columns that earlier steps create, so the cases must stay in ascending order. An old
            // version above 14 goes to default and applies nothing.
            switch (oldVersion) {
                // Reached only through onCreate's replay, because the helper calls onCreate rather
                // than onUpgrade for a stored version of 0. ADD with default(100) fills the new
                // column with 100 in every existing Configuration and ExerciseSession row.
                case 0:
                    Log.d("Analytica", "Upgrading database from 0 to 1");
                    db.execSQL("ALTER TABLE Configuration ADD SensorWeighting0 NUMERIC default(100);");
                    db.execSQL("ALTER TABLE Configuration ADD SensorWeighting1 NUMERIC default(100);");
                    db.execSQL("ALTER TABLE Configuration ADD SensorWeighting2 NUMERIC default(100);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorWeighting0 NUMERIC default(100);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorWeighting1 NUMERIC default(100);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorWeighting2 NUMERIC default(100);");
                case 1:
                    Log.d("Analytica", "Upgrading database from 1 to 2");
                    // Creates CalibrationData without the three Relaxed sensor columns, which case
                    // 4 appends. If the table already exists, IF NOT EXISTS leaves it untouched
                    // and the two inserts below still add their rows to it.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  CalibrationData  (Orientation NUMERIC, " +
                            "ContractedCalibrationSensor0 NUMERIC, " +
                            "ContractedCalibrationSensor1 NUMERIC, " +
                            "ContractedCalibrationSensor2 NUMERIC, " +
                            "VoltageCalibrationSensor0 NUMERIC, " +
                            "VoltageCalibrationSensor1 NUMERIC, " +
                            "VoltageCalibrationSensor2 NUMERIC, " +
                            "ContractedCalibrationDate NUMERIC, " +
                            "ContractedCalibrationDateOffset NUMERIC, " +
                            "VoltageCalibrationDate NUMERIC, " +
                            "VoltageCalibrationDateOffset NUMERIC, " +
                            "SensorWeighting0 NUMERIC, " +
                            "SensorWeighting1 NUMERIC, " +
                            "SensorWeighting2 NUMERIC);");
                    
                    // Copy the calibration values from the Configuration table into both
                    //  orientation rows of the new CalibrationData table.
                    CalibrationData cd = new CalibrationData();
                    // Reads the calibration and weighting values from the first Configuration row,
                    // including the SensorWeighting columns that case 0 adds when the upgrade
                    // begins there.
                    Cursor cursor = db.rawQuery("SELECT  " +
                            "ContractedCalibrationSensor0, " +
                            "ContractedCalibrationSensor1, " +
                            "ContractedCalibrationSensor2, " +
                            "ContractedCalibrationDate, " +
                            "ContractedCalibrationDateOffset, " +
                            "SensorWeighting0, " +
                            "SensorWeighting1, " +
                            "SensorWeighting2 " +
                            "FROM Configuration", null);

                    // With no Configuration row the setters are skipped, and the inserts below
                    // carry whatever a new CalibrationData object starts with. Sensor values are
                    // read as short, dates as long, offsets as int and weightings as float.
                    if(cursor.moveToNext()) {
                        cd.setContractedCalibrationSensor0(cursor.getShort(0));
                        cd.setContractedCalibrationSensor1(cursor.getShort(1));
                        cd.setContractedCalibrationSensor2(cursor.getShort(2));
                        cd.setContractedCalibrationDate(cursor.getLong(3));
                        cd.setContractedCalibrationDateOffset(cursor.getInt(4));
                        cd.setSensorWeighting0(cursor.getFloat(5));
                        cd.setSensorWeighting1(cursor.getFloat(6));
                        cd.setSensorWeighting2(cursor.getFloat(7));
                    }
                    // Closing the cursor before the inserts releases the query before any write.
                    cursor.close();

                    // Positional arguments for the 14 named columns below, in order: the
                    // orientation and the three contracted values, then 128 for each voltage
                    // sensor. Next come the contracted date and offset, used twice, once for the
                    // contracted pair and once for the voltage pair, and finally the three
                    // weightings.
                    Object [] args = new Object [] {
                            0, cd.getContractedCalibrationSensor0(),
                            cd.getContractedCalibrationSensor1(),
                            cd.getContractedCalibrationSensor2(),
                            (short)128, (short) 128, (short) 128,
                            cd.getContractedCalibrationDate(),
                            cd.getContractedCalibrationDateOffset(),
                            cd.getContractedCalibrationDate(),
                            cd.getContractedCalibrationDateOffset(),
                            cd.getSensorWeighting0(),
                            cd.getSensorWeighting1(),
                            cd.getSensorWeighting2()
                    };

                    // Because the columns are named, this insert does not depend on the table's
                    // column order; the ? placeholders are bound from args in sequence.
                    db.execSQL("INSERT INTO CalibrationData (" +
                            "Orientation, " +
                            "ContractedCalibrationSensor0, " +
                            "ContractedCalibrationSensor1, " +
                            "ContractedCalibrationSensor2, " +
                            "VoltageCalibrationSensor0, " +
                            "VoltageCalibrationSensor1, " +
                            "VoltageCalibrationSensor2, " +
                            "ContractedCalibrationDate, " +
                            "ContractedCalibrationDateOffset, " +
                            "VoltageCalibrationDate, " +
                            "VoltageCalibrationDateOffset, " +
                            "SensorWeighting0, " +
                            "SensorWeighting1, " +
                            "SensorWeighting2) VALUES (?, ?,?,?, ?,?,?, ?,?, ?,?, ?,?,?);", args);

                    // Only the orientation changes, so the second row copies the first for
                    // orientation 1. That gives one row per orientation, as on the fresh path.
                    args[0] = 1;
                    db.execSQL("INSERT INTO CalibrationData (" +
                            "Orientation, " +
                            "ContractedCalibrationSensor0, " +
                            "ContractedCalibrationSensor1, " +
                            "ContractedCalibrationSensor2, " +
                            "VoltageCalibrationSensor0, " +
                            "VoltageCalibrationSensor1, " +
                            "VoltageCalibrationSensor2, " +
                            "ContractedCalibrationDate, " +
                            "ContractedCalibrationDateOffset, " +
                            "VoltageCalibrationDate, " +
                            "VoltageCalibrationDateOffset, " +
                            "SensorWeighting0, " +
                            "SensorWeighting1, " +
                            "SensorWeighting2) VALUES (?, ?,?,?, ?,?,?, ?,?, ?,?, ?,?,?);", args);

                    // Existing sessions get 0 for each voltage value and NULL for the voltage date
                    // and offset.
                    db.execSQL("ALTER TABLE ExerciseSession ADD VoltageCalibrationSensor0 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD VoltageCalibrationSensor1 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD VoltageCalibrationSensor2 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD VoltageCalibrationDate NUMERIC default(NULL);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD VoltageCalibrationDateOffset NUMERIC default(NULL);");

                    // Existing programs get a NULL ClinicianName and IsCustom 0, matching the
                    // built-in rows the fresh path seeds.
                    db.execSQL("ALTER TABLE ExerciseProgram ADD ClinicianName TEXT collate nocase default(NULL);");
                    db.execSQL("ALTER TABLE ExerciseProgram ADD IsCustom NUMERIC default(0);");

                case 2:
                    Log.d("Analytica", "Upgrading database from 2 to 3");
                    // Created without the bladder diary and twelve-week columns; cases 9 and 11
                    // append them.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  NotificationSettings  (Enabled NUMERIC, " +
                            "Frequency NUMERIC, " +
                            "QuietHours NUMERIC, " +
                            "QuietFromHour NUMERIC, " +
                            "QuietFromMinute NUMERIC, " +
                            "QuietToHour NUMERIC, " +
                            "QuietToMinute NUMERIC, " +
                            "NextNotificationTime NUMERIC );");
                    // Eight values fill the eight columns just created.
                    db.execSQL("INSERT INTO NotificationSettings VALUES(1,24, 1,22,0,7,0, 0);");

                // ADD with default(0) first fills each existing row with 0, and the UPDATE then
                // replaces it with the current time. Existing rows also get LastTutorialStep
                // 'exercise', whereas the fresh seed writes ''.
                case 3:
                    Log.d("Analytica", "Upgrading database from 3 to 4");
                    db.execSQL("ALTER TABLE Configuration ADD LastMessageDate NUMERIC default(0);");
                    db.execSQL("UPDATE Configuration SET LastMessageDate = ?", new Object[] { System.currentTimeMillis() });
                    db.execSQL("ALTER TABLE Configuration ADD LastTutorialStep TEXT collate nocase default(NULL);");
                    db.execSQL("UPDATE Configuration SET LastTutorialStep = ?", new Object[] { "exercise" });
                    db.execSQL("CREATE TABLE IF NOT EXISTS  RecentSessionHistory  (SessionDate NUMERIC);");

                // Both calibration rows receive 0 for the three relaxed values through the column
                // default.
                case 4:
                    Log.d("Analytica", "Upgrading database from 4 to 5");
                    db.execSQL("ALTER TABLE CalibrationData ADD RelaxedCalibrationSensor0 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE CalibrationData ADD RelaxedCalibrationSensor1 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE CalibrationData ADD RelaxedCalibrationSensor2 NUMERIC default(0);");

                case 5:
                    Log.d("Analytica", "Upgrading database from 5 to 6");
                    // Created without the sensor activity, failure and min/max columns, which case
                    // 10 appends. It also lacks the ContractedCalibrationBase columns, which
                    // neither path gives this table.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  ExerciseSessionLocal  (ExerciseSessionID TEXT collate nocase, " +
                            "ExerciseProgramLevelID TEXT collate nocase, " +
                            "RelaxedCalibrationSensor0 NUMERIC, " +
                            "RelaxedCalibrationSensor1 NUMERIC, " +
                            "RelaxedCalibrationSensor2 NUMERIC, " +
                            "ContractedCalibrationSensor0 NUMERIC, " +
                            "ContractedCalibrationSensor1 NUMERIC, " +
                            "ContractedCalibrationSensor2 NUMERIC, " +
                            "ContractedCalibrationDate NUMERIC, " +
                            "ContractedCalibrationDateOffset NUMERIC, " +
                            "VoltageCalibrationSensor0 NUMERIC, " +
                            "VoltageCalibrationSensor1 NUMERIC, " +
                            "VoltageCalibrationSensor2 NUMERIC, " +
                            "VoltageCalibrationDate NUMERIC, " +
                            "VoltageCalibrationDateOffset NUMERIC, " +
                            "SensorWeighting0 NUMERIC, " +
                            "SensorWeighting1 NUMERIC, " +
                            "SensorWeighting2 NUMERIC, " +
                            "StartTime NUMERIC, " +
                            "EndTime NUMERIC, " +
                            "TimeOffset NUMERIC, " + //The user's time offset to GMT
                            "PeakStrength NUMERIC, " +
                            "ContractionValue NUMERIC, " +
                            "RelaxationValue NUMERIC, " +
                            "ScoreMode NUMERIC, " +
                            "SyncDate TEXT collate nocase, " +
                            "PerformanceAverage TEXT collate nocase, " +
                            "SessionDetails TEXT collate nocase, " +
                            "DeviceSerialNo TEXT collate nocase, " +
                            "DeviceModel TEXT collate nocase, " +
                            "DeviceFirmware TEXT collate nocase, " +
                            "Orientation NUMERIC, " +
                            "FailedRelaxes NUMERIC);");

                    // Created without EffScore and EffRating, which case 12 adds.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  SessionSummaryLocal  (SessionSummaryID TEXT collate nocase, " +
                            "ExerciseSessionID TEXT collate nocase, " +
                            "Sequence NUMERIC, " +
                            "Score NUMERIC);");

                // default(0) fills the three base values for every existing session; case 7
                // repeats this, but only when the columns are missing.
                case 6:
                    Log.d("Analytica", "Upgrading database from 6 to 7");
                    db.execSQL("ALTER TABLE ExerciseSession ADD ContractedCalibrationBaseSensor0 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD ContractedCalibrationBaseSensor1 NUMERIC default(0);");
                    db.execSQL("ALTER TABLE ExerciseSession ADD ContractedCalibrationBaseSensor2 NUMERIC default(0);");

                case 7:
                    Log.d("Analytica", "Upgrading database from 7 to 8");

                    // Mark that the voltage calibrations still need to be updated
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // Stores false under this key in the default SharedPreferences. commit writes
                    // synchronously but outside the database transaction, so the flag stays
                    // written even if a later step throws and the schema changes roll back.
                    editor.putBoolean("hasVoltageBeenUpdatedForNewLogic", false);
                    editor.commit();

                    // The base sensor columns may already exist, so check before adding them
                    Cursor c = db.rawQuery("PRAGMA table_info(ExerciseSession)", null);
                    int nameColumnIndex = c.getColumnIndex("name");
                    boolean contractedCalibrationBaseSensor0ColumnExists = false;
                    // The loop stops at the first row naming ContractedCalibrationBaseSensor0, or
                    // when the rows run out, which leaves the flag false.
                    while(!contractedCalibrationBaseSensor0ColumnExists &&
                            c.moveToNext()) {
                        String cName = c.getString(nameColumnIndex);
                        if(cName != null && cName.equals("ContractedCalibrationBaseSensor0"))
                            contractedCalibrationBaseSensor0ColumnExists = true;
                    }
                    c.close();

                    // SQLite rejects an ALTER that adds a column the table already has, so the
                    // guard matters. An upgrade starting at 6 or below has added these columns in
                    // case 6 and skips them here, while one starting at 7 adds them only if the
                    // file lacks them.
                    if(!contractedCalibrationBaseSensor0ColumnExists) {
                        db.execSQL("ALTER TABLE ExerciseSession ADD ContractedCalibrationBaseSensor0 NUMERIC default(0);");
                        db.execSQL("ALTER TABLE ExerciseSession ADD ContractedCalibrationBaseSensor1 NUMERIC default(0);");
                        db.execSQL("ALTER TABLE ExerciseSession ADD ContractedCalibrationBaseSensor2 NUMERIC default(0);");
                    }

                // Creates Survey in an older layout that case 10 drops and recreates. On an
                // upgrade from 8 or below, this table exists only until that later step in the
                // same pass.
                case 8:
                    Log.d("Analytica", "Upgrading database from 8 to 9");
                    db.execSQL("CREATE TABLE IF NOT EXISTS  Survey  (SurveyId TEXT collate nocase, " +
                            "Name TEXT collate nocase, " +
                            "LastSurveyDate TEXT collate nocase, " +
                            "URL NUMERIC, " +
                            "IsActive NUMERIC);");

                // Existing Configuration rows get the current time for LastBladderDiaryDate and 0
                // for LastPfStrengthDate. The three NotificationSettings columns have no default,
                // so they hold NULL until the UPDATEs set 1, 72 and 0; case 13 later lowers the 72
                // to 48 in the same pass.
                case 9:
                    Log.d("Analytica", "Upgrading database from 9 to 10");
                    db.execSQL("ALTER TABLE Configuration ADD LastBladderDiaryDate NUMERIC default(0);");
                    db.execSQL("UPDATE Configuration SET LastBladderDiaryDate = ?", new Object[] { System.currentTimeMillis() });
                    db.execSQL("ALTER TABLE Configuration ADD LastPfStrengthDate NUMERIC default(0);");
                    db.execSQL("ALTER TABLE NotificationSettings ADD COLUMN BladderDiaryEnabled NUMERIC;");
                    db.execSQL("ALTER TABLE NotificationSettings ADD COLUMN BladderDiaryFrequency NUMERIC;");
                    db.execSQL("ALTER TABLE NotificationSettings ADD COLUMN NextBladderDiaryNotificationTime NUMERIC;");
                    db.execSQL("UPDATE NotificationSettings SET BladderDiaryEnabled = 1;");
                    db.execSQL("UPDATE NotificationSettings SET BladderDiaryFrequency = 72;");
                    db.execSQL("UPDATE NotificationSettings SET NextBladderDiaryNotificationTime = 0;");

                    // Created without LevelOfActivity and OtherSessions, which case 11 adds.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  BladderDiary  (BladderDiaryID TEXT collate nocase, " +
                            "PatientID TEXT collate nocase, " +
                            "TimeStamp NUMERIC, " +
                            "Voids NUMERIC, " +
                            "Leaks NUMERIC, " +
                            "PfStrengthID NUMERIC, " +
                            "Menstruating NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  Leaks  (BladderDiaryID TEXT collate nocase, " +
                            "PatientID TEXT collate nocase, " +
                            "TimeStamp NUMERIC, " +
                            "LeakID NUMERIC, " +
                            "LeakValue NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  FluidIntake  (BladderDiaryID TEXT collate nocase, " +
                            "PatientID TEXT collate nocase, " +
                            "TimeStamp NUMERIC, " +
                            "FluidID NUMERIC, " +
                            "FluidValue NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  Pads  (BladderDiaryID TEXT collate nocase, " +
                            "PatientID TEXT collate nocase, " +
                            "TimeStamp NUMERIC, " +
                            "PadID NUMERIC, " +
                            "PadValue NUMERIC);");

                    // Both local id tables start empty, as on the fresh path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  FluidIntakeLocal  (FluidID NUMERIC);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS  PadsLocal  (PadID NUMERIC);");

                    // The three report tables are created exactly as on the fresh path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  BladderDiaryReport  (TimeStamp TEXT, " +
                            "Voids NUMERIC, " +
                            "Leaks NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  FluidIntakeReport  (TimeStamp TEXT, " +
                            "Water NUMERIC, " +
                            "Coffee NUMERIC, " +
                            "Alcohol NUMERIC, " +
                            "SoftDrink NUMERIC, " +
                            "SportsDrink NUMERIC, " +
                            "Juice NUMERIC, " +
                            "Others NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  PadsReport  (TimeStamp TEXT, " +
                            "Liner NUMERIC, " +
                            "UltraThin NUMERIC, " +
                            "Normal NUMERIC, " +
                            "Plus NUMERIC, " +
                            "Super NUMERIC, " +
                            "Maxi NUMERIC, " +
                            "OverNight NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  Leaks  (BladderDiaryID TEXT collate nocase, " +
                            "PatientID TEXT collate nocase, " +
                            "TimeStamp NUMERIC, " +
                            "LeakID NUMERIC, " +
                            "LeakValue NUMERIC);");
                // Existing Configuration rows end this step with the current time in
                // LastSurveyDate and SurveyReminderDate and 0 in SurveyReminderCount.
                case 10:
                    Log.d("Analytica", "Upgrading database from 10 to 11");
                    db.execSQL("ALTER TABLE Configuration ADD LastSurveyDate NUMERIC default(0);");
                    db.execSQL("UPDATE Configuration SET LastSurveyDate = ?", new Object[] { System.currentTimeMillis() });
                    db.execSQL("ALTER TABLE Configuration ADD LastSurveyReminderDate NUMERIC default(0);");

                    // With no default, this column is NULL for existing rows until the UPDATE
                    // below sets it.
                    db.execSQL("ALTER TABLE Configuration ADD SurveyReminderDate NUMERIC");
                    db.execSQL("ALTER TABLE Configuration ADD SurveyReminderCount NUMERIC default(0);");
                    db.execSQL("UPDATE Configuration SET SurveyReminderDate = ?", new Object[] { System.currentTimeMillis() });
                    db.execSQL("UPDATE Configuration SET SurveyReminderCount = 0");

                    // These eleven columns have no default, so sessions recorded before this step
                    // keep NULL in all of them.
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorActive0 NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorActive1 NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorActive2 NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorFailedGreaterThan100  NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD SensorFailedLessThan100  NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD Sensor0MinValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD Sensor0MaxValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD Sensor1MinValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD Sensor1MaxValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD Sensor2MinValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSession ADD Sensor2MaxValue NUMERIC;");

                    // Adds the same eleven columns to ExerciseSessionLocal, leaving it matching
                    // ExerciseSession apart from the base sensor columns.
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD SensorActive0 NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD SensorActive1 NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD SensorActive2 NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD Sensor0MinValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD Sensor0MaxValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD Sensor1MinValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD Sensor1MaxValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD Sensor2MinValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD Sensor2MaxValue NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD SensorFailedGreaterThan100  NUMERIC;");
                    db.execSQL("ALTER TABLE ExerciseSessionLocal ADD SensorFailedLessThan100  NUMERIC;");

                    // Recreate the Survey table with the current layout
                    db.execSQL("DROP TABLE IF EXISTS Survey;");

                     // Because of the DROP just before it, any survey rows stored in the older
                     // layout are gone, and this CREATE always runs.
                     db.execSQL("CREATE TABLE IF NOT EXISTS  Survey  (SurveyId TEXT, " +
                            "Title TEXT, " +
                            "Description TEXT, " +
                            "IsActive NUMERIC, " +
                            "LastCompleted NUMERIC);");

                    // The question, answer and response tables are created exactly as on the fresh
                    // path and start empty.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  SurveyQuestion  (SurveyQuestionId TEXT, " +
                            "SurveyId TEXT, " +
                            "QuestionText TEXT, " +
                            "AnswerType INT, " +
                            "DisplayOrder INT, " +
                            "TriggerQuestionId TEXT, " +
                            "TriggerAnswerId TEXT);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  SurveyAnswer  (SurveyAnswerId TEXT, " +
                            "SurveyId TEXT, " +
                            "SurveyQuestionId TEXT, " +
                            "AnswerText TEXT);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  SurveyResponse  (SurveyResponseId TEXT, " +
                            "PatientId TEXT, " +
                            "SurveyId TEXT, " +
                            "SurveyQuestionId INT, " +
                            "SurveyAnswerId INT, " +
                            "SurveyAnswerText TEXT, " +
                            "SurveyResponseDate NUMERIC);");
                // Existing Configuration rows get NULL for TwelveWeekLoginDate, and existing diary
                // entries get NULL for the two new BladderDiary columns.
                case 11:
                    Log.d("Analytica", "Upgrading database from 11 to 12");
                    db.execSQL("ALTER TABLE Configuration ADD TwelveWeekLoginDate NUMERIC;");
                    db.execSQL("ALTER TABLE BladderDiary ADD LevelOfActivity TEXT collate nocase;");
                    db.execSQL("ALTER TABLE BladderDiary ADD OtherSessions NUMERIC;");
                    // default(0) leaves the twelve-week program disabled in the existing settings
                    // row. The next-time column has no default, so the UPDATE sets it to 0.
                    db.execSQL("ALTER TABLE NotificationSettings ADD TwelveWeekProgramEnabled NUMERIC default(0);");
                    db.execSQL("ALTER TABLE NotificationSettings ADD NextTwelveWeekProgramNotificationTime NUMERIC");
                    db.execSQL("UPDATE NotificationSettings SET NextTwelveWeekProgramNotificationTime = 0");

                    // Same layout and defaults as on the fresh path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  TwelveWeekProgramHistory  (ActiveWeekStart NUMERIC, " +
                            "BladderDiaryCount NUMERIC , " +
                            "ExerciseCount NUMERIC, " +
                            "MilestoneMeasurementCount NUMERIC, " +
                            "SurveyCount NUMERIC, " +
                            "LastBladderDiaryDate NUMERIC, " +
                            "LastExerciseDate NUMERIC, " +
                            "LastMilestoneMeasurementDate NUMERIC, " +
                            "LastSurveyDate NUMERIC, " +
                            "Passing NUMERIC default(1), " +
                            "Completed NUMERIC default(0), " +
                            "Enabled NUMERIC default(0), " +
                            "SummaryShown NUMERIC default(0));");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  MilestoneMeasurementSummaryLocal  (MaxForceScore NUMERIC, " +
                            "EnduranceScore NUMERIC, " +
                            "ReactionScore NUMERIC);");

                    // The same 13 values the fresh path inserts: zero counts and dates, Passing 1
                    // and the other flags 0.
                    db.execSQL("INSERT INTO TwelveWeekProgramHistory VALUES(0,0,0,0,0,0,0,0,0,1,0,0,0);");

                    // These two inserts run once in each upgrade that passes through this case. No
                    // statement checks for an existing row, and the non-unique PK_ indexes would
                    // not stop a duplicate.
                    db.execSQL("INSERT INTO ExerciseProgram VALUES('11111111-1111-1111-1111-111111111111','Milestone Measurement',2, 9999, '13/06/2013 17:15:12', NULL, 0);");
                    db.execSQL("INSERT INTO ExerciseProgramLevel VALUES('11111111-1111-1111-1111-111111111111','11111111-1111-1111-1111-111111111111','Milestone Measurement',0,'r6000,c8000@120,r10000,c4000,r5000,c7000,r5000,c10000,r10000,c0,r5000,c0,r5000,c0,r5000',0, 0, 0, 'Milestone Measurement takes you through a series of tests to record your maximum force, endurance and reaction time. These are used as a comparable guide to your progress over time and should be completed when prompted every two weeks. Be sure to focus on good technique throughout!');");
                // Existing summary rows, synced and local, get NULL for EffScore and EffRating.
                case 12:
                    Log.d("Analytica", "Upgrading database from 11 to 12");
                    db.execSQL("ALTER TABLE SessionSummary ADD EffScore NUMERIC;");
                    db.execSQL("ALTER TABLE SessionSummary ADD EffRating NUMERIC;");
                    db.execSQL("ALTER TABLE SessionSummaryLocal ADD EffScore NUMERIC;");
                    db.execSQL("ALTER TABLE SessionSummaryLocal ADD EffRating NUMERIC;");
                case 13:
                    Log.d("Analytica", "Upgrading database from 12 to 13");
                    // SessionResult starts empty, as on the fresh path.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  SessionResult  (ExerciseProgramID TEXT collate nocase, " +
                            "ExerciseProgramLevelID TEXT collate nocase, " +
                            "PassingSessionCount NUMERIC);");
                    // Cap BladderDiaryFrequency at 48 hours
                    Cursor nsC = db.rawQuery("Select BladderDiaryFrequency From NotificationSettings", null);
                    // Worked case: an upgrade from 9 or below sets BladderDiaryFrequency to 72 in
                    // case 9, so the first settings row reads 72 here and exceeds 48, and every
                    // row is set to 48. A value of 48 or less is left alone, and an empty table
                    // skips the update.
                    if(nsC.moveToNext()) {
                        if(nsC.getInt(0) > 48) {
                            db.execSQL("Update NotificationSettings Set BladderDiaryFrequency = 48");
                        }
                    }
                    nsC.close();
                // Profile, technique history and user tip tables are created empty, as on the
                // fresh path.
                case 14:
                    Log.d("Analytica", "Upgrading database from 13 to 14");
                    // Initialise profile question tables (blank)
                    db.execSQL("CREATE TABLE IF NOT EXISTS  ProfileQuestion  (ProfileQuestionId TEXT collate nocase, " +
                            "ProfileQuestionText TEXT collate nocase, " +
                            "DisplayOrder NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  ProfileQuestionAnswer  (ProfileQuestionAnswerID TEXT collate nocase, " +
                            "ProfileQuestionID TEXT collate nocase, " +
                            "ProfileAnswerText TEXT collate nocase, " +
                            "DisplayOrder NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  ProfileQuestionResponse  (ProfileQuestionResponseID TEXT collate nocase, " +
                            "ProfileQuestionID TEXT collate nocase, " +
                            "ProfileQuestionAnswerID TEXT collate nocase, " +
                            "PatientId TEXT collate nocase, " +
                            "ProfileQuestionResponseText TEXT collate nocase, " +
                            "ProfileQuestionResponseDate TEXT collate nocase);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  TechniqueHistory ( ExerciseProgramLevelID TEXT collate nocase, " +
                            "ExerciseSessionID TEXT collate nocase, " +
                            "Timestamp TEXT collate nocase, " +
                            "EffRatingAverage NUMERIC);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS  UserTip  (Id TEXT collate nocase );");

                    // Enable user tips and reminders by default
                    db.execSQL("ALTER TABLE NotificationSettings ADD UserTipsEnabled NUMERIC");
                    // The new column has no default, so the settings row holds NULL until this
                    // sets it to 1, matching the fresh seed.
                    db.execSQL("UPDATE NotificationSettings SET UserTipsEnabled = 1");
                    // This is the only break in the switch. A later schema step belongs in a new
                    // case 15 placed after these statements, with this break moved to its end and
                    // databaseVersion raised to match.
                    break;
                // Reached when oldVersion is above 14, so no step is applied.
                default:
                    break;
            }

            // Logged whenever newVersion is greater, including when the default branch applied
            // nothing.
            Log.d("Analytica", "Database upgrade complete");
        }
        else
            Log.e("Analytica", "Version downgrading from " + oldVersion + " to " + newVersion + "... this shouldn't happen");
    }
}
