// Stand-in for the Bluetooth link: a Robolectric shadow of BluetoothSocket that, when the app
// connects to the simulated device's address, hands the socket's streams to a SimulatedDevice.
// Registered in src/test/resources/robolectric.properties.
package com.pelrarix.pericoach.stubs;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

@Implements(BluetoothSocket.class)
public class ShadowSimulatedSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket realSocket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (!SimulatedDevice.ADDRESS.equals(realSocket.getRemoteDevice().getAddress()))
            throw new IOException("No device answers at " + realSocket.getRemoteDevice().getAddress());
        super.connect();
        final java.io.PipedInputStream requests = getOutputStreamSink();
        final java.io.PipedOutputStream answers = getInputStreamFeeder();
        Thread server = new Thread("SimulatedDevice") {
            @Override
            public void run() {
                new SimulatedDevice().serve(ShadowSimulatedSocket.this, requests, answers);
            }
        };
        server.setDaemon(true);
        server.start();
    }

    boolean isOpen() {
        return isConnected();
    }
}
