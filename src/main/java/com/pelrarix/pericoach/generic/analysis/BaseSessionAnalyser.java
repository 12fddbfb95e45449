/*
 * Turns a session's processed sensor samples into fixed 52-byte detail records and rep summaries
 * on an ExerciseSession. Subclasses implement analyse(), walking the samples with the shared
 * sampleIndex cursor and writing each sample's record into detailData at that index, while
 * skipPreSamples writes records for samples the subclass loop passes over. pushCalibrationData
 * fills a separate calibration buffer, and it must run before analyse() calls
 * encodeSessionDetails, which puts the calibration records ahead of the session records in one
 * Base64 string.
 */
package com.pelrarix.pericoach.generic.analysis;

import android.util.Base64;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.DataAccess.Entities.SessionSummary;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples.ProcessedSample;
import com.pelrarix.pericoach.generic.RepInfo;
import com.pelrarix.pericoach.generic.SessionSamples.Sample;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BaseSessionAnalyser
{
	/**
	 * Record layout, big-endian: time 4 bytes, three forces 2 each, expected force 2, then accel
	 * XYZ, gyro XYZ and quaternion WXYZ at 4 each, so 4+6+2+12+12+16 = 52.
	 */
	private static final int SESSION_DETAIL_BYTE_LENGTH = 52;
	private static final int FAILED_RELAX_PERCENT_THRESHOLD = 20;
	
	/**
	 * Cursor into samples shared by skipPreSamples and the subclass loops, each of which writes
	 * the record at this index and then advances it.
	 */
	int sampleIndex = 0;
	/**
	 * Per-session accumulators; subclasses set the starting bestScore, e.g. Float.MAX_VALUE where
	 * a lower score is better.
	 */
	float bestScore = 0;
	float totalScore = 0;
	int failedRelaxes = 0;
	protected boolean usePrimarySensor;
	protected boolean useLateralSensor;
	protected ExerciseSession session;
	protected ArrayList<ProcessedSample> samples;
	protected RepInfo[] repTargets;
	protected int sensorCount;
	byte[] detailData;
	byte[] calibrationData;

	protected BaseSessionAnalyser(ExerciseSession session, boolean usePrimarySensor,
								  boolean useLateralSensor, RepInfo[] repTargets, int sensorCount,
								  ArrayList<ProcessedSample> samples)
	{
		this.session = session;
		this.usePrimarySensor = usePrimarySensor;
		this.useLateralSensor = useLateralSensor;
		this.repTargets = repTargets;
		this.sensorCount = sensorCount;
		this.samples = samples;
		this.calibrationData = new byte[0];
		// One record slot per sample, so sample n's record starts at byte n*52.
		this.detailData = new byte[samples.size() * SESSION_DETAIL_BYTE_LENGTH];
	}
	
	public abstract void analyse();
	
	protected void addRepSummary(int index, float score, float effScore, float effRating)
	{
		final SessionSummary ss = new SessionSummary();
		ss.setSessionSummaryID(UUID.randomUUID().toString());
		ss.setExerciseSessionID(session.getExerciseSessionID());
		ss.setSequence(index);
		ss.setScore(score);
		ss.setEffScore(effScore);
		ss.setEffRating(effRating);
		session.getSessionSummaryList().add(ss);
	}
	
	protected void addSessionDetail(byte[] data, int sampleIndex, Sample sample, float expectedForce)
	{
		int index = sampleIndex * SESSION_DETAIL_BYTE_LENGTH;
		asBytes(sample.mTimeOffsetMS, data, index + 0, 4);
		
		asBytes(sample.mForce.getLiteralSensor0(), data, index + 4, 2);
		asBytes(sample.mForce.getLiteralSensor1(), data, index + 6, 2);
		asBytes(sample.mForce.getLiteralSensor2(), data, index + 8, 2);
		
		// Expected force takes only 2 bytes: whole units, then hundredths.
		asBytes(expectedForce, data, index + 10);
		
		asBytes(sample.mAccel.getAccelX(), data, index + 12, 4);
		asBytes(sample.mAccel.getAccelY(), data, index + 16, 4);
		asBytes(sample.mAccel.getAccelZ(), data, index + 20, 4);
		
		asBytes(sample.mAccel.getGyroX(), data, index + 24, 4);
		asBytes(sample.mAccel.getGyroY(), data, index + 28, 4);
		asBytes(sample.mAccel.getGyroZ(), data, index + 32, 4);
		
		asBytes(sample.mAccel.getQuadW(), data, index + 36, 4);
		asBytes(sample.mAccel.getQuadX(), data, index + 40, 4);
		asBytes(sample.mAccel.getQuadY(), data, index + 44, 4);
		asBytes(sample.mAccel.getQuadZ(), data, index + 48, 4);
	}
	
	private void asBytes(int value, byte[] data, int offset, int length)
	{
		for (int i = 0; i < length; i++)
		{
			// Writes the low length bytes, most significant first; e.g. 0x1234 with length 2 gives
			// 0x12 then 0x34.
			data[offset + i] = (byte)(value >> (8 * (length - i - 1)));
		}
	}
	
	private void asBytes(float value, byte[] data, int offset)
	{
		int units = (int)value;
		// Whole part is clamped to 0..255 so it fits one unsigned byte; e.g. 3.75 gives 3 here and
		// 75 below.
		data[offset] = (byte)Math.max(0x00, Math.min(0xFF, units));
		
		int hundredths = (int)((value - units) * 100);
		data[offset + 1] = (byte)hundredths;
	}
	
	void pushCalibrationData(ArrayList<Sample> calibrationSamples)
	{
		calibrationData = new byte[calibrationSamples.size() * SESSION_DETAIL_BYTE_LENGTH];
		
		for (int i=0; i < (calibrationSamples.size()); i++)
		{
			Sample sample = calibrationSamples.get(i);
			// Calibration records carry an expected force of 1, stored as 1 and 0 hundredths.
			addSessionDetail(calibrationData, i, sample, 1f);
		}
	}
	
	void calcRelaxFailure(float relaxSum, int relaxSamples)
	{
		// For example 45 over 2 samples gives 22.5; no relax samples counts as 0 and never fails.
		float relaxAvg = (relaxSamples == 0) ? 0 : (relaxSum / relaxSamples);
		Log.d("Analytica", "Calculating fails... got%: " + relaxAvg);
		
		// Strictly greater, so an average of exactly 20 does not count as a failure.
		if (relaxAvg > FAILED_RELAX_PERCENT_THRESHOLD)
		{
			failedRelaxes++;
			Log.d("Analytica", "Failed relaxes++ (" + failedRelaxes + ")");
		}
	}
	
	void skipPreSamples(int beginTime)
	{
		// Writes records for samples before beginTime using each sample's own target and stops at
		// the first sample at or after it; Integer.MAX_VALUE drains all remaining samples.
		while (sampleIndex < samples.size())
		{
			ProcessedSample sample = samples.get(sampleIndex);
			if (sample.mTimeOffsetMS < beginTime)
			{
				addSessionDetail(detailData, sampleIndex, sample, sample.getTarget());
				sampleIndex++;
			}
			else
			{
				break;
			}
		}
	}
	
	String encodeSessionDetails()
	{
		// Combine calib & detail data
		byte[] combined = new byte[calibrationData.length + detailData.length];
		System.arraycopy(calibrationData, 0, combined, 0, calibrationData.length);
		System.arraycopy(detailData, 0, combined, calibrationData.length, detailData.length);
		
		// Encode
		return Base64.encodeToString(combined, Base64.NO_WRAP);
	}
}
