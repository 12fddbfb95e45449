/*
 * Runs the device calibration steps for the web bridge. It starts a session on the connected
 * device, reads live values from it and gathers relax and squeeze sample windows over several
 * reps. On variable-voltage devices it can push new sensor voltages between reps. It then flags
 * weak sensors or stores the resulting forces and voltage in the database. The sample lists and
 * the voltage helper persist across bridge calls, so startCalibration must come before the take,
 * status and save actions.
 */
package com.pelrarix.pericoach;

import android.util.Log;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationStatus;
import com.pelrarix.pericoach.android.PFMATDevice;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.DeviceHelper;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.SessionRunner;
import com.pelrarix.pericoach.generic.SessionSamples;
import com.pelrarix.pericoach.generic.VoltageHelper;
import com.pelrarix.pericoach.utils.EliminateOutliers;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class implements functionality related to device calibration for the bridge interface
 */
public class DeviceCalibration extends CordovaPlugin {
    /**
     * Relax and squeeze windows gathered across reps: startCalibration creates them empty, the
     * take actions append to them, getCalibrationStatus and save read them, and onReset sets them
     * to null.
     */
    private List<SessionSamples.Sample> relaxSamples;
    private List<SessionSamples.Sample> squeezeSamples;
    /**
     * True from startCalibration until the first takeRelaxSamples reply; it keeps the
     * voltage-adjust prompt hidden on that first rep.
     */
    private boolean firstRep = false;
    /**
     * A new helper is made on each startCalibration, so start() and the voltage steps work with
     * the helper for the current run.
     */
    private VoltageHelper voltageHelper;

