/*
 * Shows a styled, button-driven dialog and reports the user's choice back to JavaScript. execute
 * reads a title and two message parts from the arguments, then builds and shows the dialog on the
 * UI thread; Cancel answers the callback with 1 and Save with 2, both as OK results. The Learn
 * More button opens a second informational dialog on top, which closes with its own OK button and
 * sends nothing to the callback. Both dialogs are kept in fields so their click handlers can
 * dismiss them.
 */
package com.pelrarix.pericoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomDialog extends CordovaPlugin {
    /**
     * Reassigned on every ShowDialog call; the click handlers read this field when clicked, so
     * they act on the dialog most recently created.
     */
    private AlertDialog alertDialog = null;

    private AlertDialog alertDialogLearnMore = null;

    private static final String TAG = "CustomDialog";

    @Override
    public boolean execute(final String action, final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        if (action.equals("ShowDialog"))
        {
            // getString throws JSONException when fewer than three arguments are given, which
            // leaves execute before anything is shown.
            final String title = args.getString(0);
            final String firstpart = args.getString(1);
            final String secondpart = args.getString(2);

            // Every view operation is deferred into this runnable because Cordova calls execute
            // off the UI thread by default.
            final Runnable showDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    final Activity objActivity = CustomDialog.this.cordova.getActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(objActivity);
                    LayoutInflater inflater = objActivity.getLayoutInflater();
                    // Passing null as the parent inflates the layout unattached; the builder
                    // adopts it through setView below.
                    View dialogView = inflater.inflate(R.layout.custom_dialog_device_setup_complete, null);
                    TextView txtTitle =(TextView) dialogView.findViewById(R.id.txtTitle);
                    TextView txtMessage1 =(TextView) dialogView.findViewById(R.id.txtMessage1);
                    TextView txtMessage2 =(TextView) dialogView.findViewById(R.id.txtMessage2);
                    TextView txtMessage3 =(TextView) dialogView.findViewById(R.id.txtMessage3);
                    final TextView btnCancel =(TextView) dialogView.findViewById(R.id.btnCancel);
                    final TextView btnLearnMore =(TextView) dialogView.findViewById(R.id.btnLearnMore);
                    final TextView btnSave =(TextView) dialogView.findViewById(R.id.btnSave);
                    Typeface font = Typeface.createFromAsset(objActivity.getAssets(), "fonts/varelaRound_regular_1.otf");

                    // The font goes to all seven text views and buttons; without it each keeps the
                    // layout's own typeface.
                    if(font!=null){
                        Log.d(TAG,"execute() font applied");
                        txtTitle.setTypeface(font);
                        txtMessage1.setTypeface(font);
                        txtMessage2.setTypeface(font);
                        txtMessage3.setTypeface(font);
                        btnCancel.setTypeface(font);
                        btnLearnMore.setTypeface(font);
                        btnSave.setTypeface(font);
                    }

                    // Both message parts are joined with one space into the first message view,
                    // e.g. "Pairing" and "done" become "Pairing done".
                    txtMessage1.setText(firstpart+" "+secondpart);
                    txtTitle.setText(title);
                    txtMessage2.setVisibility(View.GONE);
                    txtMessage3.setVisibility(View.GONE);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel and Save both dismiss the dialog and report a code with
                            // status OK: 1 here, 2 for Save.
                            alertDialog.dismiss();
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));

                        }
                    });

                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 2));
                        }
                    });

                    btnLearnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Leaves the main dialog open beneath the Learn More dialog and sends
                            // no result, so the callback still waits for Cancel or Save.
                            showLearnMoreDialog(action,args,callbackContext,objActivity);
                        }
                    });

                    builder.setView(dialogView);


                    //Not cancelable by other keys; dismissed through the dialog buttons.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            // Reports the same code as Cancel, so JavaScript cannot tell a cancel
                            // from the Cancel button.
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));
                        }
                    });
                    // With cancelable off, the back key and outside touches do nothing, so the
                    // cancel listener runs only if cancel() is called on the dialog.
                    builder.setCancelable(false);

                    alertDialog = builder.create();
                    // The window feature must be requested before show() installs the content; the
                    // transparent background lets the layout's own shape show instead of the
                    // default dialog frame.
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    try{
                        // If show() fails, the error is logged and sent to the callback.
                        alertDialog.show();
                    }
                    catch (Exception ex){
                        Log.e(ex.getMessage(),"CustomDialog - ShowDialog - Error");
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.toString()));
                    }
                }
            };
            //Executes the runnable in the UI thread.
            cordova.getActivity().runOnUiThread(showDialogRunnable);
        }

        // Returns true for ShowDialog, before the dialog is shown. An unknown action returns
        // false, which Cordova answers as an invalid action.
        return action.equals("ShowDialog");
    }

    /**
     * Builds a one-button informational dialog whose text comes from a string resource, stored in
     * alertDialogLearnMore so the OK handler can dismiss it.
     */
    private void showLearnMoreDialog(String action, JSONArray args, CallbackContext callbackContext,Activity objActivity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(objActivity);
        LayoutInflater inflater = objActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_learn_more, null);
        TextView txtTitle =(TextView) dialogView.findViewById(R.id.txtTitle);
        TextView txtMessage1 =(TextView) dialogView.findViewById(R.id.txtMessage1);
        final TextView btnOk =(TextView) dialogView.findViewById(R.id.btnOk);


        Typeface font = Typeface.createFromAsset(objActivity.getAssets(), "fonts/varelaRound_regular_1.otf");

        if(font!=null){
            Log.d(TAG,"showLearnMoreDialog() font applied");
            txtTitle.setTypeface(font);
            txtMessage1.setTypeface(font);
            btnOk.setTypeface(font);
        }

        final String strLearnMore = objActivity.getResources().getString(R.string.custom_dialog_message_learn_more);
        txtMessage1.setText(strLearnMore);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogLearnMore.dismiss();
            }
        });
        builder.setView(dialogView);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        // Same setup as the main dialog: only the OK button closes it.
        builder.setCancelable(false);

        alertDialogLearnMore = builder.create();
        alertDialogLearnMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogLearnMore.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try{
            // A failure to show is only logged; unlike the main dialog, nothing is sent to the
            // callback.
            alertDialogLearnMore.show();
        }
        catch (Exception ex){
            Log.e(ex.getMessage(),"showLearnMoreDialog() CustomDialog - alertDialogLearnMore - Error");
        }
    }
}
