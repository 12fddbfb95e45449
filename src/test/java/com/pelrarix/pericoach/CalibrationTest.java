/*
 * Runs the calibration flow through the DeviceCalibration plug-in the way the web layer does,
 * against a simulated device under Robolectric. The flow is start, then one or more
 * squeeze-and-rest reps, then a status check, save and stop. The first test reads the saved row
 * back through DBHelper and compares it with the simulated squeeze, rest and voltage levels. The
 * second test shows that weak squeezes first make the app raise the device voltages and only later
 * make it ask for an adjustment. Each test gets a fresh, connected AppHost and closes it
 * afterwards.
 */
package com.pelrarix.pericoach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.stubs.SimulatedDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    private AppHost host;

    @Before
    public void connect() throws Exception {
        host = new AppHost(StartTestSupport.quiet());
        // Connecting here means every calibration call in a test runs against a device that is
        // already connected.
        host.connectDevice();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Calls one DeviceCalibration action with a JSON array of arguments and returns the text of
     * its answer.
     */
    private String calibration(String action, String args) throws Exception {
        return host.answer("DeviceCalibration", action, args, 0);
    }

    /** One squeeze and rest as the web layer runs it; answers whether to ask for an adjustment. */
    private String rep(int squeezePercent) throws Exception {
        host.squeeze(squeezePercent);
        // The pause gives the device time to report the new level before the squeeze samples are
        // taken; the same pause follows the release before the rest samples.
        host.waitSeconds(1.3);
        calibration("takeSqueezeSamples", "[1000]");
        host.squeeze(0);
        host.waitSeconds(1.3);
        return calibration("takeRelaxSamples", "[1000, true]");
    }

    /**
     * Puts the three literal sensor values in sensor order so they can be compared with the
     * simulator's short arrays.
     */
    private static short[] sensors(Force force) {
        return new short[] {force.getLiteralSensor0(), force.getLiteralSensor1(), force.getLiteralSensor2()};
    }

    @Test
    public void calibrationStoresWhatTheSqueezeAndRestLevelsGive() throws Exception {
        assertEquals("true", calibration("startCalibration", "[0, true]"));
        host.waitSeconds(0.5);
        // The expected reading is the mean of the three rest values as a percentage of 4095; for
        // instance, three values of 2000 would give 2000 × 100 / 4095 ≈ 48.84.
        float rest = (SimulatedDevice.REST[0] + SimulatedDevice.REST[1] + SimulatedDevice.REST[2]) * 100f / 3 / 4095;
        assertEquals(rest, Float.parseFloat(calibration("getCurrentReading", "[]")), 0.01f);

        // A full squeeze answers "false", so no adjustment is requested after it.
        assertEquals("false", rep(100));
        assertEquals("{\"sensor0\":false,\"sensor1\":false,\"sensor2\":false}",
                calibration("getCalibrationStatus", "[]").replace("\\", "").replaceAll("^\"|\"$", ""));
        calibration("saveCalibration", "[0, true]");

        // Reads calibration row 0 straight from the database, so the test checks what was saved
        // and not only what the plug-in holds in memory.
        CalibrationData stored = new DBHelper(host.getActivity()).GetCalibrationData(0);
        assertArrayEquals(SimulatedDevice.FULL, sensors(stored.getContractedCalibration()));
        assertArrayEquals(SimulatedDevice.REST, sensors(stored.getRelaxedCalibration()));
        // The stored voltage calibration must equal whatever voltages the simulator holds at save
        // time.
        assertArrayEquals(SimulatedDevice.getVoltages(), sensors(stored.getVoltageCalibration()));
        // Uses the same formula as the rest reading, applied to the full-squeeze values.
        float full = (SimulatedDevice.FULL[0] + SimulatedDevice.FULL[1] + SimulatedDevice.FULL[2]) * 100f / 3 / 4095;
        assertEquals(full, Float.parseFloat(calibration("getCurrentCalibration", "[0]")), 0.01f);

        calibration("stopCalibration", "[]");
        host.waitSeconds(1.2);
        // After stopping and a pause, the current reading answers "-1.0" rather than a level.
        assertEquals("-1.0", calibration("getCurrentReading", "[]"));
        assertEquals("true", calibration("getHasCalibrationUpdated", "[]"));
    }

    @Test
    public void weakSqueezesRaiseTheVoltageThenAskForAnAdjustment() throws Exception {
        calibration("startCalibration", "[0, true]");
        host.waitSeconds(0.5);
        // The first rep changes the voltage without asking; the device acknowledges it.
        assertEquals("false", rep(50));
        // Polls for up to 3 seconds until sensor 0's voltage has moved from nominal, because the
        // device applies the change asynchronously.
        assertTrue(host.waitUntil(() -> SimulatedDevice.getVoltages()[0] != SimulatedDevice.NOMINAL_VOLTAGE, 3));
        for (short voltage : SimulatedDevice.getVoltages())
            assertTrue(voltage > SimulatedDevice.NOMINAL_VOLTAGE);
        // The second weak rep answers "true", asking for an adjustment.
        assertEquals("true", rep(50));
        calibration("stopCalibration", "[]");
        // lets the second voltage change land before the next test's device starts
        host.waitSeconds(1);
    }
}
