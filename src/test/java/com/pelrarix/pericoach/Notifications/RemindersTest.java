/*
 * Tests that reminders set through the Notifications and DataSource plugins become alarms with the
 * right time, type and text, and that clearing, firing and booting treat them correctly. Each test
 * gets a fresh host, takes the activity as its context and reads alarms from the shadow alarm
 * manager, which records alarms without firing them; tests fire one by hand when needed. The alarm
 * helper finds an alarm by the notification type carried in its pending intent, text pulls the
 * message out of the notification packed into that intent, and fromArray checks the message
 * against a string array resource.
 */
package com.pelrarix.pericoach.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelrarix.pericoach.AppHost;
import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.PeriCoach;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.StartTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private AppHost host;
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        host = new AppHost(StartTestSupport.quiet());
        context = host.getActivity();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the given notification type, or
     * null if none does, so a null result means that kind of reminder is not scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (type.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotificationHelper.NOTIFICATION_TYPE)))
                return alarm;
        }
        return null;
    }

    /**
     * The alarm's intent carries the whole Notification to post as a parcelable extra; this
     * returns its EXTRA_TEXT.
     */
    private static String text(ShadowAlarmManager.ScheduledAlarm alarm) {
        Notification notification = shadowOf(alarm.operation).getSavedIntent().getParcelableExtra(NotificationHelper.NOTIFICATION);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Each message is formatted with a single null argument, so a %s in it becomes "null" and a
     * message with no placeholder stays as it is; the text must equal one of the results exactly.
     */
    private static boolean fromArray(Context context, int arrayId, String text) {
        for (String message : context.getResources().getStringArray(arrayId)) {
            if (String.format(message, (Object) null).equals(text))
                return true;
        }
        return false;
    }

    @Test
    public void remindersAreScheduledAndCancelled() throws Exception {
        long at = System.currentTimeMillis() + 3 * HOUR;
        host.call("Notifications", "setNotification", "[" + at + "]");
        host.call("Notifications", "setBladderDiaryNotification", "[" + at + "]");
        // Only the exercise reminder's answer is checked here; both alarms are checked below by
        // their trigger times.
        assertEquals("true", host.lastResult("Notifications.setNotification").message);
        // The stored next-reminder time must equal the requested one, which is what boot uses to
        // schedule again.
        assertEquals(at, (long) new DBHelper(context).GetNextNotification());
        assertEquals(at, alarm(NotificationHelper.NOTIFICATION_TYPE_EXERCISE).triggerAtTime);
        assertEquals(at, alarm(NotificationHelper.NOTIFICATION_TYPE_BLADDER_DIARY).triggerAtTime);
        assertTrue(fromArray(context, R.array.notification_message_list, text(alarm(NotificationHelper.NOTIFICATION_TYPE_EXERCISE))));

        // Clearing the exercise reminder must leave the bladder diary alarm in place, and clearing
        // that one empties the schedule.
        host.call("Notifications", "clearNotification", "[]");
        assertNull(alarm(NotificationHelper.NOTIFICATION_TYPE_EXERCISE));
        assertNotNull(alarm(NotificationHelper.NOTIFICATION_TYPE_BLADDER_DIARY));
        host.call("Notifications", "clearBladderDiaryNotification", "[]");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedReminderIsPostedAndTheNextOneScheduled() throws Exception {
        // Half a second ahead; the sleep of 700 ms puts the trigger time in the past before the
        // alarm is fired by hand.
        long at = System.currentTimeMillis() + 500;
        host.call("Notifications", "setNotification", "[" + at + "]");
        Thread.sleep(700);
        alarms.fireAlarm(alarm(NotificationHelper.NOTIFICATION_TYPE_EXERCISE));
        // Lets the receiver's posted work run so the notification and the next alarm exist.
        host.settle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.notification, posted.getSmallIcon().getResId());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the notification must open the PeriCoach activity.
        assertEquals(PeriCoach.class.getName(), opens.getComponent().getClassName());

        // the next one is a day later, moved past the quiet hours (22:00 to 07:00) if it falls in them
        long next = alarm(NotificationHelper.NOTIFICATION_TYPE_EXERCISE).triggerAtTime;
        // 24 hours later, plus at most the 9 hours from 22:00 to 07:00, gives the 33-hour upper
        // bound.
        assertTrue(next >= at + 24 * HOUR && next <= at + 33 * HOUR);
    }

    @Test
    public void bootSchedulesTheStoredRemindersAgain() throws Exception {
        long at = System.currentTimeMillis() + 5 * HOUR;
        host.call("Notifications", "setNotification", "[" + at + "]");
        host.call("Notifications", "setBladderDiaryNotification", "[" + at + "]");
        // Forgets every recorded alarm, so any alarm found after the broadcast was scheduled from
        // the stored times.
        ShadowAlarmManager.reset();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        assertEquals(at, alarm(NotificationHelper.NOTIFICATION_TYPE_EXERCISE).triggerAtTime);
        assertEquals(at, alarm(NotificationHelper.NOTIFICATION_TYPE_BLADDER_DIARY).triggerAtTime);
    }

    @Test
    public void firstTwelveWeekReminderIsFiveDaysAfterTheLoginItSets() throws Exception {
        // the programme's reminders on, quiet hours off, and no login date yet
        host.call("DataSource", "SaveNotificationSettings", "[true,24,false,48,false,22,0,7,0,true,true]");
        long before = System.currentTimeMillis();
        host.call("Notifications", "setTwelveWeekProgramNotification", "[1]");
        // Taking the time before and after the call bounds the trigger to five days after a moment
        // inside the call.
        long after = System.currentTimeMillis();
        long at = alarm(NotificationHelper.NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM).triggerAtTime;
        assertTrue(at >= before + TimeUnit.DAYS.toMillis(5) && at <= after + TimeUnit.DAYS.toMillis(5));
    }

    @Test
    public void twelveWeekMessageFollowsTheCountsOfTheCurrentPeriods() throws Exception {
        long now = System.currentTimeMillis();
        DBHelper db = new DBHelper(context);
        // Day 40 of the programme: the current fortnight and four-week period both began on day 28.
        db.EnableTwelveWeekProgram(now - TimeUnit.DAYS.toMillis(40), true, now - TimeUnit.DAYS.toMillis(1));
        // Five exercise sessions and three bladder diaries are recorded as done now, inside the
        // current periods.
        for (int i = 0; i < 5; i++)
            host.call("DataSource", "SaveLastSessionDate", "[" + now + "]");
        for (int i = 0; i < 3; i++)
            host.call("DataSource", "SaveLastBladderDiaryDate", "[" + now + ", false]");
        // The survey is saved and persisted but not answered, which keeps the count below
        // complete.
        host.call("DataSource", "SaveSurvey", "[\"s1\",\"Check-in\",\"Weekly\",true]");
        host.call("DataSource", "PersistSurveys", "[]");
        host.call("Notifications", "setTwelveWeekProgramNotification", "[1]");
        // five exercises and three diaries, but no milestone and the survey unanswered: 8 of 10
        assertTrue(fromArray(context, R.array.twp_notification_ontrack_list, text(alarm(NotificationHelper.NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM))));

        // Answering the survey and recording a milestone now brings the count to complete.
        host.call("DataSource", "SaveSurveyResponse", "[\"r1\",\"p1\",\"s1\",\"q1\",\"a1\",\"Yes\"]");
        db.SaveLastMilestoneMeasurementDate(now);
        host.call("Notifications", "setTwelveWeekProgramNotification", "[1]");
        assertTrue(fromArray(context, R.array.twp_notification_complete_list, text(alarm(NotificationHelper.NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM))));

        // Clearing the weekly stats drops the counts, so the message moves to the failing list.
        host.call("DataSource", "ClearTwelveWeekProgramWeeklyStats", "[]");
        host.call("Notifications", "setTwelveWeekProgramNotification", "[1]");
        assertTrue(fromArray(context, R.array.twp_notification_failing_list, text(alarm(NotificationHelper.NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM))));
        host.call("Notifications", "clearTwelveWeekProgramNotification", "[]");
        assertNull(alarm(NotificationHelper.NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM));
    }
}
