/*
 * Receives the alarm broadcasts that NotificationHelper.getPendingIntent builds. It posts the
 * Notification carried in the extras and then schedules the next alarm of the same type. The time
 * that just fired is passed back in. The exercise and bladder diary schedulers push a past time
 * forward by their frequency, while the twelve week scheduler recomputes its time, so each alarm
 * sets up its successor.
 */
package com.pelrarix.pericoach.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class NotificationPublisher extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    Fabric.with(context, new Crashlytics());
	    
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NotificationHelper.NOTIFICATION);
		// A missing id defaults to 0, which is the exercise id.
		int id = intent.getIntExtra(NotificationHelper.NOTIFICATION_ID, 0);
		// A missing time defaults to now. Because it is then not in the future, the schedulers
		// bump it forward.
		long notificationTime = intent.getLongExtra(NotificationHelper.NOTIFICATION_TIME, System.currentTimeMillis());
		String notificationType = intent.getStringExtra(NotificationHelper.NOTIFICATION_TYPE);
		
		// Posting under the type's fixed id replaces any still-visible notification of that type.
		// A type matching none of the branches below is posted, but no successor is scheduled.
		notificationManager.notify(id, notification);
		
		// A missing type is treated as an exercise notification.
		if (notificationType == null || notificationType.equals(NotificationHelper.NOTIFICATION_TYPE_EXERCISE)) {
			NotificationHelper.scheduleNotification(context, notificationTime);
		}
		else if (notificationType.equals(NotificationHelper.NOTIFICATION_TYPE_BLADDER_DIARY)) {
			NotificationHelper.scheduleBladderDiaryNotification(context, notificationTime);
		}
		else if (notificationType.equals(NotificationHelper.NOTIFICATION_TYPE_TWELVE_WEEK_PROGRAM)) {
			NotificationHelper.scheduleTwelveWeekProgramNotification(context, notificationTime);
		}		
	}
}
