/*
 * Robolectric tests of exercise, review and milestone sessions run end to end through AppHost.
 * Before each test the host connects a calibrated device, so a session can start straight away.
 * Tests start a session with a Navigation call, drive it by tapping views, squeezing and waiting,
 * then read the action's answer and what DataSource stored. SessionRunner.getActiveSession() is
 * static state shared with the app, and its sample count is how the tests tell a running session
 * from a paused or stopped one.
 */
package com.pelrarix.pericoach.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrarix.pericoach.AppHost;
import com.pelrarix.pericoach.PeriCoach;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.StartTestSupport;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.SessionRunner;
import com.pelrarix.pericoach.stubs.SimulatedDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    /**
     * An id of all ones used as both program and level id in the last test, where it opens the
     * milestone screen.
     */
    private static final String MILESTONE_ID = "11111111-1111-1111-1111-111111111111";
    private AppHost host;

    @Before
    public void connectAndCalibrate() throws Exception {
        host = new AppHost(StartTestSupport.quiet());
        host.connectCalibratedDevice();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Sends a DataSource action and returns its answer as a string.
     */
    private String data(String action, String args) throws Exception {
        return host.answer("DataSource", action, args, 0);
    }

    /**
     * The level's timing alternates five r and four c entries of 2000 each, which gives the four
     * squeezes that later appear as four summaries.
     */
    private void startShortStrengthProgram() throws Exception {
        data("SaveExerciseProgram", "[\"p-short\",\"Short\",0,7,\"01/01/2026 10:00:00\",true,\"\"]");
        data("SaveExerciseProgramLevel", "[\"l-short\",\"p-short\",\"Level 1\",\"1\","
                + "\"r2000,c2000,r2000,c2000,r2000,c2000,r2000,c2000,r2000\",false,\"Four short squeezes\"]");
        // Starts the session for this program and level.
        host.call("Navigation", "exercise", "[\"p-short\",\"l-short\",0]");
    }

    @Test
    public void exerciseSessionIsAnalysedStoredAndAnswersTrue() throws Exception {
        startShortStrengthProgram();
        assertTrue(host.front() instanceof SessionActivity);
        assertEquals("Ready?", host.texts().get("txtTitle"));
        // leaving the app while the start dialog shows pauses nothing that Start does not undo
        host.leaveAndReturn();
        host.tap("btnStart");
        host.followSessionCues(60);

        // A completed strength session answers "true", and its stored record names the level and
        // the simulated device's serial number.
        assertEquals("true", host.lastResult("Navigation.exercise").message);
        JsonObject session = AppHost.json(data("GetLastExerciseSession", "[]")).getAsJsonObject();
        assertEquals("l-short", session.get("exerciseProgramLevelID").getAsString());
        assertEquals(SimulatedDevice.SERIAL, session.get("deviceSerialNo").getAsString());
        assertEquals(4, session.getAsJsonArray("sessionSummaryList").size());
        // Counting from time 0 takes in every session, so exactly one has been stored.
        assertEquals("1", data("GetSessionCountSince", "[0]"));
    }

    @Test
    public void freeModeRunsPausesStopsAndAnswersFalse() throws Exception {
        host.call("Navigation", "exercise", "[\"free-exercise-mode\",\"\",0]");
        assertEquals("Free exercise", host.texts().get("information"));
        host.tap("btnStart");
        // Squeezes at 60 percent so that samples are recorded.
        host.squeeze(60);
        host.waitSeconds(1.5);

        host.tap("playPauseButton");
        // The count when paused; after half a second it may have grown by at most 2, from samples
        // already on their way.
        int paused = SessionRunner.getActiveSession().getSamples().getSamples().size();
        host.waitSeconds(0.5);
        assertEquals(paused, SessionRunner.getActiveSession().getSamples().getSamples().size(), 2);
        host.tap("playPauseButton");
        host.waitSeconds(1);
        // After resuming for a second, more than 3 new samples must have arrived.
        assertTrue(SessionRunner.getActiveSession().getSamples().getSamples().size() > paused + 3);

        host.tap("stopButton");
        assertTrue(host.waitUntil(() -> host.front() instanceof PeriCoach, 10));
        // Stopping free mode answers "false" but still stores the session, as the count of 1
        // shows.
        assertEquals("false", host.lastResult("Navigation.exercise").message);
        assertTrue(data("GetLastExerciseSession", "[]").length() > 10);
        assertEquals("1", data("GetSessionCountSince", "[0]"));
    }

    @Test
    public void aSessionScreenEndedMidSessionStopsRefreshing() throws Exception {
        host.call("Navigation", "exercise", "[\"free-exercise-mode\",\"\",0]");
        host.tap("btnStart");
        host.waitSeconds(0.5);
        // Destroying the session screen mid-session must stop the refresh broadcasts, and at most
        // one more is allowed during the next half second.
        host.destroyFront();
        long refreshes = refreshes();
        host.waitSeconds(0.5);
        assertEquals(refreshes, refreshes(), 1);
    }

    /**
     * Counts every REFRESH_SESSION_VIEW broadcast the application has recorded since the test
     * began.
     */
    private static long refreshes() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "REFRESH_SESSION_VIEW".equals(intent.getAction())).count();
    }

    @Test
    public void lostConnectionIsOfferedAReconnectAndTheSessionGoesOn() throws Exception {
        // Kept so the test can check that reconnecting reuses the same device object.
        Device device = PFMATDevice.getDevice();
        host.call("Navigation", "exercise", "[\"free-exercise-mode\",\"\",0]");
        host.tap("btnStart");
        host.waitSeconds(1);

        // With the simulated device silent, the session must show the connection-lost dialog
        // within the limit of 5.
        SimulatedDevice.setAnswering(false);
        assertTrue(host.waitUntil(() -> "Connection lost".equals(host.texts().get("txtTitle")), 5));
        SimulatedDevice.setAnswering(true);
        int before = SessionRunner.getActiveSession().getSamples().getSamples().size();
        host.tap("btnReconnect");
        // After the reconnect, samples must grow by more than 10, proving the same session goes
        // on.
        assertTrue(host.waitUntil(() -> SessionRunner.getActiveSession().getSamples().getSamples().size() > before + 10, 5));
        assertSame(device, PFMATDevice.getDevice());
        assertFalse("Connection lost".equals(host.texts().get("txtTitle")));

        host.tap("stopButton");
        assertTrue(host.waitUntil(() -> host.front() instanceof PeriCoach, 10));
        assertEquals("false", host.lastResult("Navigation.exercise").message);
    }

    @Test
    public void reviewShowsTheLastSessionUntilBack() throws Exception {
        startShortStrengthProgram();
        host.tap("btnStart");
        host.followSessionCues(60);

        host.call("Navigation", "review", "[]");
        assertTrue(host.front() instanceof SessionReviewActivity);
        SeekBar seekBar = host.front().findViewById(R.id.seekBar);
        SessionRunner session = SessionRunner.getActiveSession();
        // The review length is the longer of the target and the recorded samples, and the seek bar
        // covers it less 15000 ms: a 20000 ms length gives a maximum of 5000.
        int lengthMS = Math.max(session.getTarget().getTotalLengthMS(), session.getSamples().getLastSampleMS());
        assertEquals(lengthMS - 15000, seekBar.getMax());
        seekBar.setProgress(seekBar.getMax());
        host.tap("backButton");
        assertTrue(host.front() instanceof PeriCoach);
    }

    @Test
    public void milestoneMeasurementRunsItsPhasesAndStoresTheSummary() throws Exception {
        // Starts a milestone measurement directly, with the single argument 0.
        host.call("Navigation", "milestonemeasurement", "[0]");
        assertTrue(host.front() instanceof MilestoneSessionActivity);
        host.tap("btnStart");
        List<String> titles = host.followSessionCues(120);

        // followSessionCues returns the titles seen, which must be the four phases in this order.
        assertEquals(List.of("Calibrating", "Maximum strength", "Endurance", "Reaction"), titles);
        assertEquals("true", host.lastResult("Navigation.milestonemeasurement").message);
        JsonArray summaries = AppHost.json(data("GetAllMilestoneMeasurementSummaryLocally", "[]")).getAsJsonArray();
        assertEquals(1, summaries.size());
        assertTrue(summaries.get(0).getAsJsonObject().get("maxForceScore").getAsFloat() > 0);
    }

    @Test
    public void allOnesProgramOpensTheMilestoneScreen() throws Exception {
        host.call("Navigation", "exercise", "[\"" + MILESTONE_ID + "\",\"" + MILESTONE_ID + "\",0]");
        assertTrue(host.front() instanceof MilestoneSessionActivity);
        assertNotNull(SessionRunner.getActiveSession().getTarget());
    }
}
