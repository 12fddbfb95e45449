/*
 * Splits one measurement session into three phases by each sample's time and gives one summary
 * score per phase, as sequences 1 to 3. The helper scores the max-force phase directly. The
 * endurance and speed phases are each run again through a StrengthSessionAnalyser or a
 * QuickFlexSessionAnalyser on a throwaway session, and that session's performance average becomes
 * the summary score.
 */
package com.pelrarix.pericoach.generic.analysis;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples.ProcessedSample;
import com.pelrarix.pericoach.generic.RepInfo;
import com.pelrarix.pericoach.utils.MilestoneMeasurementHelper;

import java.util.ArrayList;

public class MilestoneMeasurementAnalyser extends BaseSessionAnalyser
{
	private MilestoneMeasurementHelper helper;
	
	protected MilestoneMeasurementAnalyser(ExerciseSession session,
										   boolean usePrimarySensor, boolean useLateralSensor,
										   RepInfo[] repTargets, int sensorCount,
										   ArrayList<ProcessedSample> samples, 
										   MilestoneMeasurementHelper helper)
	{
		super(session, usePrimarySensor, useLateralSensor, repTargets, sensorCount, samples);
		this.helper = helper;
	}
	
	@Override
	public void analyse()
	{
		ArrayList<ProcessedSample> milestone = new ArrayList<>();
		ArrayList<ProcessedSample> strength = new ArrayList<>();
		ArrayList<ProcessedSample> quickFlex = new ArrayList<>();

		// Samples whose phase matches none of the three cases go into no list, but they still get
		// detail records below.
		for (ProcessedSample sample:samples) {
			int phase = helper.getPhaseAt(sample.mTimeOffsetMS);

			switch (phase) {
				case MilestoneMeasurementHelper.PHASE_MAX_FORCE:
					milestone.add(sample);
					break;
				case MilestoneMeasurementHelper.PHASE_ENDURANCE:
					strength.add(sample);
					break;
				case MilestoneMeasurementHelper.PHASE_SPEED:
					quickFlex.add(sample);
					break;
			}
		}

		// 1. MILESTONE
		float[] milestoneResult = helper.getMaxForceScore(milestone, true);
		float milestoneForce = milestoneResult[1];

		addRepSummary(1, milestoneForce, 0, 0);

		// 2. STRENGTH
		float avgStrength = analyseSubsection(MilestoneMeasurementHelper.PHASE_ENDURANCE, strength);
		addRepSummary(2, avgStrength, 0, 0);

		// 3. QUICK FLEX
		float avgQuickFlex = analyseSubsection(MilestoneMeasurementHelper.PHASE_SPEED, quickFlex);
		addRepSummary(3, avgQuickFlex, 0, 0); 
		
		// Carry on writing detail data
		skipPreSamples(Integer.MAX_VALUE);
		
		session.setSessionDetails(this.encodeSessionDetails());
	}

	private float analyseSubsection(int phase, ArrayList<ProcessedSample> samples)
	{
		BaseSessionAnalyser analyser = null;

		// Make up dummy session with relevant targets.
		ExerciseSession dummySession = new ExerciseSession();
		dummySession.setSessionSummaryList(new ArrayList<>());

		final ArrayList<RepInfo> repInfoList = helper.getRepInfoForPhase(phase);

		// Add dummy for first record
		repInfoList.add(0, new RepInfo());

		RepInfo[] dummyRepTargets = repInfoList.toArray(new RepInfo[repInfoList.size()]);
		
		if (phase == MilestoneMeasurementHelper.PHASE_ENDURANCE)
		{
			analyser = new StrengthSessionAnalyser(dummySession, usePrimarySensor, useLateralSensor, dummyRepTargets, sensorCount, samples);
		}
		else if (phase == MilestoneMeasurementHelper.PHASE_SPEED)
		{
			analyser = new QuickFlexSessionAnalyser(dummySession, usePrimarySensor, useLateralSensor, dummyRepTargets, sensorCount, samples);
		}
		
		analyser.analyse();
		
		return dummySession.getPerformanceAverage();
	}
}
