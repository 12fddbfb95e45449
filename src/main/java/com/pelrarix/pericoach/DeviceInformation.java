/*
 * Reports connection and device details to the web bridge as JSON. The app version is read from
 * the package manager. If the device is missing or not connected, a default record is sent at
 * once. Otherwise an observer is registered on the device and a battery request is sent, and the
 * reply is filled in from the observer's callback. onDestroy removes that observer.
 */
package com.pelrarix.pericoach;

import android.content.pm.PackageManager;
import android.util.Log;

import com.pelrarix.pericoach.android.PFMATDevice;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.DeviceInfoObserver;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class implements functionality related to the retrieval of device specific information
 */
public class DeviceInformation extends CordovaPlugin {
    @Override
    public void onDestroy() {
        // Drops the observer so the device no longer calls back into this plugin once it is
        // destroyed.
        if(PFMATDevice.getDevice() != null) {
            PFMATDevice.getDevice().setDeviceInfoObserver(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if(action.equals("GetConnectionStatus")) {
            String appVersion = "";

            try {
                // If the lookup fails, appVersion stays empty and the reply is still sent.
                appVersion = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                Log.e("Analytica", "Error trying to retrieve app version", e);
            }

            Device device = PFMATDevice.getDevice();
            // Any of three cases (bridge connectivity off, no device or a device not connected)
            // gives the default record, with only the version filled in.
            if(!Connectivity.isDeviceConnected() || device == null || !device.isConnected()) {
                Gson gson = new Gson();
                DeviceInfo d = new DeviceInfo();
                d.appVersion = appVersion;
                String jsonStatus = gson.toJson(d);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonStatus));
            } else {
                //Request device information and setup callback
                final String finalAppVersion = appVersion;
                // The reply is sent from the observer, not here; registering it before the battery
                // request below ensures the answer is not missed.
                PFMATDevice.getDevice().setDeviceInfoObserver(new DeviceInfoObserver() {
                    @Override
                    public void onInfoChange(Device.Information deviceInfo) {
                        DeviceInfo d = new DeviceInfo();
                        d.connected = true;
                        d.appVersion = finalAppVersion;
                        d.batteryLevel = ((int) deviceInfo.mBatteryPercent) + "%";
                        d.model = deviceInfo.mModel;
                        d.serialNumber = deviceInfo.mSerialNumber;
                        d.firmwareVersion = String.format("%d.%d.%d.%d", deviceInfo.mFirmwareVersion >> 24,
                                                    (deviceInfo.mFirmwareVersion >> 16) & 0xff,
                                                    (deviceInfo.mFirmwareVersion >> 8) & 0xff,
                                                    deviceInfo.mFirmwareVersion & 0xff );

                        String jsonStatus = (new Gson()).toJson(d);
                        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonStatus);
                        callbackContext.sendPluginResult(result);
                    }
                });

                // This request is what triggers the info change that answers the call.
                device.sendGetBatteryStatus();
            }
            return true;
        }
        return false;
    }

    /**
     * This class outlines all of the response parameters expected in JSON format
     */
    public class DeviceInfo {
        /**
         * The defaults are what Gson sends when the device is unavailable.
         */
        public boolean connected = false;
        public String batteryLevel = "N/A";
        public String model = "N/A";
        public String serialNumber = "N/A";
        public String firmwareVersion = "N/A";
        public String appVersion = "";
    }
}
