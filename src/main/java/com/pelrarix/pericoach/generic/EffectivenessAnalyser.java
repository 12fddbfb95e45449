/*
 * Scores exercise reps from a stream of motion samples against a target guide curve. processSample
 * skips all-zero samples and uses GuideFilter on the target to find where a rep starts and ends.
 * For each sample it buffers the target, the median-filtered X and Y acceleration and a running
 * sum of Z gyro. When a rep ends, calcRepScore turns these buffers into an Effectiveness score and
 * rating and adds it to the list getScores returns, and zero() clears the per-rep buffers. Weights
 * and rating cut-offs depend on the standing flag set at construction.
 */
package com.pelrarix.pericoach.generic;

import java.util.ArrayList;
import java.util.Collections;

public class EffectivenessAnalyser
{
    public static class Effectiveness {
        public Effectiveness(float score, int rating) {Score = score; Rating = rating;}
        public float Score;
        public int Rating;
    }

    /**
     * zero() has to run here because the per-rep lists are only created there.
     */
    public EffectivenessAnalyser(boolean isStanding) {mIsStanding = isStanding; zero();}
    public ArrayList<Effectiveness> getScores() {return mScores;}

    /**
     * Both debug hooks do nothing here, so the trace in calcRepScore is written only if a subclass
     * overrides them.
     */
    protected boolean IsDebugMode() {return false;}
    protected void DbgOut(int indent, String msg) {}

    private boolean mIsStanding;
    private ArrayList<Effectiveness> mScores = new ArrayList<Effectiveness>();

    public Effectiveness processSample(ProcessedSessionSamples.ProcessedSample sample)
    {
        Effectiveness effect = null;

        // all-zero samples carry no sensor data
        if (
            sample.mAccel.getAccelX() == 0 &&
            sample.mAccel.getAccelY() == 0 &&
            sample.mAccel.getAccelZ() == 0 &&
            sample.mAccel.getGyroX() == 0 &&
            sample.mAccel.getGyroY() == 0 &&
            sample.mAccel.getGyroZ() == 0 &&
            sample.mAccel.getQuadW() == 0 &&
            sample.mAccel.getQuadX() == 0 &&
            sample.mAccel.getQuadY() == 0 &&
            sample.mAccel.getQuadZ() == 0)
                return null;

        // A rep is reported as ended only after the target has stayed at or below 1.01 through the
        // filter's 20-sample hold. The sample that triggers the end is stored in the newly cleared
        // buffers, not in the rep that was scored.
        mInRep.filter(sample.getTarget());
        if (mPrevInRep) {
            if (!mInRep.get()) { // rep ended
                effect = calcRepScore();
                zero();
            }
        } else if (mInRep.get()) // rep started
            mPrevInRep = true;

        // zero() does not reset the median filters, so their window spans rep boundaries. Samples
        // taken between reps are still buffered and count toward the next rep.
        mAccX.filter(sample.mAccel.getAccelX());
        mAccY.filter(sample.mAccel.getAccelY());
        mRotZSum += sample.mAccel.getGyroZ();

        mGuideData.add(sample.getTarget());
        mAccXData.add(mAccX.get());
        mAccYData.add(mAccY.get());
        mRotZData.add(mRotZSum);

        if (IsDebugMode())
            dumpCurrentState(sample);

        return effect;
    }

    private void dumpCurrentState(ProcessedSessionSamples.ProcessedSample sample)
    {
    }

    private boolean mPrevInRep;
    private Integer mRotZSum;
    private GuideFilter mInRep = new GuideFilter();
    private MedianFilter mAccX = new MedianFilter();
    private MedianFilter mAccY = new MedianFilter();
    private ArrayList<Float> mGuideData;
    private ArrayList<Integer> mAccXData;
    private ArrayList<Integer> mAccYData;
    private ArrayList<Integer> mRotZData;

