/*
 * Turns raw three-sensor Force readings into ProcessedSample objects with derived values: force
 * relative to the baseline and max calibrations, a target-adjusted force whose weighted average
 * becomes the score, and a voltage-normalised force. addProcessed casts the result of super.add to
 * ProcessedSample, built through the createSample override, and keeps it in its own list alongside
 * the base storage. Calibrations, the sensor-validity flags set by validateSensors and the
 * processed list are shared state across calls, and clear empties both lists together. Call
 * setBaselineCalibration before addProcessed, because the target branch reads the baseline
 * directly.
 */
package com.pelrarix.pericoach.generic;

import java.util.ArrayList;

public class ProcessedSessionSamples extends SessionSamples {
	
	/**
	 * Floor for each voltage calibration value before normalising: with v at 0 every divisor m*v+c
	 * would be negative, but at 10 they are all positive (the smallest is V2 sensor 2: 75.165 -
	 * 58.526 = 16.6).
	 */
	public static final int MIN_NORMALIZED_VOLTAGE = 10;
	/**
	 * Per-sensor gradient (M) and intercept (C) for the divisor m*v+c in getNormalisedForce; the
	 * V2 sets apply unless mIsV3 is true.
	 */
	public static final float NORM_CONST_SENSOR_0_M_V2 = 16.160f;
	public static final float NORM_CONST_SENSOR_1_M_V2 = 7.3796f;
	public static final float NORM_CONST_SENSOR_2_M_V2 = 7.5165f;
	public static final float NORM_CONST_SENSOR_0_C_V2 = -59.950f;
	public static final float NORM_CONST_SENSOR_1_C_V2 = -31.500f;
	public static final float NORM_CONST_SENSOR_2_C_V2 = -58.526f;
	public static final float NORM_CONST_SENSOR_0_M_V3 = 18.422f;
	public static final float NORM_CONST_SENSOR_1_M_V3 = 12.698f;
	public static final float NORM_CONST_SENSOR_2_M_V3 = 11.761f;
	public static final float NORM_CONST_SENSOR_0_C_V3 = -79.677f;
	public static final float NORM_CONST_SENSOR_1_C_V3 = -28.010f;
	public static final float NORM_CONST_SENSOR_2_C_V3 = -56.985f;
	
	public static final int MIN_WEIGHT = 0;
	/**
	 * Top of the 0-100 scale; a target at or above it skips the adjustment, and it also divides
	 * the calibration span when a relative value is mapped back to a literal reading.
	 */
	public static final int MAX_WEIGHT = 100;
	
	/**
	 * Each ProcessedSample returned by addProcessed, in call order; addProcessed, the window query
	 * and clear all lock this object while using it.
	 */
	private ArrayList<ProcessedSample> mProcessedSamples;
	
	private final SessionTarget mTarget;
	
	private Force mBaselineCalibration;
	private Force mMaxCalibration;
	private final Force.RelativeForce mSensorWeighting;
	private final boolean mUsePrimarySensor;
	private final boolean mUseLateralSensor;
	
	/**
	 * Start true and are changed only by validateSensors; an invalid sensor is left out of the
	 * minimum search and gets weight 0 in both averages.
	 */
	private boolean mSensor0Valid = true;
	private boolean mSensor1Valid = true;
	private boolean mSensor2Valid = true;
	
	/**
	 * Per-sensor voltage readings used for normalisation; when null, raw literals pass through
	 * unscaled.
	 */
	private Force mVoltageCalibration;
	private boolean mIsV3;
	
	/**
	 * Capacity only presizes the processed list; the baseline calibration is not a parameter and
	 * is supplied later through setBaselineCalibration.
	 */
	public ProcessedSessionSamples( int capacity, SessionTarget target, Force maxCal, Force.RelativeForce weighting, Force voltageCal, boolean isV3, boolean usePrimarySensor, boolean useLateralSensor ) {
		super( capacity );
		mProcessedSamples = new ArrayList<ProcessedSample>( capacity );
		mTarget = target;
		mMaxCalibration = maxCal;
		mSensorWeighting = weighting;
		mVoltageCalibration = voltageCal;
		mIsV3 = isV3;
		mUsePrimarySensor = usePrimarySensor;
		mUseLateralSensor = useLateralSensor;
	}
	
	/**
	 * @param cal the baseline calibration to set
	 */
	public void setBaselineCalibration( Force cal ) {
		mBaselineCalibration = cal;
	}
	
