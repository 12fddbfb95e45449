/*
 * Wraps one Android BluetoothDevice as a Device. connectSpecific opens an RFCOMM socket to it and
 * keeps the socket in mSocket, and the stream getters read from that socket. mSocket is null
 * whenever there is no socket, and both stream getters then return null. disconnectSpecific closes
 * the streams and the socket and resets mSocket. connectSpecific calls it on any failure, and
 * onConnectionLost goes through the inherited disconnect().
 */
package com.pelrarix.pericoach.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.pelrarix.pericoach.generic.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BTDevice extends Device {
    /**
     * Fixed service record UUID given to both socket factory calls in connectSpecific.
     */
    private static final UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    // Member fields
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    private final BluetoothDevice mBTDevice;
	/**
	 * Null until connectSpecific creates a socket, and set back to null by disconnectSpecific.
	 */
	private BluetoothSocket mSocket = null;
	
	public BTDevice(BluetoothDevice device) {
		mBTDevice = device;
	}
    
    public final BluetoothDevice getBluetoothDeviceInfo() {
        return mBTDevice;
    }

	@Override
	protected boolean connectSpecific() {
	    // With no wrapped device there is nothing to connect, and the log line below would
	    // dereference it.
	    if(mBTDevice == null) return false;
	    
		Log.d("Analytica", "Attempting to connect to: "+mBTDevice.getName()+" ("+mBTDevice.getAddress()+")");
		
		try {
            // Get the BluetoothAdapter
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter == null) return false;
            
            Log.d("Analytica", "Cancelling discovery...");
            // An ongoing discovery scan slows down connection attempts, so it is cancelled first.
            adapter.cancelDiscovery();
            
            try {
	            // API level 10 and above use the insecure variant, which does not require an
	            // authenticated link; older levels use the secure one.
	            if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
	                Log.d("Analytica", "API ver " + currentapiVersion + ", using createInsecureRfcommSocketToServiceRecord");
	                mSocket = mBTDevice.createInsecureRfcommSocketToServiceRecord(mUUID);
	            } else {
	                Log.d("Analytica", "API ver " + currentapiVersion + ", using createRfcommSocketToServiceRecord");
	                mSocket = mBTDevice.createRfcommSocketToServiceRecord(mUUID);
	            }
            } catch(IOException e) {
                // Fall back to the hidden createRfcommSocket method on channel 1
                Log.i("Analytica", "Connection failed, retrying using reflection (createRfcommSocket)");

                // Reached only when the factory call threw IOException; it looks up a
                // createRfcommSocket(int) method by reflection and invokes it for channel 1, and
                // lookup or invoke failures go to the outer catch.
                Method m = mBTDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class }); 
                mSocket = (BluetoothSocket)m.invoke(mBTDevice, 1);	
            }

            Log.d("Analytica", "Connecting...");
            // Blocks until connected or throws; any exception lands in the outer catch.
            mSocket.connect();

            return true;
        } catch(Exception e) {
        	Log.e("Analytica","Error connecting to BT device: "+ e.getMessage(), e);
            // Releases a half-made socket so mSocket is null again after a failed attempt.
            disconnectSpecific();
            return false;
        }
	}
	
	@Override
	protected void disconnectSpecific() {
	    if(mSocket != null) {
	        // Streams are closed before the socket, and each close failure is only printed so the
	        // later steps still run.
	        InputStream in = getInputStream();
	        if(in != null) {
	            try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
	        }
            OutputStream out = getOutputStream();
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            try {
                mSocket.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
            
	        // Cleared even if close threw, so the getters return null and the next connect starts
	        // fresh.
	        mSocket = null;
	    }
	}
	
	@Override
	protected InputStream getInputStream() {
	    InputStream result = null;
	    if(mSocket != null) {
	        try {
                // Null is returned both when there is no socket and when fetching the stream
                // throws.
                result = mSocket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
	    }
	    return result;
	}
	
	@Override
	protected OutputStream getOutputStream() {
        OutputStream result = null;
        if(mSocket != null) {
            try {
                result = mSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
	}
    
	@Override
	protected String getDeviceId() {
	    // The hardware address is the identifier, so mBTDevice must be non-null here.
	    return mBTDevice.getAddress();
	}
	
	
	@Override
	protected void onConnectionLost() {
		disconnect();
	}
}
