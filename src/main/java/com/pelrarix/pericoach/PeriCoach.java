/*
 * Hosts the Cordova web app, loads its start page and disconnects the device when the activity is
 * destroyed. A plugin class name restored from saved state gates the delivery of activity results.
 */
package com.pelrarix.pericoach;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrarix.pericoach.android.PFMATDevice;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class PeriCoach extends CordovaActivity
{
    private String callbackClass;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Fabric.with(this, new Crashlytics());

        // Only a recreated activity has saved state, so on a fresh launch callbackClass stays
        // null.
        if (savedInstanceState != null ) {
            callbackClass = savedInstanceState.getString("callbackClass");
            Log.i("Analytica","$$$$$: CALLBACK CLASS: "+callbackClass);
        }

        super.onCreate(savedInstanceState);
        super.loadUrl(Config.getStartUrl());
    }

    @Override
    public void onDestroy() {
        PFMATDevice.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("Analytica","$$$$$$$$$$$$$$$ CATCHING A STRAY ACTIVITY RESULT!! data: "+requestCode+", "+resultCode+", "+intent);
        Log.i("Analytica","$$$$$: ACTIVITY RESULT CALLBACK: ");
        // If the saved class names a plugin the manager no longer has, the result is dropped;
        // otherwise, and when no class was saved, it goes to Cordova.
        if (callbackClass != null ) {
            if (appView.getPluginManager().getPlugin(callbackClass) == null) {
               return;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