	/**
	 * With hasTarget and a target below 100, each valid sensor whose relative value exceeds the
	 * lowest valid one is pulled toward that minimum by gain = min + (value - min) * target/100.
	 * The gain is then mapped back to a literal between baseline and max. The score is the
	 * weighted average of the targeted relative force, with the primary sensor counted by
	 * mUsePrimarySensor and the other two by mUseLateralSensor.
	 */
	public final synchronized ProcessedSample addProcessed( int localTimestamp, Force rawForce, boolean hasTarget, Accel accel ) {
		ProcessedSample sample = (ProcessedSample)super.add(localTimestamp, rawForce, accel );
		
		Force.RelativeForce ssrel = rawForce.getAsRelativeForce( mBaselineCalibration, mMaxCalibration );
		
		// Get the target, multiply it by each of the sensor values
		// so we see them mapped relative to their respective maximums scaled up by the target
		float target = (mTarget == null ? 0.0f : mTarget.getTargetForceAtTime( localTimestamp ));
		short[] sensorsPreTarget = {
				rawForce.getLiteralSensor0(),
				rawForce.getLiteralSensor1(),
				rawForce.getLiteralSensor2()
		};
		
		// A copy, so any sensor not adjusted below keeps its raw reading.
		short[] sensorsPostTarget = {
				sensorsPreTarget[0],
				sensorsPreTarget[1],
				sensorsPreTarget[2]
		};
		
		// The target is not applied when it is already at max (100)
		if( hasTarget && mTarget != null && (target < MAX_WEIGHT) ) {

			// Invalid sensors become Float.MAX_VALUE so they never win the minimum; if all three
			// are invalid, rawMin stays at MAX_VALUE and none of the branches below run.
			float rawMin = Math.min(
					mSensor0Valid ? ssrel.mSensor0 : Float.MAX_VALUE, 
					Math.min(mSensor1Valid ? ssrel.mSensor1 : Float.MAX_VALUE, mSensor2Valid ? ssrel.mSensor2 : Float.MAX_VALUE) );
		
			// Example: relative values 80, 20, 50 with target 50 give rawMin 20 and gain 20 +
			// 60*0.5 = 50, so with baseline 1000 and max 3000 sensor 0 becomes 1000 + 50*2000/100
			// = 2000.
			if( rawMin < ssrel.mSensor0 ) {
				
				float sensorRange = ssrel.mSensor0 - rawMin;

				float sensorNormFactor = sensorRange * target / 100.0f;
				float sensorGain = rawMin + sensorNormFactor;
				
				// The cast to short truncates toward zero and wraps if the value leaves the short
				// range.
				sensorsPostTarget[0] = (short)
						(
						mBaselineCalibration.getLiteralSensor0() +  
						(sensorGain * (float)(mMaxCalibration.getLiteralSensor0() - mBaselineCalibration.getLiteralSensor0())/(float)MAX_WEIGHT)
						);
			}
		
			// The same mapping for sensor 1; a sensor equal to rawMin, including the minimum
			// itself, keeps its raw value.
			if( rawMin < ssrel.mSensor1 ) {
				
				float sensorRange = ssrel.mSensor1 - rawMin;

				float sensorNormFactor = sensorRange * target / 100.0f;
				float sensorGain = rawMin + sensorNormFactor;
				
				sensorsPostTarget[1] = (short)
						(
						mBaselineCalibration.getLiteralSensor1() +  
						(sensorGain * (float)(mMaxCalibration.getLiteralSensor1() - mBaselineCalibration.getLiteralSensor1())/(float)MAX_WEIGHT)
						);
			}
			
			if( rawMin < ssrel.mSensor2 ) {
				
				float sensorRange = ssrel.mSensor2 - rawMin;

				float sensorNormFactor = sensorRange * target / 100.0f;
				float sensorGain = rawMin + sensorNormFactor;
				
				sensorsPostTarget[2] = (short)
						(
						mBaselineCalibration.getLiteralSensor2() +  
						(sensorGain * (float)(mMaxCalibration.getLiteralSensor2() - mBaselineCalibration.getLiteralSensor2())/(float)MAX_WEIGHT)
						);
			}
		}

		// Converted back to relative form so the score sits on the same 0-100 scale as ssrel.
		Force targetedSSAbs = new Force( sensorsPostTarget[0], sensorsPostTarget[1], sensorsPostTarget[2] );

		Force.RelativeForce targetedSSRel = targetedSSAbs.getAsRelativeForce( mBaselineCalibration, mMaxCalibration );
		// A null relative result scores 0; each weight is 100 for a counted sensor and 0
		// otherwise.
		float effectiveForce = (targetedSSRel == null ? 0.0f : (targetedSSRel.getAverage( 
				mSensor0Valid && mUsePrimarySensor ? 100.0f : 0.0f,
				mSensor1Valid && mUseLateralSensor ? 100.0f : 0.0f,
				mSensor2Valid && mUseLateralSensor ? 100.0f : 0.0f
				))) ;
		
		// Want the raw data normalised with zero voltage relative to eachother
		Force.RelativeForce normalisedForce = getNormalisedForce(rawForce);
		
		// Uses the same sensor weighting as the score, so both averages cover the same sensors.
		float normalisedForceAverage = normalisedForce.getAverage( 
				mSensor0Valid && mUsePrimarySensor ? 100.0f : 0.0f,
				mSensor1Valid && mUseLateralSensor ? 100.0f : 0.0f,
				mSensor2Valid && mUseLateralSensor ? 100.0f : 0.0f
				);
		
		// ssrel is stored as the relative force and effectiveForce as the score.
		sample.setProcessedValues( ssrel, target, effectiveForce, targetedSSAbs, targetedSSRel, normalisedForce, normalisedForceAverage );
		
		mProcessedSamples.add( sample );
		
		return sample;
	}
	
