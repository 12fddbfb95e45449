/*
 * Builds session targets from a mode and a timing string, turns a percent-of-range function into
 * processed samples taken every 100 ms, and runs the strength, quick-flex and milestone analysers
 * on them. Each analyser writes its scores, summaries and encoded details into an ExerciseSession
 * that the test reads back. Because the inputs are exact, each expected score can be worked out by
 * hand from the timing and the chosen percentages.
 */
package com.pelrarix.pericoach.generic.analysis;

import static org.junit.Assert.assertEquals;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.DataAccess.Entities.MilestoneExerciseProgramLevel;
import com.pelrarix.pericoach.generic.Accel;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples;
import com.pelrarix.pericoach.generic.RepInfo;
import com.pelrarix.pericoach.generic.SessionTarget;
import com.pelrarix.pericoach.utils.MilestoneMeasurementHelper;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.function.IntToDoubleFunction;

/** The analysers' scores from sample streams whose forces are known. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisRulesTest {

    /**
     * The calibrated range runs from 1000 to 2000 on every sensor, so p percent is a raw reading
     * of 1000 + 10p.
     */
    private static final short BASELINE = 1000;
    private static final short MAX = 2000;

    /**
     * The tests pass mode 0 for strength, 1 for quick flex and 2 for milestone targets.
     */
    private static SessionTarget target(int mode, String timing) {
        ExerciseProgram program = new ExerciseProgram();
        program.setMode(mode);
        ExerciseProgramLevel level = new ExerciseProgramLevel();
        level.setTimingData(timing);
        return new SessionTarget(program, level);
    }

    /** A sample every 100 ms whose three sensors are at the given percent of the calibrated range. */
    private static ProcessedSessionSamples stream(SessionTarget target, IntToDoubleFunction percentAt) {
        ProcessedSessionSamples samples = new ProcessedSessionSamples(512, target, new Force(MAX, MAX, MAX),
                new Force.RelativeForce(100, 100, 100), null, false, true, true);
        // Sets the baseline of 1000 on all three sensors, the same value the percent conversion
        // below assumes.
        samples.setBaselineCalibration(new Force(BASELINE, BASELINE, BASELINE));
        // The end time is included, so a 10000 ms target gives 101 samples.
        for (int t = 0; t <= target.getTotalLengthMS(); t += 100) {
            // For example 50 percent gives 1000 + 50 × 1000 / 100 = 1500.
            short raw = (short) Math.round(BASELINE + percentAt.applyAsDouble(t) * (MAX - BASELINE) / 100);
            samples.addProcessed(t, new Force(raw, raw, raw), true, new Accel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        }
        return samples;
    }

    /**
     * Runs the strength analyser on a fresh session whose empty summary list it fills.
     */
    private static ExerciseSession strength(SessionTarget target, IntToDoubleFunction percentAt) {
        ExerciseSession session = new ExerciseSession();
        session.setSessionSummaryList(new ArrayList<>());
        new StrengthSessionAnalyser(session, true, true, target.getTargetReps(), 3,
                stream(target, percentAt).getProcessedSamples()).analyse();
        return session;
    }

    @Test
    public void strengthScoreIsTheForceAsAShareOfTheTarget() {
        SessionTarget target = target(0, "r2000,c2000,r2000,c2000,r2000");
        // the first rep calibrates; the two after it are scored
        assertEquals(3, target.getTargetReps().length);
        ExerciseSession following = strength(target, target::getTargetForceAtTime);
        // following the target exactly scores 100, with no sample's share lost to rounding
        assertEquals(100f, following.getPerformanceAverage(), 0.5f);
        assertEquals(0, following.getFailedRelaxes());
        // Half the target force must score half the average, within 1, with one summary per scored
        // rep.
        ExerciseSession half = strength(target, ms -> target.getTargetForceAtTime(ms) / 2);
        assertEquals(following.getPerformanceAverage() / 2, half.getPerformanceAverage(), 1f);
        assertEquals(2, half.getSessionSummaryList().size());
    }

    @Test
    public void squeezingThroughTheRestsFailsEachRelax() {
        SessionTarget target = target(0, "r2000,c2000,r2000,c2000,r2000");
        // Holding 100 percent through the rests fails each of the two relaxes, and a constant
        // force makes the average equal the peak.
        ExerciseSession held = strength(target, ms -> 100);
        assertEquals(2, held.getFailedRelaxes());
        assertEquals(held.getPeakStrength(), held.getPerformanceAverage(), 0.001f);
    }

    @Test
    public void quickFlexScoresTheTimeToPassingForceOverTheRepsThatPass() {
        // Each c0 entry has no length, giving four reps; rep 0 is not scored.
        SessionTarget target = target(1, "r2000,c0,r2000,c0,r2000,c0,r2000");
        RepInfo[] reps = target.getTargetReps();
        assertEquals(4, reps.length);
        // rep 1 passes 50% after 300 ms, rep 2 peaks at 40% and never passes, rep 3 after 500 ms
        int[] delays = {0, 300, -1, 500};
        int[] peaks = {0, 80, 40, 80};
        ExerciseSession session = new ExerciseSession();
        session.setSessionSummaryList(new ArrayList<>());
        ArrayList<ProcessedSessionSamples.ProcessedSample> samples = stream(target, ms -> {
            for (int i = 1; i < reps.length; i++) {
                // Each scored rep's 500 ms window starts at least 300 ms after the rep begins; rep
                // 2's delay of -1 starts it at 300 but holds only 40 percent.
                int from = reps[i].mStartMS + Math.max(delays[i], 300);
                if (ms >= from && ms < from + 500)
                    return peaks[i];
            }
            return 0;
        }).getProcessedSamples();
        new QuickFlexSessionAnalyser(session, true, true, reps, 3, samples).analyse();

        // The best time is rep 1's 300 ms, and the average of the passing reps is (300 + 500) / 2
        // = 400.
        assertEquals(300f, session.getPeakStrength(), 0f);
        assertEquals(400f, session.getPerformanceAverage(), 0f);
        // Summary 1 belongs to rep 2, which never passed and scores -1.
        assertEquals(-1f, session.getSessionSummaryList().get(1).getScore(), 0f);
        // every sample, the last one after the last rep's window too, has its 52-byte record
        byte[] details = Base64.decode(session.getSessionDetails(), Base64.DEFAULT);
        // The last 52-byte record begins with the time offset of the last sample.
        assertEquals(samples.get(samples.size() - 1).mTimeOffsetMS, ByteBuffer.wrap(details, details.length - 52, 4).getInt());

        ExerciseSession weak = new ExerciseSession();
        weak.setSessionSummaryList(new ArrayList<>());
        // A constant 40 percent never passes 50, so both scores are 0.
        new QuickFlexSessionAnalyser(weak, true, true, reps, 3, stream(target, ms -> 40).getProcessedSamples()).analyse();
        assertEquals(0f, weak.getPeakStrength(), 0f);
        assertEquals(0f, weak.getPerformanceAverage(), 0f);
    }

    @Test
    public void milestoneMaxForceIsTheTopTenthOfTheHold() {
        ExerciseProgram program = new ExerciseProgram();
        program.setMode(2);
        ExerciseProgramLevel level = new ExerciseProgramLevel();
        level.setTimingData("r6000,c8000@120,r10000,c4000,r5000,c7000,r5000,c10000,r10000,c0,r5000,c0,r5000,c0,r5000");
        MilestoneExerciseProgramLevel milestone = new MilestoneExerciseProgramLevel(level);
        MilestoneMeasurementHelper helper = new MilestoneMeasurementHelper(program, milestone);
        SessionTarget target = new SessionTarget(program, milestone);
        RepInfo hold = target.getTargetReps()[0];
        // The calibration phase ends exactly where the hold begins; reps 1 and 4 begin the
        // endurance and speed phases.
        assertEquals(MilestoneMeasurementHelper.PHASE_CALIBRATION, helper.getPhaseAt(hold.mStartMS - 100));
        assertEquals(MilestoneMeasurementHelper.PHASE_MAX_FORCE, helper.getPhaseAt(hold.mStartMS));
        assertEquals(MilestoneMeasurementHelper.PHASE_ENDURANCE, helper.getPhaseAt(target.getTargetReps()[1].mStartMS));
        assertEquals(MilestoneMeasurementHelper.PHASE_SPEED, helper.getPhaseAt(target.getTargetReps()[4].mStartMS));

        // The 8 s hold expects 80 samples; the best tenth are the ten at 90%, of which 8 count.
        int strongFrom = hold.mStartMS + 3000;
        // Force is 0 outside the max-force phase; inside it, 90 percent for the 1000 ms that
        // starts 3 s into the hold, or ten samples, and 60 percent otherwise.
        ProcessedSessionSamples samples = stream(target, ms -> helper.getPhaseAt(ms) != MilestoneMeasurementHelper.PHASE_MAX_FORCE ? 0
                : (ms >= strongFrom && ms < strongFrom + 1000 ? 90 : 60));
        ExerciseSession session = new ExerciseSession();
        session.setSessionSummaryList(new ArrayList<>());
        new MilestoneMeasurementAnalyser(session, true, true, target.getTargetReps(), 3, samples.getProcessedSamples(), helper).analyse();
        // The analyser gives three summaries for the milestone.
        assertEquals(3, session.getSessionSummaryList().size());
        // with no voltage calibration the normalised force is the raw reading: 1000 + 90% of 1000
        assertEquals(1900f, session.getSessionSummaryList().get(0).getScore(), 0.001f);
    }
}
