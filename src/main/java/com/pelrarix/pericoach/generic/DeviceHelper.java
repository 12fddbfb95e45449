package com.pelrarix.pericoach.generic;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sets sensor voltages on a background thread, pausing the session runner while the device is
 * being updated.
 */
public class DeviceHelper {

    /**
     * Counts failed or timed-out V3 attempts across retries. Only a successful result resets it to
     * 0.
     */
    private volatile int retries = 0;
    private Device device;
    private SessionRunner runner;

    /**
     *
     * @param device The device object.
     * @param runner The session runner. Will be paused/resumed to set voltage.
     */
    public DeviceHelper(Device device, SessionRunner runner)
    {
        this.device = device;
        this.runner = runner;
    }

    /**
     * Set the voltage of the device on a background thread, pausing the runner while it is set.
     * @param voltage New voltage to set it at.
     */
    public final void setSensorVoltage(final Force voltage) {
        new Thread() {
            @Override
            public void run() {
                Log.d("Analytica", "Setting voltage to: ("+voltage.getLiteralSensor0()+","+voltage.getLiteralSensor1()+","+voltage.getLiteralSensor2()+")");
                // Read before pausing. The non-V3 path resumes only when the runner was running at
                // this point.
                final boolean resumeAfter = runner.isRunning();
                // Each attempt has its own flag, set before sending so the V3 wait loop below
                // blocks until the listener or the 600 ms timeout clears it. Only the one that
                // clears it acts, so a result after the timeout starts no second retry.
                final AtomicBoolean isWaiting = new AtomicBoolean(true);

                if (resumeAfter) {
                    runner.pause();
                }

                final long startTimeMS = System.currentTimeMillis();

                if (device.isV3Device())
                {
                    short[] voltages = {voltage.getLiteralSensor0(), voltage.getLiteralSensor1(), voltage.getLiteralSensor2()};
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    device.sendSetAllVoltage(voltages, new Device.IVoltageListener() {
                        @Override
                        public void onVoltageResult(boolean success) {
                            if (!isWaiting.compareAndSet(true, false))
                                return;
                            // Every result that arrives before the timeout adds one, and success
                            // then resets it. A failure retries only while the count is below 3,
                            // so there are three attempts at most.
                            retries++;
                            if (success) {
                                Log.d("Analytica", "Setting voltage to: (" + voltage.getLiteralSensor0() + "," + voltage.getLiteralSensor1() + "," + voltage.getLiteralSensor2() + ")");
                                // Includes the 50 ms pre-send sleep, so resume gets the whole
                                // paused time.
                                int timeTaken = (int) (System.currentTimeMillis() - startTimeMS);
                                runner.resume(timeTaken);
                                retries = 0;
                            }
                            // Each retry starts a new thread through setSensorVoltage.
                            if (retries < 3 && !success)
                                setSensorVoltage(voltage);
                        }

                    });
                    final long startTimeMilli = System.currentTimeMillis();
                    // Waits for the result of the above call, retrying after a 600ms timeout.
                    while (isWaiting.get()) {
                        // After 600 ms with no result, this attempt is abandoned. Continue
                        // re-checks the now-false flag, and the loop exits.
                        if (System.currentTimeMillis() > startTimeMilli + 600) {
                            if (isWaiting.compareAndSet(true, false)) {
                                retries++;
                                if (retries < 3)
                                    setSensorVoltage(voltage);
                            }
                            continue;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                else{

                        // Sends one packet per sensor, 50 ms apart, with no result listener and no
                        // retry.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        Log.d("Analytica", "Sending first packet: sensor 0 = " + voltage.getLiteralSensor0());
                        device.sendSetSensorVoltage(0, voltage.getLiteralSensor0());
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        Log.d("Analytica", "Sending first packet: sensor 1 = " + voltage.getLiteralSensor1());
                        device.sendSetSensorVoltage(1, voltage.getLiteralSensor1());
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        Log.d("Analytica", "Sending first packet: sensor 2 = " + voltage.getLiteralSensor2());
                        device.sendSetSensorVoltage(2, voltage.getLiteralSensor2());
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }

                        if (resumeAfter) {
                            int timeTaken = (int) (System.currentTimeMillis() - startTimeMS);
                            Log.d("Analytica", "Resuming runner polling after " + timeTaken + "ms");
                            runner.resume(timeTaken);
                        }
                    }

            }
        }.start();
    }
}
