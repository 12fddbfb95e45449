/*
 * Builds an ExerciseSession from a finished SessionRunner. It copies calibration, timing, device
 * and sensor health data, then picks one analyser by mode, loads the calibration samples into it
 * and runs it, which fills the rep summaries and encoded detail data. The built session is kept in
 * the session field so that a later saveSession can write it to the database. saveSession does
 * nothing until analyseSession has got past its early returns, and each early return leaves the
 * field as it was.
 */
package com.pelrarix.pericoach.generic.analysis;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples;
import com.pelrarix.pericoach.generic.RepInfo;
import com.pelrarix.pericoach.generic.SessionRunner;
import com.pelrarix.pericoach.generic.SessionSamples;
import com.pelrarix.pericoach.generic.SessionTarget;
import com.pelrarix.pericoach.utils.MilestoneMeasurementHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.UUID;

public class SessionAnalyser
{
	private ExerciseSession session = null;
	
	/**
	 * Returns false and builds nothing when the runner has no processed samples, user baseline or
	 * contracted calibration, or when no sensor is in use; the calibration data object is
	 * dereferenced before these checks.
	 */
	public boolean analyseSession(SessionRunner runner,
								  boolean usePrimarySensor, boolean useLateralSensor, boolean useBalance,
								  int orientation, ArrayList<SessionSamples.Sample> calibrationSamples)
	{
		final Force userBaseline = runner.getUserBaseline();
		final CalibrationData cd = runner.getCalibrationData();
		final Force contractedCalibration = cd.getContractedCalibration();
		final Force relaxedCalibration = cd.getRelaxedCalibration();
		final Force.RelativeForce sensorWeighting = cd.getSensorWeighting();
		final long contractedCalibrationDate = cd.getContractedCalibrationDate();
		final int contractedCalibrationDateOffset = cd.getContractedCalibrationDateOffset();

		final Force voltCalib = cd.getVoltageCalibration();
		final long voltCalibDate = cd.getVoltageCalibrationDate();
		final int voltCalibOffset = cd.getVoltageCalibrationDateOffset();

		
		final SessionTarget target = runner.getTarget();
		final ProcessedSessionSamples samples = runner.getProcessedSamples();

		if (samples == null)
		{
			return false;
		}
		
		if (userBaseline == null || contractedCalibration == null)
		{
			return false;
		}
		
		final RepInfo[] repTargets;

        // Without a target the analysers get no reps; quick flex then only writes detail records.
        if (target == null) {
            repTargets = new RepInfo[0];
        } else {
            repTargets = target.getTargetReps();
        }

		// Balance mode uses both the primary and the lateral sensors
		final boolean primaryActive = usePrimarySensor || useBalance;
		final boolean lateralActive = useLateralSensor || useBalance;

		// Primary counts 1 and lateral counts 2, so the count is 1, 2 or 3 and shows which sensors
		// are in use; balance gives 3.
		int sensorCount = 0;
		
		if (primaryActive)
		{
			sensorCount++;
		}
		
		if (lateralActive)
		{
			sensorCount += 2;
		}
		
		if (sensorCount == 0)
		{
			return false;
		}

		session = new ExerciseSession();

		final String sessionUUID = UUID.randomUUID().toString();

		session.setExerciseSessionID(sessionUUID);

		// A null program level stores a null level ID, which later stops saveSession from
		// recording last program data.
		session.setExerciseProgramLevelID(runner.getProgramLevel() == null
                ? null
                : runner.getProgramLevel().getExerciseProgramLevelID());

		session.setContractedCalibration(contractedCalibration);
		// The calibration's relaxed value is stored as the contracted base, while the relaxed
		// calibration field gets the user baseline read from the runner.
		session.setContractedBaseCalibrationBase(relaxedCalibration);
		session.setContractedCalibrationDate(contractedCalibrationDate);
		session.setContractedCalibrationDateOffset(contractedCalibrationDateOffset);
		session.setRelaxedCalibration(userBaseline);
		session.setSensorWeighting0(sensorWeighting.mSensor0);
		session.setSensorWeighting1(sensorWeighting.mSensor1);
		session.setSensorWeighting2(sensorWeighting.mSensor2);

		session.setVoltageCalibration(voltCalib);
		session.setVoltageCalibrationDate(voltCalibDate);
		session.setVoltageCalibrationDateOffset(voltCalibOffset);

		session.setStartTime(runner.getStartTimeMS());
		session.setEndTime(runner.getStartTimeMS() + samples.getLastSampleMS());
		session.setTimeOffset(runner.getTimeOffset());
		// Both averages use only the active sensors, so balance mode averages over the primary and
		// lateral sensors.
		session.setContractionValue(contractedCalibration.getAverage(primaryActive, lateralActive));
		session.setRelaxationValue(userBaseline.getAverage(primaryActive, lateralActive));
		// Score mode uses the raw flags: balance 0, primary and lateral 3, primary only 1, lateral
		// only 2; the case with neither flag and no balance has already returned above.
		session.setScoreMode(!useBalance
				             ? (useLateralSensor && usePrimarySensor ? 3 : (usePrimarySensor ? 1 : 2))
				             : 0);
		session.setOrientation(orientation);
		
		// Device fields stay unset when the runner has no device information.
		Device.Information deviceInfo = runner.getDeviceInformation();
		if (deviceInfo != null)
		{
			session.setDeviceFirmware(Integer.toString(deviceInfo.mFirmwareVersion));
			session.setDeviceModel(deviceInfo.mModel);
			session.setDeviceSerialNo(deviceInfo.mSerialNumber);
		}

		session.setSensorActive0(samples.isSensor0Valid() ? 1 : 0);
		session.setSensorActive1(samples.isSensor1Valid() ? 1 : 0);
		session.setSensorActive2(samples.isSensor2Valid() ? 1 : 0);
		session.setSensor0MinValue(runner.getSensor0MinValue());
		session.setSensor0MaxValue(runner.getSensor0MaxValue());
		session.setSensor1MinValue(runner.getSensor1MinValue());
		session.setSensor1MaxValue(runner.getSensor1MaxValue());
		session.setSensor2MinValue(runner.getSensor2MinValue());
		session.setSensor2MaxValue(runner.getSensor2MaxValue());
		session.setSensorFailedLessThan100(runner.isSensorFailedLessThan100() ? 1 : 0);
		session.setSensorFailedGreaterThan100(runner.isSensorFailedGreaterThan100() ? 1 : 0);
		
		// Logs each sensor's magnitude as its max value minus its min value.
		Log.i("Analytica", String.format(
				"Sensor status:\nSensor 0: %d\nSensor 1: %d\nSensor 2: %d \nMag less than 100 ADC: %d\nMag greater than 100 ADC: %d\n" +
						"Sensor 0 mag: %d\nSensor 1 mag: %d\nSensor 2 mag: %d",
				session.getSensorActive0(),
				session.getSensorActive1(),
				session.getSensorActive2(),
                session.getSensorFailedLessThan100(),
                session.getSensorFailedGreaterThan100(),
                session.getSensor0MaxValue() - session.getSensor0MinValue(),
				session.getSensor1MaxValue() - session.getSensor1MinValue(),
				session.getSensor2MaxValue() - session.getSensor2MinValue()));

		// Created before analysis because addRepSummary appends to this list; sized for one
		// summary per rep target.
		session.setSessionSummaryList(new ArrayList<>(repTargets.length));

		BaseSessionAnalyser sa = null;
		
		// Free mode and milestone measurement are checked first, so getProgram().getMode() is only
		// read when neither flag is set.
		if (runner.isFreeMode())
		{
			Log.d("Analytica", "Doing free mode session analysis...");
			sa = new FreeModeSessionAnalyser(session, samples.getProcessedSamples());
		}
		else if (runner.isMilestoneMeasurement())
		{
			Log.d("Analytica", "Doing Milestone Measurement analysis...");

			MilestoneMeasurementHelper helper = new MilestoneMeasurementHelper(runner.getProgram(), runner.getProgramLevel());

			// Gets the active flags, so balance mode analyses with both sensors.
			sa = new MilestoneMeasurementAnalyser(session, primaryActive, lateralActive, repTargets, sensorCount, samples.getProcessedSamples(), helper);
		}
		else if (runner.getProgram().getMode() == ExerciseProgram.MODE_REGULAR) // 0: STRENGTH, 1 : QUICK FLEX
		{
			Log.d("Analytica", "Doing strength mode session analysis...");
			sa = new StrengthSessionAnalyser(session, primaryActive, lateralActive, repTargets, sensorCount, samples.getProcessedSamples());
		}
		else
		{
			Log.d("Analytica", "Doing quick flex mode session analysis...");
			sa = new QuickFlexSessionAnalyser(session, primaryActive, lateralActive, repTargets, sensorCount, samples.getProcessedSamples());
		}
		
		// Calibration must be pushed first, because analyse() encodes the calibration records
		// along with the session's own when it finishes.
		sa.pushCalibrationData(calibrationSamples);
		sa.analyse();
		
		// True only means that the analysis ran; the results sit on the session until saveSession
		// writes them.
		return true;
	}

