/*
 * Exercises the DataSource plug-in end to end by calling its actions with JSON array arguments
 * through AppHost. Each check reads back either the raw answer text or that text parsed as JSON.
 * The tests cover configuration, exercise programs and totals, stored sessions, the bladder diary
 * and its reports, surveys, the twelve-week programme, session results, profile questions and
 * tips. Some tests go around the plug-in when setting up data. One writes a session through
 * DBHelper so it can choose the ratings. Another builds an old-schema database file by hand to
 * check that first open upgrades it. Each test gets a fresh AppHost; only the session-history test
 * connects a device.
 */
package com.pelrarix.pericoach.DataAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrarix.pericoach.AppHost;
import com.pelrarix.pericoach.StartTestSupport;
import com.pelrarix.pericoach.stubs.SimulatedDevice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.DataAccess.Entities.SessionSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(StartTestSupport.quiet());
    }

    @After
    public void close() {
        host.close();
    }

    /** Calls the action and returns the text it answered, or null when it answered nothing. */
    private String call(String action, String args) throws Exception {
        return host.answer("DataSource", action, args, 0);
    }

    /** The JSON a plug-in sent as a string, parsed. */
    private JsonElement json(String action, String args) throws Exception {
        // Every JSON reply in this class passes through AppHost.json before its fields are read.
        return AppHost.json(call(action, args));
    }

    @Test
    public void settingsAndConfigurationAreStored() throws Exception {
        // The arguments are positional; the later assertions show that the 2nd argument (12) is
        // the frequency, the 6th (21) is quietFromHour and the 9th (45) is quietToMinute.
        call("SaveNotificationSettings", "[true,12,false,24,true,21,30,6,45,true,false]");
        // Of these fields, the test reads back only the token, the first name and the patient ID.
        call("SaveSecurityToken", "[\"tok\",\"2026-12-01\",\"jo@example.org\",\"Jo\",\"Smith\",\"pat1\",false,0,0]");
        // The score mode is sent as the string "2" and is expected back as the number 2.
        call("SaveScoreMode", "[\"2\"]");
        call("SavePasscode", "[\"1234\"]");
        // A fixed instant makes the stored dates comparable exactly; using when + 1 for the
        // message date keeps it distinct from the session date.
        long when = 1790000000000L;
        call("SaveLastSessionDate", "[" + when + "]");
        call("SaveLastMessageDate", "[" + (when + 1) + "]");
        call("SaveLastTutorialStep", "[\"calibration\"]");
        call("SaveLastSyncDate", "[\"sync-1\"]");

        JsonObject config = json("GetConfiguration", "[]").getAsJsonObject();
        assertEquals("tok", config.get("securityToken").getAsString());
        assertEquals("Jo", config.get("firstName").getAsString());
        assertEquals("pat1", config.get("patientID").getAsString());
        assertEquals(2, config.get("scoreMode").getAsInt());
        assertEquals("1234", config.get("passcode").getAsString());
        assertEquals("sync-1", config.get("lastSyncDate").getAsString());
        assertEquals(when, config.get("lastSessionDate").getAsLong());
        assertEquals(when + 1, config.get("lastMessageDate").getAsLong());
        assertEquals("calibration", config.get("lastTutorialStep").getAsString());
        JsonObject settings = config.getAsJsonObject("notificationSettings");
        assertEquals(12, settings.get("frequency").getAsInt());
        assertEquals(21, settings.get("quietFromHour").getAsInt());
        assertEquals(45, settings.get("quietToMinute").getAsInt());
        // The expected text formats the saved session date as dd/MM/yyyy in the test JVM's default
        // time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(when)),
                JsonParser.parseString(call("GetLastExerciseSessionDate", "[]")).getAsString());
    }

    @Test
    public void exerciseProgramsAndLevelsAreSavedTotalledAndDeleted() throws Exception {
        // The database may already hold seeded programs, so the program count is checked against
        // this starting size rather than against zero.
        int seeded = json("GetExercisePrograms", "[]").getAsJsonArray().size();
        call("SaveExerciseProgram", "[\"p1\",\"Mine\",0,7,\"01/01/2026 10:00:00\",true,\"Dr A\"]");
        // The level belongs to p1 and carries its own timing text, which is searched for below.
        call("SaveExerciseProgramLevel", "[\"l1\",\"p1\",\"Level 1\",\"1\",\"r2000,c2000,r2000\",false,\"Short\"]");
        assertEquals(seeded + 1, json("GetExercisePrograms", "[]").getAsJsonArray().size());
        boolean found = false;
        // Seeded levels may also be returned, so the test ORs a match over every level instead of
        // checking a fixed position.
        for (JsonElement level : json("GetExerciseProgramLevels", "[]").getAsJsonArray())
            found |= "r2000,c2000,r2000".equals(level.getAsJsonObject().get("timingData").getAsString());
        assertTrue(found);

        call("SaveExerciseTotals", "[\"L1\",250.5,3]");
        // The answer is a JSON string wrapping a single-quoted object text, so the expected value
        // keeps both the outer quotes and the inner format.
        assertEquals("\"{'TotalScore': 250.5 , 'ExerciseCount': 3}\"", call("GetExerciseTotals", "[\"L1\"]"));
        call("DeleteExerciseProgram", "[\"p1\"]");
        assertEquals(seeded, json("GetExercisePrograms", "[]").getAsJsonArray().size());
        // Totals are saved under "L1" but looked up here under "l1" after the program is deleted;
        // the expected answer is an empty quoted string.
        assertEquals("\"\"", call("GetExerciseTotals", "[\"l1\"]"));
    }

    @Test
    public void sessionHistoryReadsBackAStoredSession() throws Exception {
        // With no session stored yet, the summaries list starts out empty.
        assertEquals(0, json("getLastTwoSessionsSummaries", "[]").getAsJsonArray().size());
        // A calibrated, connected device is needed before the exercise screen can run a session.
        host.connectCalibratedDevice();
        // Taken before the session starts, so the session counts as falling after this instant.
        long before = System.currentTimeMillis();
        call("SaveExerciseProgram", "[\"p1\",\"Mine\",0,7,\"01/01/2026 10:00:00\",true,\"\"]");
        // The timing text alternates four rests and three contractions, each 1000 long.
        call("SaveExerciseProgramLevel", "[\"l1\",\"p1\",\"Level 1\",\"1\",\"r1000,c1000,r1000,c1000,r1000,c1000,r1000\",false,\"\"]");
        host.call("Navigation", "exercise", "[\"p1\",\"l1\",0]");
        host.tap("btnStart");
        // Follows the session's cues until it ends, so a complete session is stored.
        host.followSessionCues(60);

        JsonObject last = json("GetLastExerciseSession", "[]").getAsJsonObject();
        assertEquals(SimulatedDevice.SERIAL, last.get("deviceSerialNo").getAsString());
        // Reading with [false, false] lists the sessions not yet sent; exactly one is expected,
        // and it is the one just run.
        JsonArray unsent = json("GetNewExerciseData", "[false,false]").getAsJsonArray();
        assertEquals(1, unsent.size());
        assertEquals(last.get("exerciseSessionID"), unsent.get(0).getAsJsonObject().get("exerciseSessionID"));
        assertEquals("1.0.0", unsent.get(0).getAsJsonObject().get("appVersion").getAsString());
        assertTrue(call("GetLastExerciseSessionAverage", "[]").contains("'ExerciseProgramLevelID': 'l1'"));
        // The two actions are expected to produce identical JSON for the same stored sessions.
        assertEquals(json("GetLastTwoExerciseSessions", "[]"), json("getLastTwoSessionsSummaries", "[]"));
        // The count is 1 for the instant before the session and 0 for the current time.
        assertEquals("1", call("GetSessionCountSince", "[" + before + "]"));
        assertEquals("0", call("GetSessionCountSince", "[" + System.currentTimeMillis() + "]"));

        // Removing the session by its ID leaves no unsent exercise data.
        call("RemoveOldSessionData", "[\"" + last.get("exerciseSessionID").getAsString() + "\"]");
        assertEquals(0, json("GetNewExerciseData", "[false,false]").getAsJsonArray().size());
    }

    @Test
    public void effectivenessAverageCountsNegativeRatingsAsZero() throws Exception {
        // no session stored yet
        assertEquals("\"\"", call("GetLastExerciseSessionAverage", "[]"));

        // The session is built by hand and saved through DBHelper, so the test can set each
        // rating, including a negative one, without running a device.
        ExerciseSession session = new ExerciseSession();
        session.setExerciseSessionID("es1");
        session.setExerciseProgramLevelID("l1");
        session.setDeviceFirmware(Integer.toString(SimulatedDevice.FIRMWARE));
        session.setDeviceModel(SimulatedDevice.MODEL);
        session.setStartTime(System.currentTimeMillis());
        List<SessionSummary> summaries = new ArrayList<>();
        // The middle rating of -1 is the case under test.
        float[] ratings = {0.5f, -1f, 0.7f};
        for (int i = 0; i < ratings.length; i++) {
            SessionSummary summary = new SessionSummary();
            summary.setSessionSummaryID("ss" + i);
            summary.setExerciseSessionID("es1");
            summary.setSequence(i + 1);
            summary.setEffRating(ratings[i]);
            summaries.add(summary);
        }
        session.setSessionSummaryList(summaries);
        new DBHelper(host.getActivity()).SaveExerciseSession(session);

        // (0.5 + 0 + 0.7) / 3 as a percentage
        assertTrue(call("GetLastExerciseSessionAverage", "[]"), call("GetLastExerciseSessionAverage", "[]").contains("'EffectivenessAverage': 40.0"));
    }

    @Test
    public void bladderDiaryAndReportsAreStoredAndDeleted() throws Exception {
        // The timestamp goes in as 1790000000000 and is expected back as 1790000000, that is,
        // divided by 1000.
        call("SaveBladderDiaryData", "[5,2,3,0,\"pat1\",1790000000000,\"Moderate\",1]");
        // Leaks, fluid intake and pads are sent as JSON-array strings plus a patient ID; the
        // assertions below expect leak value 3, fluid ID 2 with value 500, and pad ID 1 with value
        // 2.
        call("SaveLeaksData", "[\"[1]\",\"[3]\",\"pat1\"]");
        call("SaveFluidIntakeData", "[\"2\",\"500\",\"pat1\"]");
        call("SavePadsData", "[\"[1]\",\"[2]\",\"pat1\"]");
        // Each report is saved under the same date with its own counts.
        call("SaveBladderDiaryReport", "[\"2026-12-01\",5,2]");
        call("SaveFluidIntakeReport", "[\"2026-12-01\",1,2,0,1,0,1,0]");
        call("SavePadsReport", "[\"2026-12-01\",1,0,2,0,0,0,1]");

        JsonObject diary = json("GetBladderDiaryData", "[]").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(5, diary.get("voids").getAsInt());
        assertEquals(1790000000L, diary.get("timeStamp").getAsLong());
        assertEquals(3, diary.getAsJsonArray("leaksCollection").get(0).getAsJsonObject().get("leakValue").getAsInt());
        assertEquals(500, diary.getAsJsonArray("fluidIntakeCollection").get(0).getAsJsonObject().get("fluidValue").getAsInt());
        assertEquals(2, diary.getAsJsonArray("padsCollection").get(0).getAsJsonObject().get("padValue").getAsInt());
        assertEquals(2, json("GetFluidIntakeLocal", "[]").getAsJsonArray().get(0).getAsJsonObject().get("fluidID").getAsInt());
        assertEquals(1, json("GetPadsLocal", "[]").getAsJsonArray().get(0).getAsJsonObject().get("padID").getAsInt());

        // GetAllReports bundles the three reports, and each part must equal what its own action
        // returns.
        JsonObject reports = json("GetAllReports", "[]").getAsJsonObject();
        assertEquals(json("GetBladderDiaryReport", "[]"), reports.get("bladderDiaryReport"));
        assertEquals(json("GetFluidIntakeReport", "[]"), reports.get("fluidIntakeReport"));
        assertEquals(json("GetPadsReport", "[]"), reports.get("padsReport"));
        assertEquals(2, reports.getAsJsonArray("fluidIntakeReport").get(0).getAsJsonObject().get("coffee").getAsInt());
        assertEquals(1, reports.getAsJsonArray("padsReport").get(0).getAsJsonObject().get("overNight").getAsInt());

        // Deleting the diary data empties the list.
        call("DeleteBladderDiaryData", "[]");
        assertEquals(0, json("GetBladderDiaryData", "[]").getAsJsonArray().size());
    }

    @Test
    public void surveysAreBufferedPersistedAnsweredAndCleared() throws Exception {
        // Surveys, questions and answers are only buffered at this point: GetSurveys stays empty
        // until PersistSurveys runs.
        call("SaveSurvey", "[\"s1\",\"Check-in\",\"Weekly\",true]");
        call("SaveSurveyQuestion", "[\"q1\",\"s1\",\"How are you?\",1,1,\"\",\"\"]");
        call("SaveSurveyAnswer", "[\"a1\",\"s1\",\"q1\",\"Good\"]");
        assertEquals(0, json("GetSurveys", "[]").getAsJsonArray().size());
        call("PersistSurveys", "[]");

        JsonObject survey = json("GetSurvey", "[\"s1\"]").getAsJsonObject();
        assertEquals("Check-in", survey.get("Title").getAsString());
        JsonObject question = survey.getAsJsonArray("SurveyQuestions").get(0).getAsJsonObject();
        assertEquals("Good", question.getAsJsonArray("SurveyAnswers").get(0).getAsJsonObject().get("AnswerText").getAsString());
        // The raw text from GetLocalSurveys is only checked to mention the survey ID.
        assertTrue(call("GetLocalSurveys", "[]").contains("s1"));

        // Saving a response is expected to set the survey's LastCompleted above zero.
        call("SaveSurveyResponse", "[\"r1\",\"pat1\",\"s1\",\"q1\",\"a1\",\"Good\"]");
        assertEquals("Good", json("GetSurveyResponses", "[]").getAsJsonArray().get(0).getAsJsonObject().get("SurveyAnswerText").getAsString());
        assertTrue(json("GetSurveys", "[]").getAsJsonArray().get(0).getAsJsonObject().get("LastCompleted").getAsLong() > 0);
        call("SaveReminderDate", "[1790000000000,1]");

        // withdrawing one survey does not stop another from being added in the same sync
        call("SaveSurvey", "[\"s1\",\"Check-in\",\"Weekly\",false]");
        // Survey s1 was sent again just above with its last flag false; after persisting, only s2
        // is expected to remain, together with its question.
        call("SaveSurvey", "[\"s2\",\"Review\",\"Monthly\",true]");
        call("SaveSurveyQuestion", "[\"q2\",\"s2\",\"Any leaks?\",1,1,\"\",\"\"]");
        call("PersistSurveys", "[]");
        JsonArray surveys = json("GetSurveys", "[]").getAsJsonArray();
        assertEquals(1, surveys.size());
        assertEquals("s2", surveys.get(0).getAsJsonObject().get("SurveyId").getAsString());
        assertEquals("Any leaks?", json("GetSurvey", "[\"s2\"]").getAsJsonObject().getAsJsonArray("SurveyQuestions").get(0).getAsJsonObject().get("QuestionText").getAsString());

        // Survey responses and surveys are cleared by separate actions, and each is checked to be
        // empty afterwards.
        call("DeleteSurveyResponses", "[]");
        assertEquals(0, json("GetSurveyResponses", "[]").getAsJsonArray().size());
        call("ClearSurveys", "[]");
        assertEquals(0, json("GetSurveys", "[]").getAsJsonArray().size());
    }

    @Test
    public void aFileFromBeforeTheHelperIsUpgradedOnFirstOpen() throws Exception {
        Context context = host.getActivity();
        // The file is deleted first so that the old schema below is built from nothing.
        context.deleteDatabase("PeriCoach.db");
        // The file is opened directly, bypassing DBHelper, and given tables with fewer columns
        // than the current code reads.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("PeriCoach.db"), null);
        old.execSQL("CREATE TABLE Configuration (ConfigurationID TEXT, PatientID TEXT, Username TEXT, SecurityToken TEXT, "
                + "SecurityTokenDate TEXT, FirstName TEXT, LastName TEXT, ScoreMode NUMERIC, Passcode TEXT, LastSessionDate NUMERIC, "
                + "LastSyncDate TEXT, LastProgramID TEXT, LastProgramLevelID TEXT, DeviceAddress TEXT, ContractedCalibrationSensor0 NUMERIC, "
                + "ContractedCalibrationSensor1 NUMERIC, ContractedCalibrationSensor2 NUMERIC, ContractedCalibrationDate NUMERIC, "
                + "ContractedCalibrationDateOffset NUMERIC)");
        // One configuration row holds the two values the upgrade must keep: the first name and
        // contracted sensor 0 set to 700.
        old.execSQL("INSERT INTO Configuration (FirstName, ContractedCalibrationSensor0) VALUES ('Jo', 700)");
        old.execSQL("CREATE TABLE ExerciseSession (ExerciseSessionID TEXT)");
        old.execSQL("CREATE TABLE ExerciseProgram (ExerciseProgramID TEXT, Name TEXT, Mode NUMERIC, DisplayOrder NUMERIC, LastUpdated TEXT)");
        old.execSQL("CREATE TABLE ExerciseProgramLevel (ExerciseProgramLevelID TEXT, ExerciseProgramID TEXT, Name TEXT, Rank TEXT, "
                + "TimingData TEXT, IsRandom NUMERIC, TotalScore NUMERIC, ExerciseCount NUMERIC, Description TEXT)");
        old.execSQL("CREATE TABLE SessionSummary (SessionSummaryID TEXT, ExerciseSessionID TEXT, Sequence NUMERIC, Score NUMERIC)");
        // Closing the file lets the helper open it fresh on the next call.
        old.close();

        // The first plug-in call opens the old file through the helper. The answer must keep the
        // old values and fill in the notification defaults, with bladderDiaryFrequency at 48.
        JsonObject config = json("GetConfiguration", "[]").getAsJsonObject();
        assertEquals("Jo", config.get("firstName").getAsString());
        // The old contracted-calibration column value appears under lyingCalibration.
        assertEquals(700, config.getAsJsonObject("lyingCalibration").get("contractedCalibrationSensor0").getAsInt());
        assertEquals(48, config.getAsJsonObject("notificationSettings").get("bladderDiaryFrequency").getAsInt());
    }

    @Test
    public void twelveWeekProgrammeCountsAndFlags() throws Exception {
        long weekStart = System.currentTimeMillis();
        // Marks the programme active with a week starting now, so the dates saved next fall inside
        // that week.
        call("UpdateTwelveWeekProgramActiveWeek", "[true," + weekStart + "]");
        // One session date, one diary date and one survey update are each expected to raise their
        // counter to 1.
        call("SaveLastSessionDate", "[" + weekStart + "]");
        call("SaveLastBladderDiaryDate", "[" + weekStart + ",false]");
        call("UpdateTwelveWeekProgramSurveyCount", "[]");
        JsonObject history = json("GetTwelveWeekProgramHistory", "[]").getAsJsonObject();
        assertEquals(weekStart, history.get("mActiveWeekStart").getAsLong());
        assertEquals(1, history.get("mExerciseCount").getAsInt());
        assertEquals(1, history.get("mBladderDiaryCount").getAsInt());
        assertEquals(1, history.get("mSurveyCount").getAsInt());

        // After the weekly and monthly stats are cleared, the exercise and survey counts read 0,
        // while the completed and summary-shown flags are set.
        call("ClearTwelveWeekProgramWeeklyStats", "[]");
        call("ClearTwelveWeekProgramMonthlyStats", "[]");
        call("SetTwelveWeekProgramComplete", "[]");
        call("SetTwelveWeekProgramSummaryShown", "[]");
        history = json("GetTwelveWeekProgramHistory", "[]").getAsJsonObject();
        assertEquals(0, history.get("mExerciseCount").getAsInt());
        assertEquals(0, history.get("mSurveyCount").getAsInt());
        assertTrue(history.get("mCompleted").getAsBoolean());
        assertTrue(history.get("mSummaryShown").getAsBoolean());
    }

    @Test
    public void sessionResultsProfileQuestionsAndTipsAreStored() throws Exception {
        // A passing count of 3 is saved for level l1 and is read back by that level's ID.
        call("SaveSessionResult", "[\"p1\",\"l1\",3]");
        assertEquals(3, json("GetSessionResultByProgramLevelId", "[\"l1\"]").getAsJsonObject().get("passingSessionCount").getAsInt());

        // The single argument is a JSON string holding a JSON array, so each inner quote is
        // escaped twice: once for Java and once for JSON.
        call("SaveProfileQuestions", "[\"[{\\\"ProfileQuestionID\\\":\\\"pq1\\\",\\\"ProfileQuestionText\\\":\\\"Age?\\\",\\\"DisplayOrder\\\":1,"
                + "\\\"ProfileQuestionAnswers\\\":[{\\\"ProfileQuestionAnswerID\\\":\\\"pa1\\\",\\\"ProfileQuestionID\\\":\\\"pq1\\\","
                + "\\\"ProfileAnswerText\\\":\\\"30-40\\\",\\\"DisplayOrder\\\":1}]}]\"]");
        JsonObject question = json("GetProfileQuestions", "[]").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Age?", question.get("ProfileQuestionText").getAsString());
        assertEquals("30-40", question.getAsJsonArray("ProfileQuestionAnswers").get(0).getAsJsonObject().get("ProfileAnswerText").getAsString());

        // The responses follow the same double-escaped string form as the questions above.
        call("SaveProfileQuestionResponses", "[\"[{\\\"ProfileQuestionResponseID\\\":\\\"pr1\\\",\\\"ProfileQuestionID\\\":\\\"pq1\\\",\\\"ProfileQuestionAnswerID\\\":\\\"pa1\\\"}]\"]");
        assertEquals("pa1", json("GetProfileQuestionResponses", "[]").getAsJsonArray().get(0).getAsJsonObject().get("ProfileQuestionAnswerID").getAsString());
        call("DeleteProfileQuestionResponses", "[]");
        assertEquals(0, json("GetProfileQuestionResponses", "[]").getAsJsonArray().size());

        // A tip never marked reads "false"; once marked, it reads "true".
        assertEquals("false", call("HasUserTipBeenShown", "[\"tip1\"]"));
        call("MarkUserTipAsShown", "[\"tip1\"]");
        assertEquals("true", call("HasUserTipBeenShown", "[\"tip1\"]"));
    }
}
