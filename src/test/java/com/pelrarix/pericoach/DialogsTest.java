/*
 * Robolectric tests that drive the dialog and error-report plugin actions through an AppHost and
 * check what the user would see. A fresh host is built before each test and closed after it, so no
 * dialog, log or stored result carries over from one test to the next. Each test calls a service
 * action with a JSON array of arguments, then reads the visible texts by view id, the captured
 * log, or the last result recorded for that action.
 */
package com.pelrarix.pericoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(StartTestSupport.quiet());
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void errorReportIsMadeByAcra() throws Exception {
        host.call("Navigation", "error_report", "[]");
        // Polls until the CrashReport tag has logged anything, with a limit of 5; the first
        // message logged there must carry the developer-request text.
        assertTrue(host.waitUntil(() -> !ShadowLog.getLogsForTag("CrashReport").isEmpty(), 5));
        String stackTrace = ShadowLog.getLogsForTag("CrashReport").get(0).msg;
        assertTrue(stackTrace, stackTrace.contains("Report requested by developer"));
    }

    @Test
    public void setupDialogAnswersWhichButtonWasTapped() throws Exception {
        // The second and third arguments are joined with a space into the single message view.
        host.call("CustomDialog", "ShowDialog", "[\"Setup complete\",\"Your device\",\"is ready.\"]");
        assertEquals("Setup complete", host.texts().get("txtTitle"));
        assertEquals("Your device is ready.", host.texts().get("txtMessage1"));

        host.tap("btnLearnMore");
        assertEquals("Learn more", host.texts().get("txtTitle"));
        // Ok on the Learn more view only goes back to the setup view, so the action has not
        // answered yet.
        host.tap("btnOk");
        assertEquals("Setup complete", host.texts().get("txtTitle"));
        assertEquals(null, host.lastResult("CustomDialog.ShowDialog"));

        // Save answers "2"; Cancel, tapped on a second dialog, answers "1".
        host.tap("btnSave");
        assertEquals("2", host.lastResult("CustomDialog.ShowDialog").message);

        host.call("CustomDialog", "ShowDialog", "[\"Setup complete\",\"Your device\",\"is ready.\"]");
        host.tap("btnCancel");
        assertEquals("1", host.lastResult("CustomDialog.ShowDialog").message);
    }

    @Test
    public void progressDialogShowsTheFixedTextUntilHidden() throws Exception {
        host.call("ProgressDialog", "ShowDialog", "[\"Saving your data\"]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The text shown is fixed, and the argument passed is not displayed.
        assertEquals("Synchronizing with server...", host.texts().get("message"));
        host.call("ProgressDialog", "HideDialog", "[]");
        assertFalse(dialog.isShowing());
    }
}
