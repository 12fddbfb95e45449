/*
 * Holds one validation result for each of three sensors; these are boxed Booleans, so a null
 * argument stays null rather than becoming false.
 */
package com.pelrarix.pericoach.classes;

public class ValidityOfSensors
{
	public ValidityOfSensors(Boolean SensorsValidationResult_Sensor0, Boolean SensorsValidationResult_Sensor1, Boolean SensorsValidationResult_Sensor2)
	{
		this.sensor0 = SensorsValidationResult_Sensor0;
		this.sensor1 = SensorsValidationResult_Sensor1;
		this.sensor2 = SensorsValidationResult_Sensor2;
	}

	public Boolean sensor0 = null;
	public Boolean sensor1 = null;
	public Boolean sensor2 = null;
}