    public Effectiveness calcRepScore()
    {
        float guide, pctX, pctY, pctRotZ;
        Integer accX, accY, rotZ;
        Integer minAccX, minAccY, minRotZ;
        Integer maxAccX, maxAccY, maxRotZ;
        Integer rangeAccX, rangeAccY, rangeRotZ;
        float errX, errY, errRotZ;
        float absAccX, absAccY, absRotZ;
        Integer i, count;
        float score;

        minAccX = Collections.min(mAccXData);
        minAccY = Collections.min(mAccYData);
        minRotZ = Collections.min(mRotZData);
        maxAccX = Collections.max(mAccXData);
        maxAccY = Collections.max(mAccYData);
        maxRotZ = Collections.max(mRotZData);
        rangeAccX = maxAccX - minAccX;
        rangeAccY = maxAccY - minAccY;
        rangeRotZ = maxRotZ - minRotZ;
        errX = errY = errRotZ = 0;
        count = 0;

        // Guide i is paired with acceleration i+1 but with rotation i. Each channel is mapped to
        // 0–100% of its own range within the rep. Example: accX with min 1000 and max 5000 at a
        // value of 2000 gives pctX = 100 - 100*1000/4000 = 75.
        for (i = 0; i < mGuideData.size() - 1; ++i) {
            guide = mGuideData.get(i);

            accX = mAccXData.get(i + 1);
            accY = mAccYData.get(i + 1);
            rotZ = mRotZData.get(i);

            // accX is inverted relative to its range
            pctX = 100 + -100.0f * (accX - minAccX) / rangeAccX.floatValue();
            // accY increases
            pctY = 100.0f * (accY - minAccY) / rangeAccY.floatValue();

            if (mIsStanding)
                pctY = 100 - pctY;

            // rotZ is inverted relative to its range
            pctRotZ = 100 + -100.0f * (rotZ - minRotZ) / rangeRotZ.floatValue();

            // abs error between where you should be: guide and where you are: p*
            errX        += Math.abs(guide - pctX);
            errY        += Math.abs(guide - pctY);
            errRotZ     += Math.abs(guide - pctRotZ);

            ++count;
        }

        // abs ranges, scaled to a percentage and capped at 100
        absAccX = Math.min(100.0f, 100 * (rangeAccX.floatValue()) / 24000);
        absAccY = Math.min(100.0f, 100 * (rangeAccY.floatValue()) / 36000);
        absRotZ = Math.min(100.0f, 100 * (rangeRotZ.floatValue()) / 24000000);

        // Turns the mean absolute error per sample into an accuracy, where 100 means the channel
        // followed the guide exactly.
        errX        = 100.0f - errX / count;
        errY        = 100.0f - errY / count;
        errRotZ     = 100.0f - errRotZ / count;

        score = mIsStanding ?
        (
            absAccX  * 0.5152f +
            errX     * 1.0050f +
            absAccY  * 0.8060f +
            errY     * 1.3854f +
            absRotZ  * 0.9603f +
            errRotZ  * 1.3282f
        ) :
        (
            absAccX  * 0.4266f +
            errX     * 1.9716f +
            absAccY  * -0.4041f +
            errY     * 1.6948f +
            absRotZ  * 0.4243f +
            errRotZ  * 1.8868f
        );

        int rating = getEffRating(score);

        Effectiveness effect = new Effectiveness(score, rating);
        mScores.add(effect);

        if (IsDebugMode())
            DbgOut(2, String.format("%d\t%d\t%d\t%d\t%f\t%f\t%d\t" + repeat(5, "%f\t") + "%d",
            mIsStanding ? 1 : 0,
            minAccX, maxAccX, rangeAccX, absAccX, errX,
            rangeAccY, absAccY, errY, absRotZ, errRotZ, score, rating));

        return effect;
    }

    /**
     * new char[count] holds count NUL characters, and each one is replaced by str, so repeat(5,
     * "%f\t") yields five fields.
     */
    private String repeat(int count, String str) {
        return new String(new char[count]).replace("\0", str);
    }

    /**
     * Returns 1, 0 or -1 using cut-offs that depend on the mode. For example, a standing score of
     * 320 is below 331 but at least 310, so the rating is 0.
     */
    public int getEffRating(float score)
    {
        int rating = -1;

        if (mIsStanding) {
            if (score >= 331)
                rating = 1;
            else if (score >= 310)
                rating = 0;
        } else {
            if (score >= 363)
                rating = 1;
            else if (score >= 322)
                rating = 0;
        }

        return rating;
    }

    private void zero() {
        mPrevInRep = false;
        mRotZSum = 0;
        mGuideData = new ArrayList<Float>();
        mAccXData = new ArrayList<Integer>();
        mAccYData = new ArrayList<Integer>();
        mRotZData = new ArrayList<Integer>();
    }

    /**
     * Sliding median over three samples. Until three values have arrived, get returns the latest
     * one. Example: 5, 9, 2 gives 5; adding 7 then drops the 5, so the median of 9, 2, 7 is 7.
     */
    private class MedianFilter
    {
        private int WINDOW = 3;
        private int MEDIAN = WINDOW / 2;
        public MedianFilter() {mBuf = new ArrayList<Integer>(); }
        public Integer filter(Integer n) {
            mBuf.add(n);
            if (mBuf.size() > WINDOW)
                mBuf.remove(0);

            return get();
        }
        public Integer get() {
            if (mBuf.size() < WINDOW)
                return mBuf.get(mBuf.size() - 1);

            ArrayList<Integer> buf = new ArrayList<Integer>(mBuf);

            Collections.sort(buf);
            return buf.get(MEDIAN);
        }
        private ArrayList<Integer> mBuf;
    }

    /**
     * Hysteresis on the guide value. A rep starts once the value exceeds 1.01, and get stays true
     * for 20 more samples after it falls back. If the value rises again during the countdown, the
     * rep continues, and the countdown starts again at 20 on the next drop.
     */
    private class GuideFilter
    {
        private int DELAY = 20;
        private float THRESHOLD = 1.01f;

        public GuideFilter () {mInRep = false; mCountDown = 0;}
        public void filter(float n) {
            if (mInRep) {
                if (n <= THRESHOLD) {
                    mInRep = false;
                    mCountDown = DELAY;
                }
            } else {
                if (mCountDown > 0)
                    --mCountDown;

                if (n > THRESHOLD)
                    mInRep = true;
            }
        }
        public boolean get() {return mInRep || mCountDown > 0;}

        private boolean mInRep;
        private int mCountDown;
    }
}
