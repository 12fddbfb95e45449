package com.pelrarix.pericoach.generic;

/**
 * One reading of the three pressure sensors as raw ADC values: sensor 0 is the primary sensor,
 * sensors 1 and 2 the lateral ones. Voltages are kept in the same form, one value per sensor.
 */
public class Force
{
	private final short mSensor0;
	private final short mSensor1;
	private final short mSensor2;

	public Force(short sensor0, short sensor1, short sensor2)
	{
		mSensor0 = sensor0;
		mSensor1 = sensor1;
		mSensor2 = sensor2;
	}

	public final short getLiteralSensor0()
	{
		return mSensor0;
	}

	public final short getLiteralSensor1()
	{
		return mSensor1;
	}

	public final short getLiteralSensor2()
	{
		return mSensor2;
	}

	/**
	 * Each sensor as a percentage of its own range from baseline (0) to max (100). Null without a
	 * baseline or a max. For example, 600 with baseline 100 and max 1100 gives 50.
	 */
	public final RelativeForce getAsRelativeForce(Force baseline, Force max)
	{
		if (baseline == null || max == null)
			return null;
		return new RelativeForce(relative(mSensor0, baseline.mSensor0, max.mSensor0),
				relative(mSensor1, baseline.mSensor1, max.mSensor1),
				relative(mSensor2, baseline.mSensor2, max.mSensor2));
	}

	private static float relative(short value, short baseline, short max)
	{
		return (value - baseline) * 100.0f / (max - baseline);
	}

	/**
	 * Mean of the sensors in use: the primary sensor, the two lateral ones, or all three. With
	 * neither in use it is 0.
	 */
	public final float getAverage(boolean primary, boolean lateral)
	{
		float sum = 0.0f;
		int count = 0;
		if (primary) {
			sum += mSensor0;
			count++;
		}
		if (lateral) {
			sum += mSensor1 + mSensor2;
			count += 2;
		}
		return count == 0 ? 0.0f : sum / count;
	}

	@Override
	public String toString()
	{
		return "(" + mSensor0 + "," + mSensor1 + "," + mSensor2 + ")";
	}

	/**
	 * Per-sensor values on a 0-100 scale: relative forces, weightings and grades.
	 */
	public static class RelativeForce
	{
		public float mSensor0;
		public float mSensor1;
		public float mSensor2;

		public RelativeForce(float sensor0, float sensor1, float sensor2)
		{
			mSensor0 = sensor0;
			mSensor1 = sensor1;
			mSensor2 = sensor2;
		}

		public final float getAverage()
		{
			return (mSensor0 + mSensor1 + mSensor2) / 3.0f;
		}

		/**
		 * Weighted mean; weights 100, 0, 0 give sensor 0 alone. All weights 0 give 0.
		 */
		public final float getAverage(float weight0, float weight1, float weight2)
		{
			float totalWeight = weight0 + weight1 + weight2;
			if (totalWeight == 0.0f)
				return 0.0f;
			return (mSensor0 * weight0 + mSensor1 * weight1 + mSensor2 * weight2) / totalWeight;
		}

		@Override
		public String toString()
		{
			return "(" + mSensor0 + "," + mSensor1 + "," + mSensor2 + ")";
		}
	}
}
