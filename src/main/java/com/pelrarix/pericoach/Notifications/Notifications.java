/*
 * Cordova plugin with six actions. The three clear actions cancel the pending alarm of one
 * notification type. The three set actions read a millisecond time from the first argument, save
 * it through DBHelper and then schedule the alarm. Each handled action replies OK with true and
 * returns true; an unrecognised action returns false.
 */
package com.pelrarix.pericoach.Notifications;

import android.util.Log;

import com.pelrarix.pericoach.DataAccess.DBHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Notifications extends CordovaPlugin {
	
	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.d("Analytica", "Notifications - execute " + action);
		
		// Cancelling works because getPendingIntent rebuilds the same action and request code,
		// which is the notification id. PendingIntent matching ignores extras, so the null
		// notification and zero time passed there still match the scheduled alarm.
		if (action.equals("clearNotification")) {
			// Cancel any pending notifications.
			NotificationHelper.clearNotification(cordova.getActivity());
			
	        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
	        callbackContext.sendPluginResult(result);
			
			return true;
		}
		else if (action.equals("clearBladderDiaryNotification")) {
			// Cancel any pending notifications.
			NotificationHelper.clearBladderDiaryNotification(cordova.getActivity());
			
	        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
	        callbackContext.sendPluginResult(result);
			
			return true;
		}
		else if (action.equals("clearTwelveWeekProgramNotification")) {
			// Cancel any pending notifications.
			NotificationHelper.clearTwelveWeekProgramNotification(cordova.getActivity());
			
	        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
	        callbackContext.sendPluginResult(result);
			
			return true;
		}
		else if (action.equals("setNotification")) {
			// The value is epoch milliseconds, compared against System.currentTimeMillis when
			// scheduling. A missing or non-numeric argument throws JSONException out of execute.
			long notificationTime = args.getLong(0);
			
			// Save to database.
			DBHelper dbhelper = new DBHelper(cordova.getActivity());
			// The raw requested time is stored, not the bumped time that scheduling may compute. A
			// value of 0 is stored, but scheduleNotification then schedules nothing.
			dbhelper.SetNextNotification(notificationTime);
			
			NotificationHelper.scheduleNotification(cordova.getActivity(), notificationTime);
			
	        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
	        callbackContext.sendPluginResult(result);
			
			return true;
		}
		else if (action.equals("setBladderDiaryNotification")) {
			long notificationTime = args.getLong(0);
			
			// Save to database.
			DBHelper dbhelper = new DBHelper(cordova.getActivity());
			dbhelper.SetBladderDiaryNextNotification(notificationTime);
			
			NotificationHelper.scheduleBladderDiaryNotification(cordova.getActivity(), notificationTime);
			
	        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
	        callbackContext.sendPluginResult(result);
			
			return true;
		}
		else if (action.equals("setTwelveWeekProgramNotification")) {
			// The twelve week scheduler recomputes the alarm from the login date. This argument
			// only needs to be nonzero for scheduling to happen.
			long notificationTime = args.getLong(0);
			
			// Save to database.
			DBHelper dbhelper = new DBHelper(cordova.getActivity());
			dbhelper.SetNextTwelveWeekProgramNotification(notificationTime);
			
			NotificationHelper.scheduleTwelveWeekProgramNotification(cordova.getActivity(), notificationTime);
			
	        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
	        callbackContext.sendPluginResult(result);
			
			return true;
		}

		// Returning false tells Cordova the action is invalid, and no plugin result is sent.
		return false;
	}
}
