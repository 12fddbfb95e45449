/*
 * Exposes Bluetooth connection control to the Cordova JavaScript layer and to other Java code
 * through static methods. execute dispatches three action names: AutoConnect looks up a stored
 * device address and hands it to PFMATDevice, Disconnect clears the shared flag and asks
 * PFMATDevice to drop the link, and GetConnectionStatus queries the current device and reports the
 * answer. The static isDeviceConnected flag is shared by all callers and is changed only by
 * GetConnectionStatus and Disconnect.
 */
package com.pelrarix.pericoach;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.android.BTDevice;
import com.pelrarix.pericoach.android.PFMATDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Connectivity extends CordovaPlugin {

    public static final String DEVICE_NAME = "WT12-A";
    /**
     * Process-wide rather than per plugin instance; it holds whatever the last status query or
     * disconnect set.
     */
    private static boolean isDeviceConnected = false;

    public static boolean isDeviceConnected() {
        return isDeviceConnected;
    }

    public static void setDeviceConnected(boolean isDeviceConnected) {
        Connectivity.isDeviceConnected = isDeviceConnected;
    }




    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        // AutoConnect and Disconnect return true without sending any result to the callback, so
        // the JavaScript side gets no success or failure for them.
        if (action.equals("AutoConnect"))
        {
            //computation
            Connectivity.AutoConnect(cordova.getActivity());
            return true;
        }
        else if (action.equals("Disconnect"))
        {
            //computation
            Disconnect();
            return true;
        }
        else if (action.equals("GetConnectionStatus"))
        {
            //computation and return the result
            boolean result = Connectivity.GetConnectionStatusByReadingFromDevice();
            // The fresh reading overwrites the shared flag, so later isDeviceConnected() calls see
            // it too.
            Connectivity.setDeviceConnected(result);

            String stringRes = "disconnected";

            if (Connectivity.isDeviceConnected)
            {
                stringRes = "connected";
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, stringRes));
            //Sent the result
            return true;
        }
        // Returning false makes Cordova report the action as invalid.
        return false;

    }

    public static boolean AutoConnect(Context context)
    {
        return AutoConnect(context, null, null);
    }

    /**
     * Returns true once a connection attempt is handed to PFMATDevice, not when the link is up;
     * returns false if no valid address is stored or the adapter is missing or switched off. The
     * fourth argument to connect is true only when a startAction is given.
     */
    public static boolean AutoConnect(Context context, String startAction, String fileName)
    {
        boolean result = false;
        String address = new DBHelper(context).GetDeviceAddress();

        if(address != null && BluetoothAdapter.checkBluetoothAddress(address))
        {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if(ba != null && ba.isEnabled())
            {
                //Connect to the device
                PFMATDevice.specifyDevice(ba.getRemoteDevice(address));
                PFMATDevice.connect(context, startAction, fileName, startAction != null, true);

                result = true;
            }
        }
        return result;
    }


    public void Disconnect() {
        try {
            setDeviceConnected(false);
            PFMATDevice.disconnect();
        } catch (Exception e) {
            Log.e("Analytica","Connectivity.java Exception - "+e.getMessage(),e);
        }
    }

    public static boolean GetConnectionStatusByReadingFromDevice() {
        boolean result = false;
        try {
            // Any exception here, including a failed cast when the current device is not a
            // BTDevice, is logged and leaves the result false.
            BTDevice btDevice = (BTDevice) PFMATDevice.getDevice();
            if(btDevice !=null){
                result = btDevice.sendGetDeviceDetails();
            }
        } catch (Exception e) {
            Log.d("Analytica","Connectivity.java Exception - "+e.getMessage());
        }

        return result;
    }

}