    /**
     * Acts as a routing agent based on the action field included in json object
     * @param action - action string (e.g. make calibration)
     * @param args - union of params (using json)
     * @param callbackContext - interface to communicate completion context
     * @return true if action was valid and false otherwise
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The lists, the flag and the helper are reset before the device check, so even a failed
        // start clears the previous run's samples.
        if (action.equals("startCalibration")) {
            relaxSamples = new LinkedList<>();
            squeezeSamples = new LinkedList<>();
            firstRep = true;

            voltageHelper = new VoltageHelper();

            if (PFMATDevice.getDevice() == null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
            } else {
                // args[0] is the calibration id; args[1] chooses the helper's suggested voltage
                // over the one stored for that id.
                start(args.getInt(0), args.getBoolean(1));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
            }
            return true;
        } else if (action.equals("stopCalibration")) {
            stop();
            return true;
        } else if (action.equals("getCurrentReading")) {
            //get current sensor state of the active session and return this value to the bridge
            SessionRunner runner = SessionRunner.getActiveSession();
            int lastSampleMS = runner.getSamples().getLastSampleMS();
            // Time since the session started, on the same millisecond scale as sample times; e.g.
            // last sample at 5000 and now 6000 meets the timeout, so the reply is -1 and the
            // session stops.
            int sessionCurrentTimeMS = (int) (System.currentTimeMillis() - runner.getStartTimeMS());

            //Implements timeout where the value -1 is returned if no data has been received for
            // at least 1 second
            if(lastSampleMS + 1000 <= sessionCurrentTimeMS) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, -1.0f));
                stop();
                return true;
            }

            SessionSamples.Sample lastSample = runner.getSamples().getLastSampleSeen();
            // The latest sample is scaled against a range from 0 to 4095 on each of the three
            // sensors, and the reply is the average of the three relative values.
            Force.RelativeForce relForce = lastSample.getAsRelativeForce(new Force((short)0, (short)0, (short)0),
                            new Force((short)4095, (short)4095, (short)4095));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, relForce.getAverage()));
            return true;
        } else if (action.equals("getCurrentCalibration")) {
            // Replies with the stored contracted calibration for args[0], scaled and averaged the
            // same way as a live reading.
            CalibrationData calibration = new DBHelper(cordova.getActivity()).GetCalibrationData(args.getInt(0));
            Force.RelativeForce relForce = calibration.getContractedCalibration().getAsRelativeForce(new Force((short)0, (short)0, (short)0),
                    new Force((short) 4095, (short) 4095, (short) 4095));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, relForce.getAverage()));
            return true;
        } else if (action.equals("takeSqueezeSamples")) {
            SessionRunner runner = SessionRunner.getActiveSession();
            int lastSampleMS = runner.getSamples().getLastSampleMS();

            int sampleTimeFrame = args.getInt(0);
            // Takes the newest args[0] ms of data; e.g. last sample at 8000 and a 2000 frame gives
            // the window from 6000 to 8000.
            List<SessionSamples.Sample> samples = runner.getSamples().getSamplesForWindow(lastSampleMS - sampleTimeFrame, lastSampleMS);
            // Windows add up across reps until a voltage change clears them.
            squeezeSamples.addAll(samples);
            return true;
        } else if (action.equals("takeRelaxSamples")) {
            SessionRunner runner = SessionRunner.getActiveSession();
            int lastSampleMS = runner.getSamples().getLastSampleMS();

            int sampleTimeFrame = args.getInt(0);
            List<SessionSamples.Sample> samples = runner.getSamples().getSamplesForWindow(lastSampleMS - sampleTimeFrame, lastSampleMS);
            relaxSamples.addAll(samples);

            // The reply stays false unless args[1] is true, the device has variable voltage and
            // the helper still wants more data after this rep.
            boolean showAdjustVoltage = false;
            if(args.getBoolean(1)) {
                Device device = PFMATDevice.getDevice();
                if (device.isVariableVoltageDevice()) {
                    if (voltageHelper.needMoreData()) {
                        // Both lists are needed here, so the squeeze window for a rep is expected
                        // before its relax window.
                        voltageHelper.processSamples(squeezeSamples, relaxSamples);
                        Log.i("Analytica","~~~~ VOLTAGE CALIBRATION: "+voltageHelper);
                        showAdjustVoltage = voltageHelper.needMoreData();
                        // When a new voltage is needed, all samples taken so far are dropped,
                        // because they were read at the old voltage, and the suggested voltage is
                        // sent to the device.
                        if (showAdjustVoltage) {
                            relaxSamples.clear();
                            squeezeSamples.clear();

                            Force voltage = voltageHelper.getSuggestedVoltage();
                            DeviceHelper helper = new DeviceHelper(device, runner);
                            helper.setSensorVoltage(voltage);
                        }

                        // The voltage is still changed on the first rep; only the prompt to the
                        // user is held back.
                        showAdjustVoltage &= !firstRep; // we don't want to prompt for adjusting on the first rep...
                    }
                }
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, showAdjustVoltage));
            firstRep = false;
            return true;
        } else if (action.equals("saveCalibration")) {
            // args[1] decides whether the voltage is saved too; the reply is the helper's text
            // even when save stores nothing.
            save(args.getInt(0), args.getBoolean(1));
            String res = voltageHelper.toString();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, res));
            return true;
        } else if (action.equals("getCalibrationStatus")){
            // A sensor whose squeeze peak exceeds its relax low by less than this amount is
            // flagged as low magnitude.
            long magnitudeLimit = 100;

            ArrayList<Short> resultX = new ArrayList<Short>();
            ArrayList<Short> resultY = new ArrayList<Short>();
            ArrayList<Short> resultZ = new ArrayList<Short>();

            ArrayList<Short> resultX2 = new ArrayList<Short>();
            ArrayList<Short> resultY2 = new ArrayList<Short>();
            ArrayList<Short> resultZ2 = new ArrayList<Short>();

            EliminateOutliers eo = new EliminateOutliers();

            for (SessionSamples.Sample a : relaxSamples) {
                resultX.add(a.mForce.getLiteralSensor0());
                resultY.add(a.mForce.getLiteralSensor1());
                resultZ.add(a.mForce.getLiteralSensor2());
            }

            for (SessionSamples.Sample a : squeezeSamples) {
                resultX2.add(a.mForce.getLiteralSensor0());
                resultY2.add(a.mForce.getLiteralSensor1());
                resultZ2.add(a.mForce.getLiteralSensor2());
            }

            //eliminate signal outliers now
            resultX = eo.eliminateOutliers(resultX);
            resultY = eo.eliminateOutliers(resultY);
            resultZ = eo.eliminateOutliers(resultZ);
            resultX2 = eo.eliminateOutliers(resultX2);
            resultY2 = eo.eliminateOutliers(resultY2);
            resultZ2 = eo.eliminateOutliers(resultZ2);



            // After sorting, index 0 holds the smallest value and the last index holds the
            // largest, so the checks below compare the squeeze maximum with the relax minimum.
            Collections.sort(resultX);
            Collections.sort(resultY);
            Collections.sort(resultZ);
            Collections.sort(resultX2);
            Collections.sort(resultY2);
            Collections.sort(resultZ2);

            // E.g. a squeeze maximum of 900 and a relax minimum of 850 differ by 50, which is
            // under 100, so sensor 0 is flagged.
            boolean sensor0LowMag = (resultX2.get(resultX2.size() - 1) - resultX.get(0) < magnitudeLimit);
            boolean sensor1LowMag = (resultY2.get(resultY2.size() - 1) - resultY.get(0) < magnitudeLimit);
            boolean sensor2LowMag = (resultZ2.get(resultZ2.size() - 1) - resultZ.get(0) < magnitudeLimit);

            Log.i("Analytica","Sensor flagged with low mag - 0: " + sensor0LowMag + " 1: " + sensor1LowMag + " 2: " + sensor2LowMag);

            CalibrationStatus calibrationStatus = new CalibrationStatus(sensor0LowMag, sensor1LowMag, sensor2LowMag);
            String res = new Gson().toJson(calibrationStatus);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, res));
            return true;
        } else if (action.equals("getHasCalibrationUpdated")) {
            DBHelper helper = new DBHelper(cordova.getActivity());
            // When the check returns false, stored calibration is erased and the tutorial restarts
            // at the "login" step; the reply is the check result itself.
            Boolean res = helper.checkVoltageUpdatedLogic();
            if (!res) {
                helper.ClearCalibrationData();
                helper.SaveLastTutorialStep("login");
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, res.booleanValue()));
            return true;
        } else {
            // Returning false tells Cordova the action is unknown.
            return false;
        }
    }

    /**
     * Start a calibration run with the associated calibration id given
     * @param calibrationId - calibration id to run
     * @param useAdaptiveVoltage - start with the suggested voltage instead of the stored one
     */
    private void start(int calibrationId, boolean useAdaptiveVoltage) {
        Force initialVoltage = null;
        if (useAdaptiveVoltage) {
            initialVoltage = voltageHelper.getSuggestedVoltage();
        } else {
            initialVoltage = new DBHelper(cordova.getActivity()).GetCalibrationData(calibrationId).getVoltageCalibration();
        }
        // The new session starts with zero forces and times, the chosen voltage and equal
        // weightings of 100 per sensor.
        CalibrationData calibrationData = new CalibrationData(calibrationId, new Force((short)0, (short)0, (short)0), new Force((short)0, (short)0, (short)0), 0L, 0,
                                                                initialVoltage, 0L, 0, new Force.RelativeForce(100.0f, 100.0f, 100.0f));

        SessionRunner runner = SessionRunner.createSession(null, null, calibrationData, PFMATDevice.getDevice(), true, true, null, calibrationId);
        // When no session is created nothing runs, though startCalibration has already replied
        // true.
        if(runner != null) {
            runner.start();
        }
    }