	/**
	 * Divides each literal reading by m*v+c for its sensor, where v is that sensor's voltage
	 * calibration floored at MIN_NORMALIZED_VOLTAGE; for V3 sensor 0 with v 20 and a reading of
	 * 1000, the divisor is 18.422*20 - 79.677 = 288.763, giving about 3.46.
	 */
	private Force.RelativeForce getNormalisedForce( Force raw ) {
		
		if(mVoltageCalibration == null) {
			return new Force.RelativeForce(raw.getLiteralSensor0(), raw.getLiteralSensor1(), raw.getLiteralSensor2() );	
        } 
		
		// sensor value = raw force sensor value as adc reading
		// m = gradient constant
		// c = y intercept constant
		// voltage (v)= max(literal bias voltage, MIN_NORMALIZED_VOLTAGE)
		//
		// Normalisation of sensor value to remove zero external voltage (v) for versions v3 and above
		// normalized sensor value (nsv) = sensor value/((m * v) + c)
		//
		// Normalisation of sensor value to remove zero external voltage (v) for versions < v3
		// normalized sensor value (nsv) = sensor value/((m * v) + c)
		
		if(mIsV3) {
			float normalized0 = raw.getLiteralSensor0() / ((NORM_CONST_SENSOR_0_M_V3 * Math.max(mVoltageCalibration.getLiteralSensor0(), MIN_NORMALIZED_VOLTAGE)) + NORM_CONST_SENSOR_0_C_V3);
			float normalized1 = raw.getLiteralSensor1() / ((NORM_CONST_SENSOR_1_M_V3 * Math.max(mVoltageCalibration.getLiteralSensor1(), MIN_NORMALIZED_VOLTAGE)) + NORM_CONST_SENSOR_1_C_V3);
			float normalized2 = raw.getLiteralSensor2() / ((NORM_CONST_SENSOR_2_M_V3 * Math.max(mVoltageCalibration.getLiteralSensor2(), MIN_NORMALIZED_VOLTAGE)) + NORM_CONST_SENSOR_2_C_V3);

			return new Force.RelativeForce(normalized0, normalized1, normalized2);
		} else {
			float normalized0 = raw.getLiteralSensor0() / ((NORM_CONST_SENSOR_0_M_V2 * Math.max(mVoltageCalibration.getLiteralSensor0(), MIN_NORMALIZED_VOLTAGE)) + NORM_CONST_SENSOR_0_C_V2);
			float normalized1 = raw.getLiteralSensor1() / ((NORM_CONST_SENSOR_1_M_V2 * Math.max(mVoltageCalibration.getLiteralSensor1(), MIN_NORMALIZED_VOLTAGE)) + NORM_CONST_SENSOR_1_C_V2);
			float normalized2 = raw.getLiteralSensor2() / ((NORM_CONST_SENSOR_2_M_V2 * Math.max(mVoltageCalibration.getLiteralSensor2(), MIN_NORMALIZED_VOLTAGE)) + NORM_CONST_SENSOR_2_C_V2);

			return new Force.RelativeForce(normalized0, normalized1, normalized2);
		}
	}
	
