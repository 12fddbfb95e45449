package com.pelrarix.pericoach.utils;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples.ProcessedSample;
import com.pelrarix.pericoach.generic.RepInfo;
import com.pelrarix.pericoach.generic.SessionTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class for analyzing data from a milestone measurement session.
 */
public class MilestoneMeasurementHelper {

    /**
     * Reps are laid out as 1 max force, then 3 endurance, then 3 speed, at indices 0, 1 to 3 and 4
     * to 6.
     */
    private static final int MAX_FORCE_REP_COUNT = 1;
    private static final int ENDURANCE_REP_COUNT = 3;
    private static final int SPEED_REP_COUNT = 3;

    public static final int PHASE_CALIBRATION = 0;
    public static final int PHASE_MAX_FORCE = 1;
    public static final int PHASE_ENDURANCE = 2;
    public static final int PHASE_SPEED = 3;
    public static final int PHASE_NONE = -1;
    
    public static final String MILESTONE_EXERCISE_PROGRAM_LEVEL_ID = "11111111-1111-1111-1111-111111111111";

    private ExerciseProgram program;
    private ExerciseProgramLevel level;
    private RepInfo[] reps;
    private int maxForceRepExpectedSamples = 0;

    /**
     * Create a {@link MilestoneMeasurementHelper} for a given {@link ExerciseProgram} and
     * {@link ExerciseProgramLevel}.
     * 
     * @param program The {@link ExerciseProgram}
     * @param level The {@link ExerciseProgramLevel}
     */
    public MilestoneMeasurementHelper(ExerciseProgram program, ExerciseProgramLevel level) {
        this.program = program;
        this.level = level;
        reps = new SessionTarget(program, level).getTargetReps();
        if (reps != null && reps.length > 0) {
            RepInfo firstRep = reps[0];
            // Assumes one sample per 10 ms, so a 10000 ms hold expects 100 samples.
            maxForceRepExpectedSamples = (int)(firstRep.mHoldLengthMS * 0.01f);
        }
    }

    /**
     * @return The {@link ExerciseProgram} used for milestone measurements.
     */
    public ExerciseProgram getMilestoneMeasurementProgram() {
        return program;
    }

    /**
     * @return The expected {@link ExerciseProgramLevel} used for milestone
     * measurements.
     */
    public ExerciseProgramLevel getMilestoneMeasurementProgramLevel() {
        return level;
    }

    /**
     * Get the current phase of the session.
     * 
     * @param offsetMS The current offset in milliseconds in the session
     * @return The current phase of the session
     */
    public int getPhaseAt(int offsetMS) {
    	
    	// Returns the phase of the first rep not yet ended, so an offset in the gap before a rep
    	// belongs to that rep's phase.
    	for (int i=0; i<reps.length; i++) {
    		RepInfo info = reps[i];
    		
    		int repEnd = info.mStartMS + info.mLengthMS;
    		
    		if (offsetMS < repEnd) {
    			// Only the time before the first rep starts counts as calibration.
    			if (offsetMS < info.mStartMS && i==0)
    				return PHASE_CALIBRATION;
    			else if (i<MAX_FORCE_REP_COUNT)
    				return PHASE_MAX_FORCE;
    			else if (i<MAX_FORCE_REP_COUNT+ENDURANCE_REP_COUNT)
    				return PHASE_ENDURANCE;
    			else if (i<MAX_FORCE_REP_COUNT+ENDURANCE_REP_COUNT+SPEED_REP_COUNT)
    				return PHASE_SPEED;
    		}
    	}
    	
        // Reached past the last rep's end, or for reps beyond index 6.
        return PHASE_NONE;
    }

    /**
     * Get the {@link RepInfo} for a given phase.
     * 
     * @param phase The phase
     * @return The {@link RepInfo} as an {@link ArrayList}
     */
    public ArrayList<RepInfo> getRepInfoForPhase(int phase) {
    	// Phases with no case below, such as calibration and none, leave both indices at 0 and
    	// yield an empty list.
    	int startIndex = 0;
    	int endIndex = 0;

        switch(phase) {
            case PHASE_MAX_FORCE:
                startIndex = 0;
                endIndex = startIndex + MAX_FORCE_REP_COUNT;
                break;
                
            case PHASE_ENDURANCE:
                startIndex = MAX_FORCE_REP_COUNT;
                endIndex = startIndex + ENDURANCE_REP_COUNT;
            	break;
            	
            case PHASE_SPEED:
                startIndex = MAX_FORCE_REP_COUNT + ENDURANCE_REP_COUNT;
                endIndex = startIndex + SPEED_REP_COUNT;
            	break;
        }

        
        // If reps is shorter than endIndex, the copy is padded with null entries.
        RepInfo[] phaseReps = Arrays.copyOfRange(reps, startIndex, endIndex);
        
        return new ArrayList<>(Arrays.asList(phaseReps));
    }

    /**
     * Calculate the maximal force score and average force from the provided
     * list of score samples, using the samples with the highest normalised
     * force.
     * 
     * @param scoreSamples The scores samples to analyze
     * @param useAllSamples Used so we don't call this method by mistake before all the samples are in.
     * @return The calculated maximal score and average force
     */
    public float[] getMaxForceScore(ArrayList<ProcessedSample> scoreSamples, boolean useAllSamples) {
        if (!useAllSamples) {
            // Guards against scoring before all samples are in, so callers must pass true.
            throw new RuntimeException("I'm doing it for your own good. Please tick the box...");
        }

        if (scoreSamples.isEmpty()) {
            return new float[] {0.0f, 0.0f};
        }

        // Sorts the caller's list in place, highest normalised force first.
        Collections.sort(scoreSamples, new Comparator<ProcessedSample>() {
            @Override
            public int compare(ProcessedSample lhs, ProcessedSample rhs) {
                // Purposely reversed for descending order
                return -Float.compare(lhs.getNormalisedForceAverage(), rhs.getNormalisedForceAverage());
            }
        });
        
        // Uses the top tenth of the expected samples: 100 expected gives the best 10, or fewer if
        // fewer arrived.
        int numberOfRequiredSamples = maxForceRepExpectedSamples / 10;
        return getAverages(scoreSamples.subList(0, Math.min(scoreSamples.size(), numberOfRequiredSamples)));
    }

    /**
     * Returns {average score, average normalised force} over the given samples.
     */
    private float[] getAverages(List<ProcessedSample> samples) {
        float totalScore = 0.0f;
        float totalForce = 0.0f;

        for (ProcessedSample sample : samples) {
            totalScore += sample.getScore();
            totalForce += sample.getNormalisedForceAverage();
        }

        float averageScore = totalScore / samples.size();
        float averageForce = totalForce / samples.size();

        return new float[] {averageScore, averageForce};
    }
}
