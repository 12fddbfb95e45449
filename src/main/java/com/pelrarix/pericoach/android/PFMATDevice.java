package com.pelrarix.pericoach.android;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrarix.pericoach.Connectivity;
import com.pelrarix.pericoach.generic.Device;

/**
 * Holds the app's current device and connects it off the UI thread, reporting the outcome as a
 * broadcast to the caller's context.
 */
public class PFMATDevice {

    private static Device mDevice = null;

    public static Device getDevice() {
        return mDevice;
    }

    /**
     * Makes a BTDevice for the given Bluetooth device current. The same address keeps the current
     * object, so a session's device survives a reconnect.
     */
    public static synchronized void specifyDevice(BluetoothDevice device) {
        if (mDevice instanceof BTDevice
                && ((BTDevice) mDevice).getBluetoothDeviceInfo().getAddress().equals(device.getAddress())) {
            return;
        }
        disconnect();
        mDevice = new BTDevice(device);
    }

    public static void connect(Context context, String successAction, String failAction) {
        connect(context, successAction, failAction, true, false);
    }

    /**
     * @param notify broadcast successAction or failAction when done
     * @param keepConnection a device that is already connected counts as connected; otherwise the
     *                       link is made anew
     */
    public static void connect(final Context context, final String successAction, final String failAction,
                               final boolean notify, final boolean keepConnection) {
        final Device device = mDevice;
        new Thread("PFMATConnect") {
            @Override
            public void run() {
                boolean connected = false;
                if (device != null) {
                    if (!keepConnection || !device.isConnected()) {
                        device.disconnect();
                        device.connect();
                    }
                    connected = device.isConnected() && device.sendGetDeviceDetails();
                }
                Log.d("Analytica", "PFMATDevice connect: " + connected);
                Connectivity.setDeviceConnected(connected);
                String action = connected ? successAction : failAction;
                if (notify && action != null) {
                    context.sendBroadcast(new Intent(action));
                }
            }
        }.start();
    }

    public static void disconnect() {
        Connectivity.setDeviceConnected(false);
        if (mDevice != null) {
            mDevice.disconnect();
        }
    }
}
