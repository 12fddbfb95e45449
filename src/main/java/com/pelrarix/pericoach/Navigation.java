package com.pelrarix.pericoach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrarix.pericoach.android.ConnectDeviceActivity;
import com.pelrarix.pericoach.android.MilestoneSessionActivity;
import com.pelrarix.pericoach.android.SessionActivity;
import com.pelrarix.pericoach.android.SessionReviewActivity;

import org.acra.ACRA;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class implements navigational functionality in the bridge
 */
public class Navigation extends CordovaPlugin {
    /**
     * Shared by both session launches, so onActivityResult answers either one.
     */
    private static final int EXERCISE_REQUEST_CODE = 555;
    private CallbackContext mCallbackContext;

    /**
     * Acts as a routing agent based on the action field included in json object
     * @param action - action string (e.g. make calibration)
     * @param args - union of params (using json)
     * @param callbackContext - interface to communicate completion context
     * @return true if action was valid and false otherwise
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("Analytica", "Bridge attempting navigation to: " + action);

        if (action.equals("exercise")) {
            // Only the latest context is kept. A later exercise or milestone request replaces it
            // before the first one returns.
            mCallbackContext = callbackContext;//save for later usage
            Activity activity = cordova.getActivity();
            Bundle extras = new Bundle();
            // Arguments are cast directly: the program and level ids must be strings and
            // orientation an Integer, or a ClassCastException is thrown.
            String programId = (String)args.get(0);
            extras.putString("com.pelrarix.pericoach.android.ProgramId", programId);
            extras.putString("com.pelrarix.pericoach.android.LevelId", (String)args.get(1));
            extras.putInt("com.pelrarix.pericoach.android.Orientation", (Integer)args.get(2));

            // The all-ones program id opens the milestone session; any other id opens the normal
            // session.
            Intent intent = new Intent(activity, programId.equals("11111111-1111-1111-1111-111111111111") ? MilestoneSessionActivity.class : SessionActivity.class);
            intent.putExtras(extras);

            // Registers this plugin as the result receiver so onActivityResult is called here.
            cordova.setActivityResultCallback(this);
            cordova.startActivityForResult(this, intent, EXERCISE_REQUEST_CODE);
            return true;
        } else if (action.equals("milestonemeasurement")) {
            mCallbackContext = callbackContext;//save for later usage
            Integer delta = (Integer)args.get(0);
            Activity activity = cordova.getActivity();
            Intent intent = new Intent(activity, MilestoneSessionActivity.class);
            Bundle extras = new Bundle();
            // The argument named delta is passed as the Orientation extra.
            extras.putInt("com.pelrarix.pericoach.android.Orientation", delta);
            intent.putExtras(extras);

            cordova.setActivityResultCallback(this);
            cordova.startActivityForResult(this, intent, EXERCISE_REQUEST_CODE);
            return true;
        } else if (action.equals("review")) {
            Activity activity = cordova.getActivity();
            activity.startActivity(new Intent(activity, SessionReviewActivity.class));
            return true;
        } else if (action.equals("connection")) {
            Activity activity = cordova.getActivity();
            activity.startActivity(new Intent(activity, ConnectDeviceActivity.class));
            return true;
        } else if (action.equals("error_report")) {
            Log.d("Analytica", "ACRA:   HERE   WE   GO   !");
            // Triggers an ACRA report with no exception attached.
            ACRA.getErrorReporter().handleException(null);
            Log.d("Analytica", "ACRA: ..............ok i'm done now...");
            return true;
        }
        return false;
    }

    /**
     * Handles any return parameters from this plugin
     * @param requestCode - request code
     * @param resultCode - result code
     * @param data - returned intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Analytica","RETURNED TO NAVIGATION WITH: "+requestCode+", "+resultCode+", "+data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_FREE produce a reply: true for RESULT_OK and false for
        // RESULT_FREE. Other codes leave the call unanswered.
        if (requestCode == EXERCISE_REQUEST_CODE && (resultCode == Activity.RESULT_OK || resultCode == SessionActivity.RESULT_FREE)) {
            Log.i("Analytica","Sending response code");
            PluginResult res = new PluginResult(PluginResult.Status.OK, resultCode == Activity.RESULT_OK);
            mCallbackContext.sendPluginResult(res);
        }
    }
}
