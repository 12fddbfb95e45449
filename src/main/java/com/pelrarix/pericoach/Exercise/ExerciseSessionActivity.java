/*
 * Shows the string passed in the intent extra as large text, then sends an OK result with
 * keep-callback set through the static Cordova callback. Up navigation in the action bar returns
 * to the parent activity. The static callback must be assigned before the activity is created,
 * because onCreate uses it without checking.
 */
package com.pelrarix.pericoach.Exercise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class ExerciseSessionActivity extends Activity {
	/**
	 * Shared across instances and set from outside; onCreate sends through it unconditionally, so
	 * it must be non-null by then.
	 */
	public static CallbackContext callbackContext = null;
	
	public static final String EXTRA_MESSAGE = "ExtraMessage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    Intent intent = getIntent();
		// An absent extra yields null, which shows as "Message: null".
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		
		TextView textView = new TextView(this);
		textView.setTextSize(40);
		textView.setText("Message: " + message);
		
		setContentView(textView);
		
		PluginResult result = new PluginResult(PluginResult.Status.OK, "During the show...");
		// Keeping the callback lets later results reach the JavaScript side through the same
		// callback.
		result.setKeepCallback(true);
		
		callbackContext.sendPluginResult(result);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
