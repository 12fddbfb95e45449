package com.pelrarix.pericoach.generic;

/**
 * Interface notified when the pericoach sensors become calibrated.
 */
public interface CalibrationObserver
{
	/**
	 * Called when the device notifies that a specific sensor has become calibrated.
	 * @param sensor - the sensor that has become calibrated
	 * @param goodCalibration - whether the calibration is within allowable range
	 * @param value - the current sensor calibration value
	 */
	void onCalibratedSensor(byte sensor, boolean goodCalibration, short value);
}
