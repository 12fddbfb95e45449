package com.pelrarix.pericoach;

import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.SessionSamples;

import java.util.List;

/**
 * Derives per-sensor maximum and minimum force from squeeze and relax samples, plus optional
 * per-sensor weightings. Everything is computed once in the constructor; the getters only return
 * the stored results.
 */
public class CalibrationHelper
{
	private Force maxForce;
	private Force minForce;
	private Force.RelativeForce sensorWeightings;

	private final List<SessionSamples.Sample> relaxSamples;
	private final List<SessionSamples.Sample> squeezeSamples;

	public CalibrationHelper(List<SessionSamples.Sample> relaxSamples,
	                         List<SessionSamples.Sample> squeezeSamples,
	                         boolean calculateWeightings)
	{
		this.relaxSamples = relaxSamples;
		this.squeezeSamples = squeezeSamples;

		// This must run after both lists are assigned, because it reads them.
		calculateMaxForceAndWeightings(calculateWeightings);
	}

	private void calculateMaxForceAndWeightings(boolean calculateWeightings)
	{
		// Use the absolute values returned by the DataHelper
		DataHelper squeezeHelper = new DataHelper(squeezeSamples, relaxSamples);

		// These are the final results
		maxForce = squeezeHelper.getSensorMax();
		minForce = squeezeHelper.getSensorMin();

		if(calculateWeightings)
		{
			// Calculate the weighting for each sensor
			float s0w = calculateWeight(squeezeHelper.getSensor0Max(),
			                            squeezeHelper.getSensor0Magnitude());

			float s1w = calculateWeight(squeezeHelper.getSensor1Max(),
			                            squeezeHelper.getSensor1Magnitude());

			float s2w = calculateWeight(squeezeHelper.getSensor2Max(),
			                            squeezeHelper.getSensor2Magnitude());

			sensorWeightings = new Force.RelativeForce(s0w, s1w, s2w);
		}
		else // no weightings
		{
			// All-zero weightings stand for "no weighting" rather than leaving the field null.
			this.sensorWeightings = new Force.RelativeForce(0.0f, 0.0f, 0.0f);
		}
	}

	/**
	 * Maps a sensor's squeeze maximum and magnitude to a weighting in 0..100. Lower maximums get
	 * higher weightings. Negative or sub-2900 maximums fall through to 100.
	 */
	protected float calculateWeight(short sensorMax, short sensorMagnitude)
	{
		// The weighting for the sensor is initially set to the mid-point
		// between the altering influences of the maximum and magnitude
		float weighting = 50.0F;

		// If the max force is 290vv-329vv, we only want a maximum weighting of 87.5 (when magnitude is 250vv or less)
		if(sensorMax >= 2900 && sensorMax <= 3299)
		{
			// Magnitudes up to 250 give 87.5, 251 to 500 inclusive give 75, and above 500 give 50.
			if(sensorMagnitude <= 250)
			{
				weighting = 87.5f;
			}
			else if(sensorMagnitude > 500)
			{
				weighting = 50.0f;
			}
			else
			{
				weighting = 75.0f;
			}
		}
		// If the max force is 330vv-349vv, we only want a maximum weighting of 75 (when magnitude is 500vv or more)
		else if(sensorMax >= 3300 && sensorMax <= 3499)
		{
			if(sensorMagnitude < 500)
			{
				// Magnitude scaled to be 0.0-0.5
				float magnitude = sensorMagnitude;
				// Maps 100..500 onto 0.5..1.0 before scaling by 75. For example, 300 gives
				// (300-100)*0.5/400 + 0.5 = 0.75, so 56.25. Magnitudes of 100 or less, including
				// negative ones, clamp to 0.5, giving 37.5.
				magnitude -= 100.0f;
				magnitude *= 0.5f;
				magnitude /= 400.0f;
				magnitude = Math.max(magnitude, 0.0f);
				magnitude += 0.5f;

				weighting = 75.0f * magnitude;
			}
			else
			{
				weighting = 75.0f;
			}
		}
		// If the max force is 350vv or more, we want our weighting to be 0 to 50 (depending on magnitude of squeeze)
		else if(sensorMax >= 3500)
		{
			// From the sensor magnitude, we can determine the "weighting" for
			// the sensor when measuring maximum force.  If the magnitude of
			// the squeeze is less than 100, we assume zero intolerance is
			// beneficial.  Conversely, a magnitude of at least 500 suggests
			// there is an amount of intolerance (or stress) on the muscle.
			if(sensorMagnitude < 500)
			{
				// The magnitude scaled to be 0.0-1.0
				float magnitude = sensorMagnitude;
				// Maps 100..500 onto 0..1, which scales the starting value of 50. For example, 300
				// gives 200/400 = 0.5, so 25. Magnitudes of 100 or less, including negative ones,
				// give 0.
				magnitude -= 100.0f;
				magnitude /= 400.0f;
				magnitude = Math.max(magnitude, 0.0f);

				weighting *= magnitude;
			}
			else
			{
				weighting = 50.0f;
			}
		}
		// Otherwise, if max force is below 290vv, we want to have a weighting of 100
		else
		{
			// The maximum weighting will be 100 for all magnitudes
			weighting = 100.0f;
		}

		return weighting;
	}

	public Force getMaxForce()
	{
		return maxForce;
	}

	public Force getMinForce()
	{
		return minForce;
	}

	public Force.RelativeForce getSensorWeightings()
	{
		return sensorWeightings;
	}
}
