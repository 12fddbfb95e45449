/*
 * Free mode has no rep targets, so every processed sample becomes a detail record with expected
 * force 0, placed after the calibration records, and the session's failed relaxes, peak strength
 * and performance average are all set to 0.
 */
package com.pelrarix.pericoach.generic.analysis;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples.ProcessedSample;
import com.pelrarix.pericoach.generic.SessionSamples.Sample;

import java.util.ArrayList;

public class FreeModeSessionAnalyser extends BaseSessionAnalyser
{
	protected FreeModeSessionAnalyser(ExerciseSession session, ArrayList<ProcessedSample> samples)
	{
		super(session, true, true, null, 0, samples);
		bestScore = 0;
	}
	
	@Override
	public void analyse()
	{
		while (sampleIndex < samples.size())
		{
			Sample sample = samples.get(sampleIndex);
			
			addSessionDetail(detailData, sampleIndex, sample, 0);
			sampleIndex++;
		}
		
		session.setFailedRelaxes(0);
		session.setSessionDetails(this.encodeSessionDetails());
		session.setPeakStrength(0);
		session.setPerformanceAverage(0);
	}
}
