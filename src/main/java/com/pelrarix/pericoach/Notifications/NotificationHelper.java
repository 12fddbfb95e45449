package com.pelrarix.pericoach.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.Configuration;
import com.pelrarix.pericoach.DataAccess.Entities.NotificationSettings;
import com.pelrarix.pericoach.DataAccess.Entities.Survey;
import com.pelrarix.pericoach.DataAccess.Entities.TwelveWeekProgramHistory;
import com.pelrarix.pericoach.PeriCoach;
import com.pelrarix.pericoach.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The three reminder kinds each use their own alarm, told apart by type (intent action) and id
 * (request code). Every schedule call replaces that kind's pending alarm.
 */
public class NotificationHelper {
	public static final int NOTIFICATION_ID_EXERCISE = 0;
	public static final int NOTIFICATION_ID_BLADDER_DIARY = 1;
	public static final int NOTIFICATION_ID_TWELVE_WEEK_PROGRAM = 2;
	
	public static final String NOTIFICATION_TYPE_EXERCISE = "exercise";
	public static final String NOTIFICATION_TYPE_BLADDER_DIARY = "bladderdiary";
	public static final String NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM = "twelveweekprogram";
	
	public static final String NOTIFICATION = "notification";
	public static final String NOTIFICATION_ID = "notification-id";
	public static final String NOTIFICATION_TYPE = "notification-type";
	public static final String NOTIFICATION_TIME = "notification-time";
	
	/**
	 * Not final: the twelve week schedule sets it to the number of surveys before computing the
	 * percentage. When surveys are skipped, the last value set (initially 0) is used.
	 */
	private static int SURVEY_TARGET = 0;
	private static final int EXERCISE_TARGET = 5;
	private static final int BLADDER_DIARY_TARGET = 3;
	private static final int MILESTONE_TARGET = 1;
	
	public static void clearNotification(Context context) {
		Log.d("Analytica", "Clearing pending notifications...");
		
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling matches by action and request code, not by extras. A null notification and a
		// zero time still match the alarm set by the schedule method.
		alarmManager.cancel(getPendingIntent(context, null, 0, NOTIFICATION_TYPE_EXERCISE, NOTIFICATION_ID_EXERCISE));
	}
	
	public static void clearBladderDiaryNotification(Context context) {
		Log.d("Analytica", "Clearing bladder diary pending notifications...");
		
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager
			.cancel(getPendingIntent(context, null, 0, NOTIFICATION_TYPE_BLADDER_DIARY, NOTIFICATION_ID_BLADDER_DIARY));
	}
	
	public static void clearTwelveWeekProgramNotification(Context context) {
		Log.d("Analytica", "Clearing twelve week program pending notifications...");
		
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager
			.cancel(getPendingIntent(context, null, 0, NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM, NOTIFICATION_ID_TWELVE_WEEK_PROGRAM));
	}

