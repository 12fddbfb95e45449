/*
 * Reduces squeeze and relax sample lists to per-sensor figures for three sensors: a
 * high-percentile maximum from the squeeze samples and a trimmed-average baseline from the relax
 * samples. The constructor does all the work once; the getters then return the stored values, and
 * each magnitude is that sensor's max minus its min. A null or empty list leaves the matching
 * fields at zero.
 */
package com.pelrarix.pericoach;

import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.SessionSamples;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataHelper
{
	private short sensor0Max;
	private short sensor1Max;
	private short sensor2Max;

	private short sensor0Min;
	private short sensor1Min;
	private short sensor2Min;

	public DataHelper(List<SessionSamples.Sample> squeeze, List<SessionSamples.Sample> relax)
	{
		//Run squeeze max stuff
		if(squeeze != null && squeeze.size() > 0)
		{
			List<Short> sensor0List = new ArrayList<Short>();
			List<Short> sensor1List = new ArrayList<Short>();
			List<Short> sensor2List = new ArrayList<Short>();

			splitAndSort(squeeze, sensor0List, sensor1List, sensor2List);

			// Picks a value near the 90th percentile so brief spikes are ignored: with 20 samples
			// the index is 20 - 2 - 1 = 17, the third-highest; with fewer than 10 samples size/10
			// is 0 and the true maximum is taken.
			sensor0Max = sensor0List.get(squeeze.size() - squeeze.size() / 10 - 1);
			sensor1Max = sensor1List.get(squeeze.size() - squeeze.size() / 10 - 1);
			sensor2Max = sensor2List.get(squeeze.size() - squeeze.size() / 10 - 1);
		}

		//Run relax min stuff
		if(relax != null && relax.size() > 0)
		{
			Force min = calculateBaseline(relax);
			sensor0Min = min.getLiteralSensor0();
			sensor1Min = min.getLiteralSensor1();
			sensor2Min = min.getLiteralSensor2();
		}
	}

	/**
	 * Calculate the "baseline" of the samples as the per-sensor average of
	 * the sorted values between the 10% and 40% positions.
	 */
	protected Force calculateBaseline(List<SessionSamples.Sample> samples)
	{
		List<Short> sub0;
		List<Short> sub1;
		List<Short> sub2;

		List<Short> sensor0 = new ArrayList<Short>();
		List<Short> sensor1 = new ArrayList<Short>();
		List<Short> sensor2 = new ArrayList<Short>();

		for(SessionSamples.Sample s : samples)
		{
			final Force f = s.mForce;
			sensor0.add(f.getLiteralSensor0());
			sensor1.add(f.getLiteralSensor1());
			sensor2.add(f.getLiteralSensor2());
		}

		Collections.sort(sensor0);
		Collections.sort(sensor1);
		Collections.sort(sensor2);

		// Truncation to int sets the window: 25 samples give minCut 2 and maxCut 10, averaging the
		// 3rd to 10th smallest values; with fewer than 3 samples maxCut is 0, the window is empty
		// and the baseline is 0.
		int minCut = (int) (samples.size() * 0.1);
		int maxCut = (int) (samples.size() * 0.4);

		sub0 = sensor0.subList(minCut, maxCut);
		sub1 = sensor1.subList(minCut, maxCut);
		sub2 = sensor2.subList(minCut, maxCut);

		short avg0 = getAverage(sub0);
		short avg1 = getAverage(sub1);
		short avg2 = getAverage(sub2);

		return new Force(avg0, avg1, avg2);
	}

	private short getAverage(List<Short> data)
	{
		if(data.isEmpty())
			return 0;

		// Summing into an int keeps the total from overflowing a short; the division truncates,
		// e.g. 101 and 102 average to 101.
		int total = 0;
		for(short i : data)
			total += i;

		return (short) (total / data.size());
	}

	public short getSensor0Max()
	{
		return sensor0Max;
	}

	public short getSensor1Max()
	{
		return sensor1Max;
	}

	public short getSensor2Max()
	{
		return sensor2Max;
	}

	public Force getSensorMax()
	{
		return new Force(getSensor0Max(),
		                 getSensor1Max(),
		                 getSensor2Max());
	}

	public Force getSensorMin()
	{
		return new Force(getSensor0Min(),
		                 getSensor1Min(),
		                 getSensor2Min());
	}

	public short getSensor0Min()
	{
		return sensor0Min;
	}

	public short getSensor1Min()
	{
		return sensor1Min;
	}

	public short getSensor2Min()
	{
		return sensor2Min;
	}

	public short getSensor0Magnitude()
	{
		// Cast back to short; the result is negative when the baseline exceeds the maximum, e.g.
		// max 300 with min 350 gives -50.
		return (short) (getSensor0Max() - getSensor0Min());
	}

	public short getSensor1Magnitude()
	{
		return (short) (getSensor1Max() - getSensor1Min());
	}

	public short getSensor2Magnitude()
	{
		return (short) (getSensor2Max() - getSensor2Min());
	}

	public Force getSensorMagnitude()
	{
		return new Force(getSensor0Magnitude(),
		                 getSensor1Magnitude(),
		                 getSensor2Magnitude());
	}

	/**
	 * Fills the caller's lists in place, then sorts each one independently, so after sorting index
	 * i in one list no longer belongs to the same sample as index i in another.
	 */
	private void splitAndSort(List<SessionSamples.Sample> squeezeData,
	                          List<Short> sensor0List,
	                          List<Short> sensor1List,
	                          List<Short> sensor2List)
	{
		for(SessionSamples.Sample s : squeezeData)
		{
			final Force f = s.mForce;

			sensor0List.add(f.getLiteralSensor0());
			sensor1List.add(f.getLiteralSensor1());
			sensor2List.add(f.getLiteralSensor2());
		}

		Collections.sort(sensor0List);
		Collections.sort(sensor1List);
		Collections.sort(sensor2List);
	}
}