	/**
	 * Returns the internal list itself, so callers see later additions and clears.
	 */
	public final ArrayList<ProcessedSample> getProcessedSamples() {
		return mProcessedSamples;
	}
	
	public boolean isSensor0Valid() {
		return mSensor0Valid;
	}
	
	public boolean isSensor1Valid() {
		return mSensor1Valid;
	}
	
	public boolean isSensor2Valid() {
		return mSensor2Valid;
	}
	
	public Force getMaxForce() { 
		return this.mMaxCalibration;
	}
	
	/**
	 * Existing samples keep the values they were computed with; only later addProcessed calls use
	 * the new max.
	 */
	public void setMaxForce( Force force ) {
		this.mMaxCalibration = force;
	}
	
	/**
	 * Timestamp filtering, including bound handling, is done by the base getSamplesForWindow; the
	 * returned array is a fresh snapshot.
	 */
	public final synchronized ProcessedSample[] getProcessedSamplesForWindow( int startTimestamp, int endTimestamp ) {
		ArrayList<ProcessedSample> sublist = new ArrayList<ProcessedSample>();
		getSamplesForWindow( mProcessedSamples, sublist, startTimestamp, endTimestamp );
		
		return sublist.toArray( new ProcessedSample[sublist.size()] );
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		mProcessedSamples.clear();
	}
	
	@Override
	protected Sample createSample( int localTimestamp, Force rawForce, Accel accel ) {
		return new ProcessedSample( localTimestamp, rawForce, accel );
	}
	
	/**
	 * A sensor is valid only if max exceeds baseline by more than 100 raw units; baseline 900 with
	 * max 1000 differs by exactly 100, so that sensor is marked invalid.
	 */
	public void validateSensors( Force baseline, Force max ) {
	
		final int noiseMax = 100;
		mSensor0Valid = (max.getLiteralSensor0() - baseline.getLiteralSensor0() > noiseMax);
		mSensor1Valid = (max.getLiteralSensor1() - baseline.getLiteralSensor1() > noiseMax);
		mSensor2Valid = (max.getLiteralSensor2() - baseline.getLiteralSensor2() > noiseMax);
	}
	
	/**
	 * Subclass of the base Sample that takes the Force and returns an extended class that
	 * includes a more fully-realized model of the properties of a Sample -- the ProcessedSample.
	 *
	 */
	public class ProcessedSample extends SessionSamples.Sample {

		// The raw Force % relative to the Max Force(scaled 0-100)
		private Force.RelativeForce mRelativeForce;

		// Average of the normalised force
		private float mNormalisedForceAverage;
		
		// The target force essentially as a %age (scaled 0-100)
		private float mTarget;
		
		// The effectiveness score (the combined max force component and specificity component)
		private float mScore;
		
		/**
		 * Target-adjusted literal readings, equal to the raw ones when no target was applied.
		 */
		private Force mProcessedForce;
		
		// The processed force % relative to the Max Force(scaled 0-100)
		private Force.RelativeForce mRelativeProcessedForce;
		
		// The raw force normalised against the voltage calibration
		private Force.RelativeForce mNormalisedForce;
		
		/**
		 * Derived fields stay null or 0 until addProcessed calls setProcessedValues.
		 */
		public ProcessedSample( int localTimestamp, Force rawForce, Accel accel ) {
			super( localTimestamp, rawForce, accel );
		}
		
		protected void setProcessedValues( Force.RelativeForce relativeForce, float target, float score, 
				Force processedForce, Force.RelativeForce processedRelativeForce, Force.RelativeForce normalisedForce, float normalisedForceAverage ) {
			mRelativeForce = relativeForce;
			mTarget = target;
			mScore = score;
			mProcessedForce = processedForce;
			mRelativeProcessedForce = processedRelativeForce;
			mNormalisedForce = normalisedForce;
			mNormalisedForceAverage = normalisedForceAverage;
		}
		
		public final Force getProcessedForce() {
			return mProcessedForce;
		}
		
		public final Force.RelativeForce getRelativeProcessedForce() {
			return mRelativeProcessedForce;
		}
		
		public Force.RelativeForce getRelativeForce() {
			return mRelativeForce;
		}
		
		public float getTarget() {
			return mTarget;
		}
		
		public float getScore() {
			return mScore;
		}
		
		public Force.RelativeForce getNormalisedForce() {
			return mNormalisedForce;
		}
		
		public float getNormalisedForceAverage() {
			return mNormalisedForceAverage;
		}
	}
}
