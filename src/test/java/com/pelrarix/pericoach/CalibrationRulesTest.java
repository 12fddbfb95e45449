/*
 * Checks the calibration arithmetic in CalibrationHelper and the outlier filter in
 * EliminateOutliers, using sample lists built in memory with no device, database or Robolectric.
 * The samples helper feeds the first two tests. The third test works on plain lists of shorts.
 */
package com.pelrarix.pericoach;

import static org.junit.Assert.assertEquals;

import com.pelrarix.pericoach.generic.Accel;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.SessionSamples;
import com.pelrarix.pericoach.utils.EliminateOutliers;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalibrationRulesTest {

    /**
     * Builds count samples whose force rises by step from `from`, with the same value on all three
     * sensors, timestamps 100 apart and zero acceleration; for example, samples(1000, 10, 20)
     * gives 1000, 1010 … 1190.
     */
    private static List<SessionSamples.Sample> samples(int from, int step, int count) {
        List<SessionSamples.Sample> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The cast to short wraps any value above 32767; the arguments used here stay well
            // below that.
            short value = (short) (from + step * i);
            samples.add(new SessionSamples.Sample(i * 100, new Force(value, value, value), new Accel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
        }
        return samples;
    }

    @Test
    public void maxSkipsTheTopTenthAndMinAveragesTheTenthToFortiethPercentile() {
        // squeezes 3000..3190: the top 2 of 20 are skipped, so the max is 3170
        // rests 1000..1190: positions 2..7 average to 1000 + 10 * 4.5 = 1045
        CalibrationHelper helper = new CalibrationHelper(samples(1000, 10, 20), samples(3000, 10, 20), false);
        assertEquals(3170, helper.getMaxForce().getLiteralSensor0());
        assertEquals(1045, helper.getMinForce().getLiteralSensor2());
        // With the third constructor argument false, the test expects a sensor1 weighting of
        // exactly zero.
        assertEquals(0.0f, helper.getSensorWeightings().mSensor1, 0.0f);
    }

    @Test
    public void weightingFollowsTheMaximumAndMagnitudeBands() {
        // Each list holds one sample: a rest of 1000 and a squeeze of 3000 on every sensor, with
        // the third argument true.
        CalibrationHelper helper = new CalibrationHelper(samples(1000, 0, 1), samples(3000, 0, 1), true);
        // The cases come in pairs on either side of a boundary, 3299/3300 and 3499/3500 for the
        // first argument and 500/501 for the second, so a shift of any band edge by one breaks a
        // specific assertion.
        assertEquals(100.0f, helper.calculateWeight((short) 2899, (short) 50), 0.001f);
        assertEquals(87.5f, helper.calculateWeight((short) 3000, (short) 250), 0.001f);
        assertEquals(75.0f, helper.calculateWeight((short) 3299, (short) 500), 0.001f);
        assertEquals(50.0f, helper.calculateWeight((short) 3299, (short) 501), 0.001f);
        assertEquals(56.25f, helper.calculateWeight((short) 3300, (short) 300), 0.001f);
        assertEquals(37.5f, helper.calculateWeight((short) 3499, (short) -20), 0.001f);
        assertEquals(25.0f, helper.calculateWeight((short) 3500, (short) 300), 0.001f);
        // Even with a maximum of 4000, a magnitude of 600 still gives 50 rather than a lower
        // value.
        assertEquals(50.0f, helper.calculateWeight((short) 4000, (short) 600), 0.001f);
        // with a squeeze of 3000 and a rest of 1000 the magnitude 2000 falls in the 50 band
        assertEquals(50.0f, helper.getSensorWeightings().mSensor0, 0.001f);
    }

    @Test
    public void chauvenetDropsOnlyFarOutliers() {
        // Nine readings lie within 2 of 100, and a tenth at 400 sits far from that cluster.
        EliminateOutliers eliminator = new EliminateOutliers();
        ArrayList<Short> values = new ArrayList<>(Arrays.asList(
                (short) 100, (short) 101, (short) 99, (short) 100, (short) 102, (short) 98, (short) 100, (short) 101, (short) 99, (short) 400));
        // Only the 400 is expected to go; the remaining values keep their original order.
        assertEquals(Arrays.asList((short) 100, (short) 101, (short) 99, (short) 100, (short) 102, (short) 98, (short) 100, (short) 101, (short) 99),
                eliminator.eliminateOutliers(values));
        ArrayList<Short> even = new ArrayList<>(Arrays.asList((short) 5, (short) 5, (short) 5));
        // equal values have no spread: nothing is kept, so the input comes back whole
        assertEquals(even, eliminator.eliminateOutliers(even));
    }
}