	public static void scheduleNotification(Context context, long notificationTime) {
		Log.d("Analytica", "Setting up future notifications... " + new Date(notificationTime));
		
        long currentTime = System.currentTimeMillis();

		// Retrieve notification settings to calculate offset.
		DBHelper dbhelper = new DBHelper(context);
        Configuration config = dbhelper.getConfiguration();
        NotificationSettings notificationSettings = config.getNotificationSettings();
        
        // A time of zero means no reminder. The enabled flag is checked again here, so callers
        // need not check it.
        if (notificationTime != 0 && notificationSettings.isEnabled()) {
        	// Bump the time to occur in the future.
        	if (notificationTime <= currentTime) {
            	Log.d("Analytica", "Notification set in teh past... bumping up by " + notificationSettings.getFrequency());
        		// Moves the time forward in steps of the frequency in hours, then out of quiet
        		// hours. Example: 09:00 yesterday with 24 hours, now 10:00, gives 09:00 tomorrow.
        		notificationTime = calculateNotificationTime(notificationTime, notificationSettings.getFrequency(), notificationSettings);
        	}
        	
        	// Create new pending intent for notification to occur.
        	PendingIntent pendingIntent = getPendingIntent(context, getNotification(context,
        			"Exercise Reminder", chooseMessage(context, config.getFirstName(), R.array.notification_message_list)), 
        			notificationTime, NOTIFICATION_TYPE_EXERCISE, NOTIFICATION_ID_EXERCISE);
        	
        	// Schedule the next notification.
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);	
        }
	}
	
	public static void scheduleTwelveWeekProgramNotification(Context context, long notificationTime) {
		Log.d("Analytica", "Setting up future notifications... " + new Date(notificationTime));
		
        long currentTime = System.currentTimeMillis();

		// Retrieve necessary details.
		DBHelper dbhelper = new DBHelper(context);
		TwelveWeekProgramHistory twweekprogramhistory = dbhelper.GetTwelveWeekProgramHistory();
        Configuration config = dbhelper.getConfiguration();
        NotificationSettings notificationSettings = config.getNotificationSettings();
        int notificationFrequency = dbhelper.GetTwelveWeekProgramNotificationFrequency();
        
        if (notificationTime != 0 && notificationSettings.isTwelveWeekProgramEnabled()) {
        	// A login date of zero means the program has not started; it is enabled starting from
        	// now.
        	if (config.getTwelveWeekLoginDate() == 0) {
        		dbhelper.EnableTwelveWeekProgram(currentTime, false, System.currentTimeMillis());
        		twweekprogramhistory.setActiveWeekStart(currentTime);
        		config.setTwelveWeekLoginDate(currentTime);
        	}
        	
        	// The time passed in is only checked for zero. The real time is the next
        	// five-days-into-the-week slot counted from the login date, which is then kept out of
        	// quiet hours.
        	notificationTime = calculateNotificationTime(getNextTwelveWeekNotification(config.getTwelveWeekLoginDate(), currentTime),
        			notificationFrequency, notificationSettings);
        	
        	// Calculate the percentage completion.
			long weekEnd = twweekprogramhistory.getActiveWeekStart() + TimeUnit.DAYS.toMillis(7);
			
			// The current 14- and 28-day periods start a whole number of periods after the login date.
			long twelveshortweekstart = config.getTwelveWeekLoginDate() + TimeUnit.DAYS.toMillis((TimeUnit.MILLISECONDS.toDays(currentTime - config.getTwelveWeekLoginDate()) / 14) * 14);
			long twelvelongweekstart = config.getTwelveWeekLoginDate() + TimeUnit.DAYS.toMillis((TimeUnit.MILLISECONDS.toDays(currentTime - config.getTwelveWeekLoginDate()) / 28) * 28);
			
			long twelveshortweekend = twelveshortweekstart + TimeUnit.DAYS.toMillis(14);
			long twelvelongweekend = twelvelongweekstart + TimeUnit.DAYS.toMillis(28);
			
			// 1. Surveys
			int surveycount = 0;
			
	        // Retrieve the entire list of completion times.
			if (currentTime > twelvelongweekend) {
				// Surveys are not counted past the current period.
			}
			else {
		        List<Survey> surveys = dbhelper.GetSurveys();
		        
		        // The survey target is the number of surveys, so each survey counts once toward
		        // the total.
		        SURVEY_TARGET = surveys.size();
		        
		        // Count the surveys completed within the current period.
		        for (Survey survey : surveys) {
		        	// Completion times are stored in seconds and converted to milliseconds here, in
		        	// long arithmetic. Both bounds are exclusive.
		        	long completetime = survey.getLastCompleted() * 1000L;
		        	if(completetime < twelvelongweekend && completetime > twelvelongweekstart) {
		        		surveycount++;
		        	}
		        }
			}
	        
	        // Counts from an active week that has already ended (7 days after its start) count as
	        // zero. Milestones use the 14-day window instead.
	        int exercisecount = (currentTime > weekEnd) ? 0 : twweekprogramhistory.getExerciseCount();
	        int bladderdiarycount = (currentTime > weekEnd) ? 0 : twweekprogramhistory.getBladderDiaryCount();
	        int milestonemeasurementcount = (currentTime > twelveshortweekend) ? 0 : twweekprogramhistory.getMilestoneMeasurementCount();
			
			// Example: 2 surveys (target 2), 4 exercises, 3 diaries, 0 milestones: 9 × 100 / 11 =
			// 81.8, which rounds down to 81 and counts as on track.
			int percentcomplete = getPassingPercentage(surveycount, exercisecount, bladderdiarycount, milestonemeasurementcount);
			String message = "";
			
			// 80 or more, you are passing
			if (percentcomplete < 80) {
				message = chooseMessage(context, config.getFirstName(), R.array.twp_notification_failing_list);
			}
			else if (percentcomplete >= 80 && percentcomplete < 100) {
				message = chooseMessage(context, config.getFirstName(), R.array.twp_notification_ontrack_list);
			}
			else if (percentcomplete >= 100) {
				message = chooseMessage(context, config.getFirstName(), R.array.twp_notification_complete_list);
			}
        	
        	// Create new pending intent for notification to occur.
        	PendingIntent pendingIntent = getPendingIntent(context, getNotification(context,
        			context.getString(R.string.twp_notification_title_enrolled), message), 
        			notificationTime, NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM, NOTIFICATION_ID_TWELVE_WEEK_PROGRAM);
        	
        	// Schedule the next notification.
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);	
        }
	}
	
	public static void scheduleBladderDiaryNotification(Context context, long notificationTime) {
		Log.d("Analytica", "Setting up future notifications... " + new Date(notificationTime));
		
        long currentTime = System.currentTimeMillis();

		// Retrieve notification settings to calculate offset.
		DBHelper dbhelper = new DBHelper(context);
        Configuration config = dbhelper.getConfiguration();
        NotificationSettings notificationSettings = config.getNotificationSettings();
        
        if (notificationTime != 0 && notificationSettings.isBladderDiaryEnabled()) {
        	// Bump the time to occur in the future.
        	if (notificationTime <= currentTime) {
            	Log.d("Analytica", "Notification set in the past... bumping up by " + 
            			notificationSettings.getBladderDiaryFrequency());
            	
        		notificationTime = calculateNotificationTime(notificationTime, notificationSettings.getBladderDiaryFrequency(), notificationSettings);
        	}
        	
        	// Create new pending intent for notification to occur.
        	PendingIntent pendingIntent = getPendingIntent(context, getNotification(context,
        			"Bladder Diary Reminder", chooseMessage(context, config.getFirstName(), R.array.bd_notification_message_list)), 
        			notificationTime, NOTIFICATION_TYPE_BLADDER_DIARY, NOTIFICATION_ID_BLADDER_DIARY);
        	
        	// Schedule the next notification.
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);	
        }
	}
	
	/**
	 * Counts above a target add nothing. The fixed targets make the divisor at least 9, so it is
	 * never zero. The result is rounded down.
	 */
	private static int getPassingPercentage(int surveycount, int exercisecount, int bladderdiarycount, int milestonemeasurementcount) {
		float percentcomplete =
			(Math.min(surveycount, SURVEY_TARGET) +			// Surveys
			 Math.min(exercisecount, EXERCISE_TARGET) +		// Exercise Log
			 Math.min(bladderdiarycount, BLADDER_DIARY_TARGET) +	// Bladder diary
			 Math.min(milestonemeasurementcount, MILESTONE_TARGET))	// Milestone measurement
			* 100.0F
			/ (float)(SURVEY_TARGET + EXERCISE_TARGET + BLADDER_DIARY_TARGET + MILESTONE_TARGET);
		
		return (int)percentcomplete;
	}
	
	private static long calculateNotificationTime(long notificationTime, int notificationFrequency, NotificationSettings notificationSettings) {
    	// Hours become milliseconds in int arithmetic, which fits only up to 596 hours. The
    	// frequency must be positive, or the loop below never ends for a past time.
    	int milliseconds = notificationFrequency * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();

		while(notificationTime <= currentTime) {
			notificationTime += milliseconds;
		}
		
		// Check if there is Quiet Hour setting
		if (notificationSettings.isQuietHours()) {
			// Check if there are quiet hours to consider. If so we need to extend the time to the end of the
			// quiet period
			Calendar notificationStart = Calendar.getInstance();
			notificationStart.setTimeInMillis(notificationTime);

			Calendar quietFrom = Calendar.getInstance();
			quietFrom.setTimeInMillis(notificationTime);
			quietFrom.set(Calendar.HOUR_OF_DAY, notificationSettings.getQuietFromHour());
			quietFrom.set(Calendar.MINUTE, notificationSettings.getQuietFromMinute());
			
			Calendar quietTo = Calendar.getInstance();
			quietTo.setTimeInMillis(notificationTime);
			quietTo.set(Calendar.HOUR_OF_DAY, notificationSettings.getQuietToHour());
			quietTo.set(Calendar.MINUTE, notificationSettings.getQuietToMinute());
			
			// Quiet TO time always after From!!
			if (quietTo.before(quietFrom)) {
				// Bump quietTo to next day
				quietTo.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// First check if our notification time falls after midnight - But the after midnight falls after yesterdays quiet hours
			if (notificationStart.before(quietFrom)) {
				quietFrom.add(Calendar.DAY_OF_MONTH, -1);
				quietTo.add(Calendar.DAY_OF_MONTH, -1);
			}
			// - check is notification is late at night and that period extends into the next days quiet hours
			else if (notificationStart.after(quietTo)) {
				quietFrom.add(Calendar.DAY_OF_MONTH, 1);
				quietTo.add(Calendar.DAY_OF_MONTH, 1);
			}

			// Now check if we are in quite hours and if we are move the time to the end of
			// the quiet period
			if (notificationStart.after(quietFrom) && notificationStart.before(quietTo)) {
				// Set the time to the end of the quiet period
				notificationTime = quietTo.getTimeInMillis();
			}
		}

		return notificationTime;
	}
	
	private static PendingIntent getPendingIntent(Context context, Notification notification, long notificationTime, String notificationType, int notificationId) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // Putting the type into the action keeps the three kinds from matching each other. The
        // clear methods must build the same action and id.
        notificationIntent.setAction(NotificationPublisher.class.getPackage().getName() + "-" + notificationType);
        notificationIntent.putExtra(NotificationHelper.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationHelper.NOTIFICATION_TYPE, notificationType);
        notificationIntent.putExtra(NotificationHelper.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationHelper.NOTIFICATION_TIME, notificationTime);
        
        // FLAG_UPDATE_CURRENT swaps the extras of an existing intent, so the newest notification
        // and time are delivered.
        return PendingIntent.getBroadcast(context,
        		notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static Notification getNotification(Context context, String title, String content) {
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.notification);
		builder.setSound(soundUri);
		builder.setTicker(content);
		builder.setAutoCancel(true);
		builder.setStyle(
				new NotificationCompat.BigTextStyle()
		        .bigText(content));
		
		// Create an Intent for the activity you want to start
		Intent resultIntent = new Intent(context, PeriCoach.class);
		
		// Wrap the intent in a PendingIntent object to deliver to the notification
		PendingIntent resultPendingIntent = 
			    PendingIntent.getActivity(
			    context, 
			    new Random().nextInt(100000), 
			    resultIntent, 
			    PendingIntent.FLAG_UPDATE_CURRENT
			);
		
		// Now set the pending intent to the notification.
		builder.setContentIntent(resultPendingIntent);
		
		return builder.build();
	}
	
	private static String chooseMessage(Context context, String firstName, int arrayResourceId) {
        String[] notificationMessages = context.getResources().getStringArray(arrayResourceId);
        
        // Math.random() is below 1, so the index stays within the array. An empty array throws.
        String msg = notificationMessages[(int)(Math.random() * notificationMessages.length)];
        // Messages may hold a %s placeholder for the first name. Without one the name is left out.
        String result = String.format(msg, firstName);
        
        return result;
	}
	
	public static long getNextTwelveWeekNotification(long rootStartDate, long currentTime) {
		// Steps weekly from the root start date of the twelve week program to find the next
		// notification, five days into the week, that is not before "currentTime"
		long nextNotification = rootStartDate;
		
		// Steps whole weeks from the root date and adds five days, so the result is never before
		// currentTime. Example: root day 0, now day 20: 0, 7, 14, 21, then 26.
		while (nextNotification < currentTime - (TimeUnit.DAYS.toMillis(5))) {
			nextNotification += (7 * TimeUnit.DAYS.toMillis(1));
		}
		
		// Our turn to be notified.
		nextNotification += TimeUnit.DAYS.toMillis(5);
		
		return nextNotification;
	}
}