	private static int toInt(String val)
	{
		try
		{
			return Integer.parseInt(val);
		}
		catch (NumberFormatException nfe)
		{}
		
		return 0;
	}
	
	private static void setupReplaySession(ExerciseSession session)
	{
		try
		{
			File f = new File(Environment.getExternalStorageDirectory(), "static_session.csv");
			BufferedReader reader = new BufferedReader(new FileReader(f));

			// Skip description line
			reader.readLine();

			String line = null;
	
			while ((line = reader.readLine()) != null)
			{
				String[] items = line.split(",");
				session.setSensorActive0(toInt(items[43]));
				session.setSensorActive1(toInt(items[44]));
				session.setSensorActive2(toInt(items[45]));

				session.setSensor0MinValue(toInt(items[48]));
				session.setSensor1MinValue(toInt(items[49]));
				session.setSensor2MinValue(toInt(items[50]));
				session.setSensor0MaxValue(toInt(items[51]));
				session.setSensor1MaxValue(toInt(items[52]));
				session.setSensor2MaxValue(toInt(items[53]));
			}

			reader.close();
		}
		catch(Exception e)
		{
			Log.e("Analytica", "Exception while reading static session setup: " + e.getMessage());
		}
	}
	
	/**
	 * Only writes after a successful analyseSession; the last program level is recorded unless the
	 * level ID is null or equals the milestone level's ID.
	 */
	public void saveSession(Context context)
	{
		if (session != null)
		{
			DBHelper db = new DBHelper(context);
			
			db.SaveExerciseSession(session);
			
			if (session.getExerciseProgramLevelID() != null
					&& !session.getExerciseProgramLevelID().equals(MilestoneMeasurementHelper.MILESTONE_EXERCISE_PROGRAM_LEVEL_ID)) {
				db.SaveLastExerciseProgramData(session.getExerciseProgramLevelID());
			}
		}
	}
}
