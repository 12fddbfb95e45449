package com.pelrarix.pericoach.generic;

import com.pelrarix.pericoach.DataHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Determines per-sensor voltages from recorded session samples.
 * 
 * Overall flow:
 * 	- processSamples() wraps the samples in a DataHelper
 * 	- calculateGrade() creates a grade for each sensor from its max and magnitude
 * 	- suggestNewVoltage() creates a suggested voltage for the next round
 * 
 * Grading:
 * 	The grade is bilinearly interpolated from the weighting lookup table. The row is the max divided by 500,
 * the column is the magnitude divided by 250; out of range indices are clamped to the table.
 * 
 * Suggestion:
 * 	The grade times 32 is added to the previous voltage and the result is clamped to 1..255. From the second
 * round on, the grade is first damped by stopSwing() when it changed sign, and a result of 1 is replaced by a
 * third of the previous voltage.
 */
public class VoltageHelper {
	public static final short DEFAULT_INITIAL_VOLTAGE = 128;
	private static final short MAX_VOLTAGE = 255;
	private static final short MIN_VOLTAGE = 1;
	private static final short VARIATION_BOUND = 64;

	// Session specific values;
	private static final int MAX_REPS = 7;
	private static final float CLOSE_ENOUGH_GRADE = 0.1f;

	/**
	 * currentVoltage starts as the same object as suggestedVoltage, with 128 on all three sensors.
	 */
	private Force suggestedVoltage = new Force(DEFAULT_INITIAL_VOLTAGE, DEFAULT_INITIAL_VOLTAGE, DEFAULT_INITIAL_VOLTAGE);
	private Force currentVoltage = suggestedVoltage;
	private List<VoltageData> processedData = new LinkedList<VoltageData>();

	/**
	 * Positive weights raise the voltage and negative weights lower it. The rows differ in length,
	 * so each row clamps its column index on its own. In row 0 every magnitude gets 2.
	 */
	private final float[][] weightingLookup = {
			{2},
			{2, 1, 1},
			{2, 1, 1, 1, 1},
			{2, 1, 1, 1, 0, 0, 0},
			{1, 1, 1, 1, 0, 0, 0, 0, 0},
			{1, 1, 1, 1, 0, 0, 0, 0, 0, 0, -0.5f},
			{1, 1, 1, 0.5f, 0, 0, -0.5f, -0.5f, -0.5f, -1, -1, -2, -2},
			{1, 0.5f, 0, 0, -0.5f, -0.5f, -0.5f, -0.5f, -1, -1, -1, -2, -2},
			{-0.5f, -0.5f, -0.5f, -0.5f, -1, -1, -1, -1, -2, -2, -2, -2, -2}
	};
	

	public void processSamples(List<SessionSamples.Sample> maxSamples, List<SessionSamples.Sample> magSamples) {
		DataHelper dataHelper = new DataHelper(maxSamples, magSamples);
		// Create a grade
		Force.RelativeForce grade = calculateGrade(dataHelper);
		// This must run before suggestNewVoltage() replaces suggestedVoltage, so that
		// currentVoltage and the stored record both hold the voltage that produced these samples.
		currentVoltage = suggestedVoltage;
		// Create a voltage.
		VoltageData data = new VoltageData(suggestedVoltage, grade, dataHelper);
		processedData.add(data);
		// Suggest a new value
		suggestNewVoltage();
	}

	private Force.RelativeForce calculateGrade(DataHelper dataHelper) {
		float sensor0Grade = calculateGrade(dataHelper.getSensor0Max(), dataHelper.getSensor0Magnitude());
		float sensor1Grade = calculateGrade(dataHelper.getSensor1Max(), dataHelper.getSensor1Magnitude());
		float sensor2Grade = calculateGrade(dataHelper.getSensor2Max(), dataHelper.getSensor2Magnitude());
		return new Force.RelativeForce(sensor0Grade, sensor1Grade, sensor2Grade);
	}

