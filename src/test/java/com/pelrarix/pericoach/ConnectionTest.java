/*
 * Drives both ways of connecting the simulated Bluetooth device: tapping it on the connect screen,
 * and auto-connecting from an address already saved. Status is read back through the
 * GetConnectionStatus action of the Connectivity and DeviceInformation plug-ins. Each test starts
 * a new AppHost that is not yet connected, and closes it afterwards.
 */
package com.pelrarix.pericoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.android.ConnectDeviceActivity;
import com.pelrarix.pericoach.stubs.SimulatedDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(StartTestSupport.quiet());
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Asks the named service for its connection status and returns the raw answer text, which is a
     * JSON value.
     */
    private String status(String service) throws Exception {
        return host.answer(service, "GetConnectionStatus", "[]", 3);
    }

    @Test
    public void tappingThePairedDeviceConnectsAndStoresItsAddress() throws Exception {
        // Navigating to "connection" brings up ConnectDeviceActivity, which lists the simulated
        // device as paired.
        host.call("Navigation", "connection", "[]");
        assertTrue(host.front() instanceof ConnectDeviceActivity);
        assertEquals(SimulatedDevice.NAME, host.texts().get("nameLabel"));
        assertEquals("Paired", host.texts().get("detailsLabel"));

        // The screen is kept before the tap because the front activity changes once the device
        // connects.
        ConnectDeviceActivity screen = (ConnectDeviceActivity) host.front();
        host.tap("nameLabel");
        // the scan that the tap cancels is not restarted while the device connects
        screen.new RescanBroadcastReceiver().onReceive(screen, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Waits up to 5 seconds for the main PeriCoach activity to return to the front after
        // connecting.
        assertTrue(host.waitUntil(() -> host.front() instanceof PeriCoach, 5));
        // Connecting by tap is expected to save the device address through DBHelper.
        assertEquals(SimulatedDevice.ADDRESS, new DBHelper(host.getActivity()).GetDeviceAddress());
        assertTrue(Connectivity.isDeviceConnected());
        // The answer is a quoted JSON string, hence the escaped quotes in the expected text.
        assertEquals("\"connected\"", status("Connectivity"));
    }

    @Test
    public void autoConnectReportsTheDeviceUntilDisconnected() throws Exception {
        assertEquals("\"disconnected\"", status("Connectivity"));
        // Saving the address first gives AutoConnect a device to reach, since no screen is
        // involved in this test.
        new DBHelper(host.getActivity()).SaveDeviceAddress(SimulatedDevice.ADDRESS);

        host.call("Connectivity", "AutoConnect", "[]");
        assertTrue(host.waitUntil(Connectivity::isDeviceConnected, 5));
        // The first answer comes with whichever reply arrives first, which may be the details
        // asked for on connecting, before the battery level is known; a later call has it.
        String battery = SimulatedDevice.getBatteryPercent() + "%";
        // A one-element array lets the lambda keep the last answer, because a local variable it
        // captures cannot be reassigned.
        String[] answer = new String[1];
        assertTrue(host.waitUntil(() -> {
            try {
                answer[0] = status("DeviceInformation");
            } catch (Exception e) {
                // The checked exception from status is rethrown unchecked because the polling
                // lambda cannot declare it.
                throw new IllegalStateException(e);
            }
            return answer[0] != null && answer[0].contains(battery);
        }, 5));
        // Parses the answer that contained the battery text; earlier answers may lack the battery
        // level.
        JsonObject info = AppHost.json(answer[0]).getAsJsonObject();
        assertTrue(info.get("connected").getAsBoolean());
        assertEquals(SimulatedDevice.SERIAL, info.get("serialNumber").getAsString());
        assertEquals(SimulatedDevice.MODEL, info.get("model").getAsString());
        assertEquals("3.1.0.7", info.get("firmwareVersion").getAsString());
        assertEquals(battery, info.get("batteryLevel").getAsString());

        assertEquals("\"connected\"", status("Connectivity"));

        host.call("Connectivity", "Disconnect", "[]");
        // The status reads "disconnected" right after Disconnect, with no wait in between.
        assertEquals("\"disconnected\"", status("Connectivity"));
    }
}
