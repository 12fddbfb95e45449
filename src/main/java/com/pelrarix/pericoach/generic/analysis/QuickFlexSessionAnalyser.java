/*
 * Scores speed reps by how fast force rises: for each rep window it finds the time in milliseconds
 * from the rep's start to the highest score above PASS_FORCE, so lower is better. Samples before
 * the first rep and after the last still get detail records, and the middle part of each window is
 * averaged to count failed relaxes. The session gets the fastest time as its peak strength and the
 * mean time over passing reps as its performance average.
 */
package com.pelrarix.pericoach.generic.analysis;

import android.util.Log;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples.ProcessedSample;
import com.pelrarix.pericoach.generic.RepInfo;

import java.util.ArrayList;

public class QuickFlexSessionAnalyser extends BaseSessionAnalyser
{
	private static final float PASS_FORCE = 50;
	private int validReps = 0;
	
	
	protected QuickFlexSessionAnalyser(ExerciseSession session,
	                                   boolean usePrimarySensor, boolean useLateralSensor,
	                                   RepInfo[] repTargets, int sensorCount,
	                                   ArrayList<ProcessedSample> samples)
	{
		super(session, usePrimarySensor, useLateralSensor, repTargets, sensorCount, samples);
		// The lowest time wins, so tallyScore keeps a running minimum starting from here.
		bestScore = Float.MAX_VALUE;
	}
	
	@Override
	public void analyse()
	{
		int beginTime = 0;
		int endTime = 0;
		
		// Record [0] is a dummy; the reps start at [1].
		if (repTargets.length > 1)
		{
			beginTime = repTargets[1].mStartMS;
			skipPreSamples(beginTime);
		}
		
		for (int i = 1; i < repTargets.length; i++)
		{
			RepInfo rep = repTargets[i];
			beginTime = rep.mStartMS;
			// The window covers the rep and its rest; e.g. start 1000, length 1500 and rest 500
			// give 1000 to 3000.
			endTime = rep.mStartMS + rep.mLengthMS + rep.mPostRestMS;
			
			handleFlex(i, beginTime, endTime);
		}
		// Samples after the last rep's window get their detail records too.
		skipPreSamples(Integer.MAX_VALUE);
		session.setFailedRelaxes(failedRelaxes);
		session.setSessionDetails(this.encodeSessionDetails());
		// With no rep reaching the pass force there is no time to peak, and both values are 0.
		session.setPeakStrength(validReps == 0 ? 0 : bestScore);
		session.setPerformanceAverage(validReps == 0 ? 0 : totalScore / validReps);
	}
	
	private void handleFlex(int repNumber, int beginTime, int endTime)
	{
		// Peak
		float peakScore = PASS_FORCE; // Initial best score set to the passing force!
		int peakTimeMS = -1;
		
		// Score (Relax)
		float relaxScoreSum = 0;
		int relaxSamples = 0;
		int totalSamples = 0;
		
		// With begin 1000 and end 3000, relax samples are those strictly between 1800 and 2500.
		double repLength = endTime - beginTime;
		long postStart = beginTime + Math.round(repLength * 0.40);
		long postEnd = beginTime + Math.round(repLength * 0.75);
		
		while (sampleIndex < samples.size())
		{
			ProcessedSample sample = samples.get(sampleIndex);
			
			// The window end is exclusive, so the sample at endTime is left for the next window.
			if (sample.mTimeOffsetMS >= endTime)
			{
				break;
			}
			
			addSessionDetail(detailData, sampleIndex, sample, sample.getTarget());
			
			float score = sample.getScore();
			Log.d("Analytica", "!!!! Sample: " + score + " at " + sample.mTimeOffsetMS + " (" + beginTime + " - " + endTime + ")");
			
			// If the current score for this rep exceeds the previous:
			if (score > peakScore && score > PASS_FORCE)
			{
				peakTimeMS = sample.mTimeOffsetMS;
				Log.d("Analytica", "!!!! ## New peak: " + score + " at " + peakTimeMS + " (" + beginTime + " - " + endTime + ")");
				peakScore = score;
			}
			
			// Accumulate relax scores between 40% and 75% of the rep
			if (sample.mTimeOffsetMS > postStart && sample.mTimeOffsetMS < postEnd)
			{
				relaxScoreSum += sample.getScore();
				relaxSamples++;
			}
			
			sampleIndex++;
			totalSamples++;
		}
		
		float repScore = tallyScore(beginTime, peakTimeMS);
		
		// Summary
		addRepSummary(repNumber, repScore, 0, 0);
		
		Log.d("Analytica", "Relax samples: " + relaxSamples + "/" + totalSamples);
		
		calcRelaxFailure(relaxScoreSum, relaxSamples);
	}
	
	private float tallyScore(int beginTime, int peakTimeMS)
	{
		float repScore = -1;
		
		// A rep with no score above 50 scores -1 and is left out of validReps, totalScore and
		// bestScore; e.g. begin 1000 and a peak at 1350 score 350.
		if (peakTimeMS >= 0)
		{
			validReps++;
			repScore = peakTimeMS - beginTime;
			totalScore += repScore;
			
			if (repScore < bestScore)
			{
				bestScore = repScore;
			}
		}
		
		return repScore;
	}
}
