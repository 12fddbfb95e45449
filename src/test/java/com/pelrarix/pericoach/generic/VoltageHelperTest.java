/*
 * Tests VoltageHelper's three parts: reading a grade from its table for a pair of readings,
 * damping a change of grade that swings across zero, and the calibration loop in which processing
 * sample sets moves the voltage until the grade is close to zero. Each test uses fresh helpers,
 * since the loop keeps its voltage between calls.
 */
package com.pelrarix.pericoach.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VoltageHelperTest {

    /**
     * Ten samples 100 ms apart, all three sensors at the same value and with no acceleration data.
     */
    private static List<SessionSamples.Sample> level(int value) {
        List<SessionSamples.Sample> samples = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            samples.add(new SessionSamples.Sample(i * 100, new Force((short) value, (short) value, (short) value), null));
        return samples;
    }

    @Test
    public void gradeIsInterpolatedFromTheTable() {
        VoltageHelper helper = new VoltageHelper();
        assertEquals(0.5f, helper.calculateGrade((short) 3250, (short) 500), 0.0001f);
        assertEquals(1.8f, helper.calculateGrade((short) 100, (short) 3000), 0.0001f);
        assertEquals(-2.0f, helper.calculateGrade((short) 4095, (short) 4000), 0.0001f);
    }

    @Test
    public void swingIsDampedOnlyWhenTheSignFlipsWithCloseMagnitudes() {
        VoltageHelper helper = new VoltageHelper();
        // Only the first two cases change: the signs differ and the magnitudes are close. A value
        // of -1.5 is too far from 0.6, and 0.5 has the same sign, so both come back unchanged.
        assertEquals(-0.35f, helper.stopSwing(-0.5f, 0.6f), 0.0001f);
        assertEquals(-0.85f, helper.stopSwing(-0.7f, 0.6f), 0.0001f);
        assertEquals(-1.5f, helper.stopSwing(-1.5f, 0.6f), 0.0001f);
        assertEquals(0.5f, helper.stopSwing(0.5f, 0.6f), 0.0001f);
    }

    @Test
    public void weakSqueezesRaiseTheVoltageUntilTheGradeIsCloseToZero() {
        VoltageHelper helper = new VoltageHelper();
        // A new helper has seen no samples yet, so it always asks for more.
        assertTrue(helper.needMoreData());
        // max 2000 and magnitude 1000: row 4, column 4 gives 0, so the grade is 0
        helper.processSamples(level(2000), level(1000));
        assertFalse(helper.needMoreData());
        // A grade of 0 ends the loop with the voltage still at 128.
        assertEquals(128, helper.getCurrentVoltage().getLiteralSensor0());

        VoltageHelper weak = new VoltageHelper();
        // max 1000 and magnitude 0: row 2, column 0 gives 2, so the voltage rises by 64
        weak.processSamples(level(1000), level(1000));
        assertTrue(weak.needMoreData());
        // The raised suggestion is 128 + 64 = 192, and the loop still wants more data.
        assertEquals(192, weak.getSuggestedVoltage().getLiteralSensor1());
    }
}