    /**
     * Save the most recent calibration run to the DB under the current calibration ID
     * @param calibrationId - calibration id to save
     * @param saveVoltage - also save the current voltage calibration
     */
    private void save(int calibrationId, boolean saveVoltage) {
        // The session stops first, so no samples arrive while the data is being saved.
        stop();

        // With no relax or no squeeze data nothing is written, and no error is reported.
        if(relaxSamples == null || relaxSamples.size() == 0 ||
           squeezeSamples == null || squeezeSamples.size() == 0) {
            return;
        }

        DBHelper dbHelper = new DBHelper(cordova.getActivity());
        long calibrationTime = System.currentTimeMillis();
        // Minutes to add to local time to reach UTC; e.g. a zone 10 hours ahead has an offset of
        // 36000000 ms, giving -600.
        int timeZoneOffsetMinutes = -TimeZone.getDefault().getOffset(calibrationTime)/60000;
        // Devices without variable voltage have their forces adjusted by hand in the helper
        // instead.
        boolean useManualForceAdjustment = !PFMATDevice.getDevice().isVariableVoltageDevice();
        CalibrationHelper helper = new CalibrationHelper(relaxSamples, squeezeSamples, useManualForceAdjustment);

        if (saveVoltage) {
            dbHelper.SaveVoltageCalibrationData(calibrationId, voltageHelper.getCurrentVoltage(), calibrationTime, timeZoneOffsetMinutes);
        }
        dbHelper.SaveMaxForceCalibrationData(calibrationId, helper.getMaxForce(), helper.getMinForce(),
                calibrationTime, timeZoneOffsetMinutes, helper.getSensorWeightings());
    }

    /**
     * Stop the calibration run
     */
    private void stop() {
        // Does nothing when no session is active.
        SessionRunner runner = SessionRunner.getActiveSession();
        if (runner != null) {
            runner.stop();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        stop();

        // Sample lists are released on reset; save treats null lists as empty, and the next
        // startCalibration creates new ones.
        relaxSamples = null;
        squeezeSamples = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
