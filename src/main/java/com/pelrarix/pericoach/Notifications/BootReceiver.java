package com.pelrarix.pericoach.Notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.Configuration;
import com.pelrarix.pericoach.DataAccess.Entities.NotificationSettings;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * BroadcastReceiver to receive BOOT_COMPLETED events. Will set up notifications if applicable. This
 * is necessary since the AlarmManager notifications will only persist across reboots if the app is set
 * up to receive BOOT_COMPLETED events.
 */
public class BootReceiver extends BroadcastReceiver {
	
	/**
	 * Alarms set through AlarmManager are gone after a reboot, so each enabled reminder is
	 * registered again from its stored next time.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
	        // The receiver can run before any activity has started, so crash reporting is set up
	        // here as well.
	        Fabric.with(context, new Crashlytics());
	        
	        DBHelper dbhelper = new DBHelper(context);
	        Configuration config = dbhelper.getConfiguration();
	        NotificationSettings notificationSettings = config.getNotificationSettings();
	    	
	        // Set up exercise notifications.
		    boolean isNotificationEnabled = notificationSettings.isEnabled();
		    long nextNotification = dbhelper.GetNextNotification();
		    
		    // A stored time of zero or less means no reminder of this kind is pending. Past times
		    // are still passed on; the schedule methods move them into the future.
		    if (isNotificationEnabled && nextNotification > 0) {
				NotificationHelper.scheduleNotification(context, nextNotification);
		    }
	        
	        // Set up bladder diary notifications.
		    boolean isBDNotificationEnabled = notificationSettings.isBladderDiaryEnabled();
		    long nextBDNotification = dbhelper.GetNextBladderDiaryNotification();
		    
		    if (isBDNotificationEnabled && nextBDNotification > 0) {
		    	NotificationHelper.scheduleBladderDiaryNotification(context, nextBDNotification);
		    }
		    
	        // Set up twelve week program notifications.
		    boolean isTWPNotificationEnabled = notificationSettings.isTwelveWeekProgramEnabled();
		    long nextTWPNotification = dbhelper.GetNextTwelveWeekProgramNotification();
		    
		    if (isTWPNotificationEnabled && nextTWPNotification > 0) {
		    	NotificationHelper.scheduleTwelveWeekProgramNotification(context, nextTWPNotification);
		    }
	    }
    }
}
