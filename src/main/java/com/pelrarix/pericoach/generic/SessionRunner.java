package com.pelrarix.pericoach.generic;

import android.util.Log;

import com.pelrarix.pericoach.CalibrationHelper;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class SessionRunner {
    public static final int SAMPLING_HZ = 10;
    private static final int INITIAL_FREEMODE_SAMPLE_CAPACITY = 512;
    private static final int CALIBRATION_MIN_SAMPLES = 20;

    private static SessionRunner mInstance = null;

    protected SessionRunner(CalibrationData calibrationData, boolean usePrimarySensor, boolean useLateralSensor, Force calibrationMagnitude, Device device, int orientation)
    {
        mCalibrationData = calibrationData;
        mUserMaxForce = mCalibrationData.getContractedCalibration();
        mUserMinForce = mCalibrationData.getRelaxedCalibration();
        mSensorWeighting = mCalibrationData.getSensorWeighting();
        mVoltage = mCalibrationData.getVoltageCalibration();
        // A zero baseline stands until the first calculateNewBaseline call.
        mUserBaseline = new Force((short)0, (short)0, (short)0);
        mPollingThread = null;
        mStartTimeMS = 0;
        mTimeOffset = 0;
        mDoProcessing = false;
        mUsePrimarySensor = usePrimarySensor;
        mUseLateralSensor = useLateralSensor;
        this.calibrationMagnitude = calibrationMagnitude;
        mDevice = device;
        mOrientation = orientation;
    }

    /**
     * Returns null when there is no contracted calibration. The previous active session is
     * replaced only when creation succeeds.
     */
    public static SessionRunner createSession(ExerciseProgram program, ExerciseProgramLevel programLevel, CalibrationData calibrationData, Device device, boolean usePrimarySensor, boolean useLateralSensor, Force calibrationMagnitude, int orientation)
    {
        // can't create without calibration data.
        if (calibrationData == null || calibrationData.getContractedCalibration() == null)
            return null;

        // create the new session runner.
        SessionRunner newSession = new SessionRunner(calibrationData, usePrimarySensor, useLateralSensor, calibrationMagnitude, device, orientation);
        if (!newSession.prepare(program, programLevel))
            return null;

        // keep the new session as our active session
        mInstance = newSession;

        // return what we built
        return mInstance;
    }

    public static SessionRunner getActiveSession() {
        return mInstance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // general session management
    protected final boolean prepare(ExerciseProgram program, ExerciseProgramLevel programLevel) {
        mProgram = program;
        mProgramLevel = programLevel;
        mTarget = (mProgram == null) ? null : new SessionTarget(mProgram, mProgramLevel);
        // In free mode the first-rep target defaults to 100. Otherwise the first target rep's
        // force is cast to short for the exact comparison in correctStrengthBaseline.
        mFirstRepTarget = (mTarget == null) ? 100 : (short)mTarget.getTargetReps()[0].mForce;

        // preallocate samples. Free mode is difficult to estimate the duration, so use a fixed initial capacity.
        int numSamples = (mTarget == null) ? INITIAL_FREEMODE_SAMPLE_CAPACITY : ((mTarget.getTotalLengthMS() / 1000) + 1) * SessionRunner.SAMPLING_HZ;
        mSamples = new ProcessedSessionSamples(numSamples, mTarget, mUserMaxForce, mSensorWeighting, mDevice.isVariableVoltageDevice() ? mVoltage : null, mDevice.isV3Device(), mUsePrimarySensor, mUseLateralSensor);
        mSqueezeSamples = new ArrayList<SessionSamples.Sample>();
        mRelaxSamples = new ArrayList<SessionSamples.Sample>();
        mBaselineSamples = new ArrayList<SessionSamples.Sample>();
        repEffectiveness = Collections.synchronizedList(new ArrayList<RepEffectiveness>());
        effectivenessAnalyser = new EffectivenessAnalyser(mOrientation == ExerciseSession.ORIENTATION_STANDING);

        return true;
    }

    public final void setInitialDataForSession() {
        // TimeZone offset in ms, negated and converted to minutes, evaluated at mStartTimeMS. For
        // example, UTC+10 gives 36,000,000 ms, which becomes -600.
        mTimeOffset = -TimeZone.getDefault().getOffset(mStartTimeMS) / 60000;
        // This replaces the contracted calibration taken in the constructor with relaxed
        // calibration plus magnitude, per sensor. mSamples keeps the max force it was built with
        // in prepare.
        mUserMaxForce = new Force((short)(mCalibrationData.getRelaxedCalibration().getLiteralSensor0() + calibrationMagnitude.getLiteralSensor0()), (short)(mCalibrationData.getRelaxedCalibration().getLiteralSensor1() + calibrationMagnitude.getLiteralSensor1()), (short)(mCalibrationData.getRelaxedCalibration().getLiteralSensor2() + calibrationMagnitude.getLiteralSensor2()));
        mSamples.setBaselineCalibration(mCalibrationData.getRelaxedCalibration());
        if (mProgram != null)
            mSamples.validateSensors(mCalibrationData.getRelaxedCalibration(), mCalibrationData.getContractedCalibration());
    }

    public final boolean start() {
        // mDoProcessing becomes true here and nothing in this class sets it back. After the first
        // start, pause and stop leave processing on.
        mSamples.clear();
        mDoProcessing = true;
        mStartTimeMS = System.currentTimeMillis();
        mPollingThread = new SessionPollingThread(mDevice, mStartTimeMS, SessionRunner.SAMPLING_HZ * 10);
        mPollingThread.start();
        // set the variable voltage based on device type
        DeviceHelper helper = new DeviceHelper(mDevice, this);
        helper.setSensorVoltage(mVoltage);
        return true;
    }

    public final boolean isRunning() {
        // False after pause or stop, because both drop the thread reference.
        return (mPollingThread != null && mPollingThread.isAlive());
    }

    public final void pause() {
        if (mPollingThread != null) {
            mPollingThread.cancel();
            mPollingThread = null;
        }
    }

    public final void resume(long msToSkip) {
        // The new thread gets a start time moved forward by msToSkip. mStartTimeMS itself is
        // unchanged, so the stray-reading check in onSample still measures from the original
        // start.
        mPollingThread = new SessionPollingThread(mDevice, mStartTimeMS + msToSkip, SessionRunner.SAMPLING_HZ * 10);
        mPollingThread.start();
    }

    public final void stop() {
        if (mPollingThread != null) {
            mPollingThread.cancel();
            mPollingThread = null;
        }
    }

    public final boolean isFreeMode() {
        return mProgram == null;
    }

    // mode 2 is the milestone measurement
    public final boolean isMilestoneMeasurement() { return (mProgram != null && mProgram.getMode() == ExerciseProgram.MODE_MILESTONE); }

    public final ExerciseProgram getProgram() {
        return mProgram;
    }

    public final ExerciseProgramLevel getProgramLevel() {
        return mProgramLevel;
    }

    public final SessionTarget getTarget() {
        return mTarget;
    }

    public final Force getUserBaseline() {
        return mUserBaseline;
    }

    public final CalibrationData getCalibrationData() {
        return mCalibrationData;
    }

    public final long getStartTimeMS() {
        return mStartTimeMS;
    }

    public final int getTimeOffset() {
        return mTimeOffset;
    }

    public final Device.Information getDeviceInformation() {
        return mDevice.getInformation();
    }

    public Force getCalibrationMagnitude() {
        return calibrationMagnitude;
    }

    public final SessionSamples getSamples() {
        return mSamples;
    }

    public final ProcessedSessionSamples getProcessedSamples() {
        // Throws until start() has been called on this session.
        if (!mDoProcessing)
            throw new IllegalStateException("Can't get Processed Samples when we're not sampling...");
        return mSamples;
    }

    /**
     * This is the live list, not a copy. It is a synchronized wrapper, so callers iterating it
     * while samples arrive must synchronize on the list.
     */
    public final List<RepEffectiveness> getRepEffectiveness(){
        return repEffectiveness;
    }

    public final void onSample(int offsetMS, short nose, short anterior, short posterior, Accel accel) {
        // Samples that arrive after pause or stop have nulled the thread are logged here and then
        // discarded by the check below.
        if (mPollingThread == null)
            Log.d("Analytica", "Stray sample with null polling thread. Offset: " + offsetMS);
        // see if we should reject this first reading...
        if (mPollingThread != null && mSamples != null) {
            // Stray readings are only checked while fewer than 100 samples are stored, about 10 s
            // at SAMPLING_HZ. A reading whose offset is later than the wall-clock time elapsed
            // since start is dropped.
            if (mSamples.getSamples().size() < 100) {
                long now = System.currentTimeMillis();
                int expectedOffset = (int)(now - mStartTimeMS);
                if (offsetMS > expectedOffset) {
                    Log.d("Analytica", "Stray reading at start of session... ignoring. (offset: " + offsetMS + ", expected: " + expectedOffset + ", now: " + now + ")");
                    return;
                }
            }

            if (mDoProcessing) {
                // Real data; program modes: 0 = strength, 1 = quick flex, 2 = milestone
                ProcessedSessionSamples.ProcessedSample processedSample = mSamples.addProcessed(offsetMS, new Force(nose, anterior, posterior), mProgram != null && mProgram.getMode() == ExerciseProgram.MODE_REGULAR, accel);

                if (mProgram != null && mProgram.getMode() == ExerciseProgram.MODE_REGULAR) {
                    correctStrengthBaseline(processedSample);

                    if(mDevice.isV3Device()) {
                        calculateRepEffectiveness(processedSample);
                    }
                } else if (mProgram != null && mProgram.getMode() == ExerciseProgram.MODE_QUICK_FLEX) {
                    correctQuickFlexBaseline(processedSample);
                } else if (mProgram != null && mProgram.getMode() == ExerciseProgram.MODE_MILESTONE) {
                    correctMilestoneBaseline(processedSample);
                }
            } else {
                // raw data
                mSamples.add(offsetMS, new Force(nose, anterior, posterior), accel);
            }
        }
    }

    private void correctStrengthBaseline(ProcessedSessionSamples.ProcessedSample processedSample) {

        // We only want to correct 3 squeezes so we will often get here when
        //  not in correction mode, we will quickly bail in that case.
        if (targetSegmentCount < 5) {
            // The target reading is passed in which lets us know where we are.
            //  0 - we have not yet seen the first rep target
            //  1 - we are in the first repetition
            //  2 - we have rested after the first repetition
            //  3 - we are in the second repetition
            //  4 - we have rested after the second repetition
            //  5 - we are in the third repetition - done calibrating

            // A squeeze is detected when the target matches the first rep's target
            if (processedSample.getTarget() == mFirstRepTarget) {
                // First squeeze started
                if (targetSegmentCount == 0) {
                    targetSegmentCount = 1;
                }
                // Came out of 1st pause! Recalculate the baseline from the relaxed samples
                if (targetSegmentCount == 2) {
                    targetSegmentCount = 3;
                    calculateNewBaseline();
                }
                // Came out of 2nd pause! Recalculate the baseline from the relaxed samples
                if (targetSegmentCount == 4) {
                    targetSegmentCount = 5;
                    calculateNewBaseline();
                }
                // Only collect samples during 1st - 2nd squeeze
                if (targetSegmentCount < 5) {
                    mSqueezeSamples.add(processedSample);
                }
            }

            // Check for pause mode here...
            if (targetSegmentCount > 0 && processedSample.getTarget() == 0) {
                mRelaxSamples.add(processedSample);

                if (targetSegmentCount == 1) {
                    targetSegmentCount = 2;
                }
                if (targetSegmentCount == 3) {
                    targetSegmentCount = 4;
                }
            }
        }
    }

    private void correctQuickFlexBaseline(ProcessedSessionSamples.ProcessedSample processedSample) {

        // We only want to correct 3 squeezes so we will often get here when
        //  not in correction mode, we will quickly bail in that case.
        if (targetSegmentCount < 5) {
            // The target reading is passed in which lets us know where we are.
            //  0 - we have not yet seen a non-zero reading
            //  1 - we are in the first repetition
            //  2 - we have rested after the first repetition
            //  3 - we are in the second repetition
            //  4 - we have rested after the second repetition
            //  5 - we are in the third repetition - done calibrating

            // We assume that we are in a pause whenever the target is 0
            if (targetSegmentCount == 0 && processedSample.getTarget() > 0)
                targetSegmentCount = 1;
            // These checks run in sequence within one call. The sample that moves the state from 1
            // to 2, or from 3 to 4, is therefore collected as a relaxed sample in the same call.
            // In this mode squeeze samples are never collected, so CalibrationHelper always gets
            // an empty squeeze list here.
            if (targetSegmentCount == 1 && processedSample.getTarget() == 0)
                targetSegmentCount = 2;
            if (targetSegmentCount == 2) {
                if (processedSample.getTarget() == 0) {
                    mRelaxSamples.add(processedSample);
                } else {
                    targetSegmentCount = 3;
                    calculateNewBaseline();
                }
            }
            if (targetSegmentCount == 3 && processedSample.getTarget() == 0)
                targetSegmentCount = 4;
            if (targetSegmentCount == 4) {
                if (processedSample.getTarget() == 0) {
                    mRelaxSamples.add(processedSample);
                } else {
                    targetSegmentCount = 5;
                    calculateNewBaseline();
                }
            }
        }
    }

    private void calculateRepEffectiveness(ProcessedSessionSamples.ProcessedSample processedSample){
        // A rep opens on a non-zero target and closes when the target returns to 0. An entry is
        // appended only at the close.
        if(!inRep && processedSample.getTarget() > 0f){
            inRep = true;
        }
        if(inRep && processedSample.getTarget() == 0f){
            inRep = false;
            RepEffectiveness ef = new RepEffectiveness(processedSample.mTimeOffsetMS);
            repEffectiveness.add(ef);
        }
        EffectivenessAnalyser.Effectiveness eff = effectivenessAnalyser.processSample(processedSample);
        // The analyser's result is written to the most recently closed rep entry.
        if(eff != null){
            RepEffectiveness ef = repEffectiveness.get(repEffectiveness.size() - 1);
            ef.setEffRating(eff.Rating);
            ef.setEffScore(eff.Score);
        }
    }

    private void correctMilestoneBaseline(ProcessedSessionSamples.ProcessedSample processedSample) {

        // Collect relaxed samples until the first squeeze starts
        if (targetSegmentCount == 0) {
            // The sample that starts the first squeeze is added to the relaxed set before the
            // baseline is computed. Trimming drops it only when there are at least 7 samples.
            mRelaxSamples.add(processedSample);

            // First squeeze started! Calculate the baseline from the relaxed samples
            if (processedSample.getTarget() > 0) {
                targetSegmentCount = 1;
                calculateNewBaseline();
            }
        }
    }

    private void calculateNewBaseline() {
        // Drop 15% of the samples on each end, so rest of the samples should be pure relaxed
        int numSamplesToDivide = (int)(mRelaxSamples.size() * 0.15);

        // Grab the middle 70%
        List<SessionSamples.Sample> trimmedRelaxSamples = mRelaxSamples.subList(numSamplesToDivide, mRelaxSamples.size() - numSamplesToDivide);
        // subList is a view backed by mRelaxSamples, so the copy has to happen before the clear
        // below. Clearing first would empty or invalidate the view. mBaselineSamples is never
        // cleared, so the second baseline is computed from the trimmed samples of both rests.
        mBaselineSamples.addAll(trimmedRelaxSamples);
        mRelaxSamples.clear();

        // Find the new baseline from the trimmed relaxed samples
        //  and update the samples' calibration
        CalibrationHelper helper = new CalibrationHelper(mBaselineSamples, mSqueezeSamples, true);
        Force minForce = helper.getMinForce();
        Force maxForce = helper.getMaxForce();
        // The squeeze target is the new baseline plus the calibration magnitude, per sensor. For
        // example, a minimum of 120 and a magnitude of 300 give 420. The short cast wraps sums
        // above 32767.
        Force targetForceAtSqueeze = new Force((short)(minForce.getLiteralSensor0() + calibrationMagnitude.getLiteralSensor0()), (short)(minForce.getLiteralSensor1() + calibrationMagnitude.getLiteralSensor1()), (short)(minForce.getLiteralSensor2() + calibrationMagnitude.getLiteralSensor2()));
        mSamples.setMaxForce(targetForceAtSqueeze);
        mSamples.setBaselineCalibration(minForce);
        mUserBaseline = minForce;

        // Only for Strength measurements
        if (mProgram != null && mProgram.getMode() == ExerciseProgram.MODE_REGULAR){
            // validateSensors and the failure flags are refreshed only in strength mode. Other
            // modes keep whatever values the flags already had.
            mSamples.validateSensors(minForce, maxForce);
            checkInvalidSensors();
        }

        sensor0MinValue = minForce.getLiteralSensor0();
        sensor0MaxValue = targetForceAtSqueeze.getLiteralSensor0();

        sensor1MinValue = minForce.getLiteralSensor1();
        sensor1MaxValue = targetForceAtSqueeze.getLiteralSensor1();

        sensor2MinValue = minForce.getLiteralSensor2();
        sensor2MaxValue = targetForceAtSqueeze.getLiteralSensor2();
    }

    private void checkInvalidSensors() {
        checkAnySensorsFailedWithNDSGreaterThan100();
        checkAnySensorsFailedWithNDSLessThan100();
    }

    /**
     * True only when all three sensors are invalid at once.
     */
    public boolean checkAllSensorsFailed() {
        return !mSamples.isSensor0Valid() && !mSamples.isSensor1Valid() && !mSamples.isSensor2Valid();
    }

    private void checkAnySensorsFailedWithNDSGreaterThan100(){
        // The threshold is strict, so a failed sensor whose magnitude is exactly 100 sets neither
        // this flag nor sensorFailedLessThan100.
        sensorFailedGreaterThan100 = (!mSamples.isSensor0Valid() && calibrationMagnitude.getLiteralSensor0() > 100) ||
                (!mSamples.isSensor1Valid() && calibrationMagnitude.getLiteralSensor1() > 100) ||
                (!mSamples.isSensor2Valid() && calibrationMagnitude.getLiteralSensor2() > 100);
    }

    private void checkAnySensorsFailedWithNDSLessThan100(){
        sensorFailedLessThan100 = (!mSamples.isSensor0Valid() && calibrationMagnitude.getLiteralSensor0() < 100) ||
                (!mSamples.isSensor1Valid() && calibrationMagnitude.getLiteralSensor1() < 100) ||
                (!mSamples.isSensor2Valid() && calibrationMagnitude.getLiteralSensor2() < 100);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Data
    private final CalibrationData mCalibrationData;
    private ExerciseProgram mProgram;
    private ExerciseProgramLevel mProgramLevel;
    private SessionTarget mTarget;

    private Device mDevice;

    private Force mUserMinForce;
    private Force mUserMaxForce;
    private Force mUserBaseline;
    private final Force.RelativeForce mSensorWeighting;
    private final Force mVoltage;

    private ProcessedSessionSamples mSamples;
    private final boolean mUsePrimarySensor;
    private final boolean mUseLateralSensor;

    private Force calibrationMagnitude;
    private int mOrientation;

    // sampling and processing controls
    private SessionPollingThread mPollingThread; // thread we use to do our sampling
    /**
     * Also the reference for the stray-reading check in onSample and the instant used for the time
     * zone offset.
     */
    private long mStartTimeMS;  // actual session start time, which also creates the "live" time reference, use for sampling
    private int mTimeOffset;    // offset in minutes to get sample timestamps to "workout" time
    private boolean mDoProcessing; // if we go into the processed samples

    // data for setting user baseline
    private ArrayList<SessionSamples.Sample> mSqueezeSamples = null;
    private ArrayList<SessionSamples.Sample> mRelaxSamples = null;
    private ArrayList<SessionSamples.Sample> mBaselineSamples = null;

    // squeeze/rest segment counter
    private int targetSegmentCount;
    private short mFirstRepTarget; // target force of the first rep, used to detect squeezes

    private List<RepEffectiveness> repEffectiveness;
    private boolean inRep = false;

    private EffectivenessAnalyser effectivenessAnalyser;

    private int sensor0MinValue;
    private int sensor0MaxValue;
    private int sensor1MinValue;
    private int sensor1MaxValue;
    private int sensor2MinValue;
    private int sensor2MaxValue;

    private boolean sensorFailedGreaterThan100 = false;
    private boolean sensorFailedLessThan100 = false;

    public int getSensor0MinValue() {
        return sensor0MinValue;
    }

    public void setSensor0MinValue(int sensor0MinValue) {
        this.sensor0MinValue = sensor0MinValue;
    }

    public int getSensor0MaxValue() {
        return sensor0MaxValue;
    }

    public void setSensor0MaxValue(int sensor0MaxValue) {
        this.sensor0MaxValue = sensor0MaxValue;
    }

    public int getSensor1MinValue() {
        return sensor1MinValue;
    }

    public void setSensor1MinValue(int sensor1MinValue) {
        this.sensor1MinValue = sensor1MinValue;
    }

    public int getSensor1MaxValue() {
        return sensor1MaxValue;
    }

    public void setSensor1MaxValue(int sensor1MaxValue) {
        this.sensor1MaxValue = sensor1MaxValue;
    }

    public int getSensor2MinValue() {
        return sensor2MinValue;
    }

    public void setSensor2MinValue(int sensor2MinValue) {
        this.sensor2MinValue = sensor2MinValue;
    }

    public int getSensor2MaxValue() {
        return sensor2MaxValue;
    }

    public void setSensor2MaxValue(int sensor2MaxValue) {
        this.sensor2MaxValue = sensor2MaxValue;
    }

    public boolean isSensorFailedGreaterThan100() {
        return sensorFailedGreaterThan100;
    }

    public void setSensorFailedGreaterThan100(boolean sensorFailedGreaterThan100) {
        this.sensorFailedGreaterThan100 = sensorFailedGreaterThan100;
    }

    public boolean isSensorFailedLessThan100() {
        return sensorFailedLessThan100;
    }

    public void setSensorFailedLessThan100(boolean sensorFailedLessThan100) {
        this.sensorFailedLessThan100 = sensorFailedLessThan100;
    }
}