	/**
	 * For max 3250 and mag 500: the row is 6 with bias 0.5, and the column is 2 with bias 0. Row 6
	 * gives 1 and row 7 gives 0, so the grade is 0.5.
	 */
	protected float calculateGrade(short max, short mag) {
		// Row index from max (steps of 500), column index from mag (steps of 250), with the fractional parts as biases
		int maxIndexLow = max / 500;
		float maxBias = ((float)(max % 500)) / 500.0f;
		int magIndexLow = mag / 250;
		float magBias = ((float) (mag % 250)) / 250.0f;

		// Use the Bias values to bilinearly interpolate the weighting lookup table
		float magLowLowWeight = getWeightingByIndex(maxIndexLow, magIndexLow);
		// At the last row or column, the +1 neighbour clamps to that same edge entry, so the grade
		// flattens out beyond the table.
		float magHighLowWeight = getWeightingByIndex(maxIndexLow, magIndexLow + 1);
		float magLowHighWeight = getWeightingByIndex(maxIndexLow + 1, magIndexLow);
		float magHighHighWeight = getWeightingByIndex(maxIndexLow + 1, magIndexLow + 1);

		float maxInterpolatedLowWeight = magLowLowWeight + magBias * (magHighLowWeight - magLowLowWeight);
		float maxInterpolatedHighWeight = magLowHighWeight + magBias * (magHighHighWeight - magLowHighWeight);

		return maxInterpolatedLowWeight + maxBias * (maxInterpolatedHighWeight - maxInterpolatedLowWeight);
	}
	
	/**
	 * This function will get the weighting based on the max index and mag index, clamped to the table.
	 */
	private float getWeightingByIndex(int maxIndex, int magIndex) {
		int maxWeightingIndex = Math.min(weightingLookup.length - 1, Math.max(0, maxIndex));
		float[] magWeightingArray = weightingLookup[maxWeightingIndex];
		int magWeightingIndex = Math.min(magWeightingArray.length - 1, Math.max(0, magIndex));
		return magWeightingArray[magWeightingIndex];
	}
	
	/**
	 * This function creates a suggestion voltage based on the grade and previous data.
	 */
	private void suggestNewVoltage() {
		// processSamples() adds the record before calling this method, so the list is never empty
		// here, and size 1 means this is the first round.
		VoltageData latestData = processedData.get(processedData.size() - 1);
		Force.RelativeForce currentGrade = latestData.getGrade();
		Force oldVoltage = latestData.getVoltage();

		// Use different algorithm based on how much data we have
		short sensor0SuggestedVoltage;
		short sensor1SuggestedVoltage;
		short sensor2SuggestedVoltage;
		// First round no info
		if (processedData.size() == 1) {
			sensor0SuggestedVoltage = suggestFirstSensorVoltage(currentGrade.mSensor0, oldVoltage.getLiteralSensor0());
			sensor1SuggestedVoltage = suggestFirstSensorVoltage(currentGrade.mSensor1, oldVoltage.getLiteralSensor1());
			sensor2SuggestedVoltage = suggestFirstSensorVoltage(currentGrade.mSensor2, oldVoltage.getLiteralSensor2());
		} else {
			// Second round on we have info
			VoltageData lastData = processedData.get(processedData.size() - 2);
			Force.RelativeForce lastGrade = lastData.getGrade();
			Force lastVoltage = lastData.getVoltage();
			sensor0SuggestedVoltage = suggestNewSensorVoltage(currentGrade.mSensor0, oldVoltage.getLiteralSensor0(), lastGrade.mSensor0, lastVoltage.getLiteralSensor0());
			sensor1SuggestedVoltage = suggestNewSensorVoltage(currentGrade.mSensor1, oldVoltage.getLiteralSensor1(), lastGrade.mSensor1, lastVoltage.getLiteralSensor1());
			sensor2SuggestedVoltage = suggestNewSensorVoltage(currentGrade.mSensor2, oldVoltage.getLiteralSensor2(), lastGrade.mSensor2, lastVoltage.getLiteralSensor2());
		}
		suggestedVoltage = new Force(sensor0SuggestedVoltage, sensor1SuggestedVoltage, sensor2SuggestedVoltage);
		latestData.setSuggestedVoltage(suggestedVoltage);
	}

	/**
	 * This function creates a suggestion for the voltage to be used on fresh session when there is no information.
	 */
	private short suggestFirstSensorVoltage(float rating, short oldVoltage) {
		// A rating of 1 increases the voltage by exactly 32; the result is clamped to 1..255.
		return (short) Math.max(Math.min(Math.round(oldVoltage + (rating * 32)), MAX_VOLTAGE), MIN_VOLTAGE);
	}

