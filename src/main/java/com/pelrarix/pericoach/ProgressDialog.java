package com.pelrarix.pericoach;

import android.app.Activity;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The task of this class is to handle ProgressDialogs.  In this case, the intention is to
 * show a dialog box while an async process completes.
 */
public class ProgressDialog extends CordovaPlugin {
    private android.app.ProgressDialog mCalibrationHourglass = null;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if(action.equals("ShowDialog")) {
            final Activity activity = this.cordova.getActivity();
            // Dialogs are made and shown on the UI thread; Cordova calls execute on another.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog still open from an earlier ShowDialog is closed, not lost.
                    if (mCalibrationHourglass != null)
                        mCalibrationHourglass.dismiss();
                    mCalibrationHourglass = new android.app.ProgressDialog(activity);
                    mCalibrationHourglass.setMessage("Synchronizing with server...");
                    mCalibrationHourglass.setIndeterminate(true);
                    // Cancelable, so the user can dismiss it before HideDialog arrives.
                    mCalibrationHourglass.setCancelable(true);
                    try {
                        // A failure to show is only logged, and the call still replies OK.
                        mCalibrationHourglass.show();
                    } catch ( Exception e ) {
                        Log.e(e.getMessage(), "ProgressDialog - ShowDialog - Error");
                    }
                }
            });

            callbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, "OK") );
            return true;
        } else if(action.equals("HideDialog")) {
            // Without an earlier ShowDialog there is nothing to close. The next ShowDialog
            // creates a new dialog.
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCalibrationHourglass != null)
                        mCalibrationHourglass.dismiss();
                }
            });
            callbackContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, "OK") );
            return true;
        }
        return false;
    }
}