	/**
	 * This function will create voltage suggestions based on current and past data.
	 * @return voltage to send out.
	 */
	private short suggestNewSensorVoltage(float rating, short oldVoltage, float oldRating, short oldOldVoltage) {
		float remainingDifference = stopSwing(rating, oldRating);
		// For old 100 and rating -0.5, the result is 84.
		short calculatedVoltage = (short) Math.max(Math.min(Math.round(oldVoltage + (remainingDifference * 32)), MAX_VOLTAGE), MIN_VOLTAGE);
		// Hitting the floor instead drops to a third of the old voltage. Old 30 with rating -1
		// gives -2, which clamps to 1 and is then replaced by 10.
		if (calculatedVoltage == MIN_VOLTAGE) {
			calculatedVoltage = (short) Math.max(oldVoltage / 3, MIN_VOLTAGE);
		}
		return calculatedVoltage;
	}

	/**
	 * This function will prevent over swinging the reads.
	 */
	protected float stopSwing(float rating, float oldRating) {
		// Prevent voltage from over swinging.
		float magnitudeRating = Math.abs(rating);
		float magnitudeOldRating = Math.abs(oldRating);
		// signum(0) is 0, so a zero grade counts as a sign change, but it fails the magnitude
		// check. For old 0.6 and new -0.5 the result is -0.35. For old 0.6 and new -0.7 the result
		// is -0.85.
		if (Math.signum(oldRating) != Math.signum(rating) && magnitudeRating > 0.25 && magnitudeOldRating > 0.25) {
			// The sign flipped; when the magnitudes are within 0.25 of each other, move the rating 0.25 away from the old magnitude.
			float magnitudeDifference = magnitudeOldRating - magnitudeRating;
			if (magnitudeDifference >= 0 && magnitudeDifference < 0.25f) {
				rating = Math.signum(rating) * (magnitudeOldRating - 0.25f);
			}
			// Other direction
			else if (magnitudeDifference < 0 && magnitudeDifference > -0.25f) {
				rating = Math.signum(rating) * (magnitudeOldRating + 0.25f);
			}
			// Larger differences keep the rating unchanged.
		}
		return rating;
	}

	/**
	 * Stops after 7 rounds, or sooner once all three sensors' latest grades are within 0.1 of
	 * zero.
	 */
	public boolean needMoreData() {
		if (processedData.size() == 0) {
			return true;
		} else if (processedData.size() >= MAX_REPS) {
			return false;
		} else {
			Force.RelativeForce lastGrade = processedData.get(processedData.size() - 1).getGrade();
			boolean close = isCloseEnough(lastGrade.mSensor0, 0.0f, CLOSE_ENOUGH_GRADE)
					&& isCloseEnough(lastGrade.mSensor1, 0.0f, CLOSE_ENOUGH_GRADE)
					&& isCloseEnough(lastGrade.mSensor2, 0.0f, CLOSE_ENOUGH_GRADE);
			return !close;
		}
	}

	private boolean isCloseEnough(float actual, float target, float tolerance) {
		return Math.abs(actual - target) <= tolerance;
	}

	public Force getSuggestedVoltage() {
		return suggestedVoltage;
	}
	
	public Force getCurrentVoltage() {
		return currentVoltage;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Final Voltage: " + currentVoltage);
		for (int i = 0; i < processedData.size(); i++) {
			sb.append("\n" + "processedData[" + i + "]: ");
			sb.append(processedData.get(i).toString());
		}
		return sb.toString();
	}
	
	/**
	 * One record per processSamples() round. suggestedVoltage stays unset until
	 * suggestNewVoltage() fills it in for the latest record.
	 */
	private class VoltageData {
		private final Force voltage;
		private final Force.RelativeForce grade;
		private final DataHelper dataHelper;
		private Force suggestedVoltage;
		
		public VoltageData(Force voltage, Force.RelativeForce grade, DataHelper dataHelper) {
			this.voltage = voltage;
			this.grade = grade;
			this.dataHelper = dataHelper;
		}

		public Force getVoltage() {
			return voltage;
		}

		public Force.RelativeForce getGrade() {
			return grade;
		}

		public DataHelper getDataHelper() {
			return dataHelper;
		}

		public Force getSuggestedVoltage() {
			return suggestedVoltage;
		}

		public void setSuggestedVoltage(Force suggestedVoltage) {
			this.suggestedVoltage = suggestedVoltage;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("suggested voltage: " + getSuggestedVoltage());
			sb.append(" = grade: " + getGrade());
			sb.append(" * old voltage: " + getVoltage());
			sb.append(" with (max: " + getDataHelper().getSensorMax());
			sb.append(" mag: " + getDataHelper().getSensorMagnitude() + ")");
			return sb.toString();
		}
	}
}
