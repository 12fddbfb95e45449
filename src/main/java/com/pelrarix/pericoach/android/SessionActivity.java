/*
 * Runs one exercise session screen. On create it registers a receiver for its own broadcast
 * actions and reads the display flags from the stored configuration. It then builds the graph,
 * prepares a SessionRunner from the intent extras and shows a start dialog. The dialog's button
 * starts the session and a Timer that broadcasts a refresh every 100 ms, and the receiver handles
 * each refresh on the main thread through refreshScreen. Pause time builds up in mPauseTotal and
 * is taken off the elapsed time. Stopping either runs ProcessSession, which analyses, saves and
 * finishes with a result, or finishes with RESULT_CANCELED; lost connections and failed
 * calibration show dialogs whose reconnect outcome comes back as a broadcast action.
 */
package com.pelrarix.pericoach.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.CalibrationData;
import com.pelrarix.pericoach.DataAccess.Entities.Configuration;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples;
import com.pelrarix.pericoach.generic.RepEffectiveness;
import com.pelrarix.pericoach.generic.SessionRunner;
import com.pelrarix.pericoach.generic.SessionSamples;
import com.pelrarix.pericoach.generic.SessionTarget;
import com.pelrarix.pericoach.generic.analysis.SessionAnalyser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SessionActivity extends Activity {
	/**
	 * Extras keys read by prepareProgram: the program id (string), the level id (string, read only
	 * when the program is not free mode) and the orientation (int, used for calibration lookups
	 * and analysis).
	 */
	public static final String EXERCISE_PROGRAM_ID_KEY = "com.pelrarix.pericoach.android.ProgramId";
	public static final String EXERCISE_LEVEL_ID_KEY = "com.pelrarix.pericoach.android.LevelId";
	public static final String SESSION_ORIENTATION_KEY = "com.pelrarix.pericoach.android.Orientation";
	/**
	 * Action names that this activity broadcasts to itself or hands to PFMATDevice.connect, and
	 * that SessionBroadcastReceiver matches.
	 */
	private static final String INTENT_REFRESH_SESSION_VIEW = "REFRESH_SESSION_VIEW";
	private static final String INTENT_CONNECT_SUCCEEDED = "INTENT_CONNECT_SUCCEEDED";
	private static final String INTENT_CONNECT_FAILED = "INTENT_CONNECT_FAILED";
	private static final String INTENT_END_CALIBRATION = "END_CALIBRATION";
	private static final String INTENT_CALIBRATION_FAILED = "INTENT_CALIBRATION_FAILED";
	private static final String INTENT_CALIBRATION_SUCCEEDED = "INTENT_CALIBRATION_SUCCEEDED";
	/**
	 * refreshScreen treats the link as lost when elapsed time runs this far past the last sample.
	 * Example: elapsed 5200 and last sample 4100 gives a gap of 1100, which is over 1000, so the
	 * session pauses and the lost-connection dialog opens.
	 */
	private static final long CONN_DEAD_SAMPLE_THRESHOLD_MS = 1000;
	private static final String TAG = "SessionActivity";

	/**
	 * Each handler builds a new dialog on every call and first dismisses its previous one if still
	 * showing, so at most one of each kind is on screen.
	 */
	private AlertDialog alertDialogLostConnection, alertDialogCalibrationFailed, alertDialogAllSensorsFailed;

	/**
	 * RESULT_FREE is the code ProcessSession sets when a free-mode session has been processed, in
	 * place of RESULT_OK.
	 */
	public static final int
			RESULT_FREE = 999,
			RESULT_MILESTONE = 555;

	/**
	 * Period, and first delay, of the Timer that broadcasts refresh requests, so labels and graph
	 * update about ten times a second.
	 */
	private static final long GUI_REFRESH_FREQ_MS = 100L;
	private static final long CALIBRATION_TIME_MS = 3000L;

	protected SessionGraphView mGraph;

	protected TextView mTimeElapsedLabel;
	protected TextView mTimeRemainingLabel;
	protected TextView mInformationLabel;
	protected TextView mCalibrating;
	private LinearLayout ll_three_dots, ll_heading;
	private ProgressBar mProgressBar;
	private ImageButton mStartPauseResumeButton;
	private ImageButton mStopCancelButton;
	private Animation calibratingAnim;

	private BroadcastReceiver mSessionBroadcastReceiver;

	private Timer mTimer = null;
	/**
	 * Segment type of the last cue shown; refreshScreen calls changeSegmentType only when the
	 * target's current type differs from it.
	 */
	private SessionTarget.SegmentType mCurrentSegmentType;
	/**
	 * Added to elapsed time before the graph is updated; prepareProgram sets it to -7500, so the
	 * graph runs 7.5 s behind the session clock.
	 */
	private int mGraphTimeOffset;
	/**
	 * Whole second last written to the time labels; startSession sets it to -1 so the first
	 * refresh writes them.
	 */
	private int mLastRefreshSeconds;
	private int mOrientation;
	private ArrayList<SessionSamples.Sample> calibrationSamples;

	private ProgressDialog mCalibrationHourglass = null;

	private boolean mPaused = false;	// true if exercise is paused, false if running
	private boolean mShowPrimarySensor, mShowLateralSensors, mShowSensorsAverage;
	private long mPauseTotal = 0;		// Total amount of time (in ms) this session has been paused
	private long mPauseStart = 0;		// Timestamp (in ms) of when the current pause began
	private int mSkipFrames = 0;		// The number of frames to miss because of the hiccup after reconnection

	private Vibrator _vibrator;
	private SoundPool _soundPool;
	private int _squeezeSound;
	private int _relaxSound;
	/**
	 * Count of clench segments reached so far; its value decides when the calibrating hint is
	 * cleared and when the all-sensors check runs.
	 */
	private int _repCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createActivity must come first, because prepareProgram writes to the labels, progress
		// bar and graph that it looks up and creates.
		createActivity();
		prepareProgram();
	}

	protected void createActivity() {
		setContentView(R.layout.sessionactivity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_END_CALIBRATION);
		intentFilter.addAction(INTENT_REFRESH_SESSION_VIEW);
		intentFilter.addAction(INTENT_CONNECT_SUCCEEDED);
		intentFilter.addAction(INTENT_CONNECT_FAILED);
		intentFilter.addAction(INTENT_CALIBRATION_SUCCEEDED);
		intentFilter.addAction(INTENT_CALIBRATION_FAILED);
		mSessionBroadcastReceiver = new SessionBroadcastReceiver();
		// Stays registered until onDestroy and receives both the timer's refresh broadcasts and
		// the connect and calibration outcomes.
		registerReceiver(mSessionBroadcastReceiver, intentFilter);


		// Hydrate the fields
		DBHelper dbHelper = new DBHelper(SessionActivity.this);
		// These three flags choose the graph traces, which sensor groups the session is created
		// with, and what the analyser is given in ProcessSession.
		Configuration config = dbHelper.getConfiguration();
		mShowPrimarySensor = config.showPrimarySensor();
		mShowLateralSensors = config.showLateralSensors();
		mShowSensorsAverage = config.showSensorsAverage();

		mTimeElapsedLabel = (TextView) findViewById(R.id.timeElapsed);
		mTimeRemainingLabel = (TextView) findViewById(R.id.timeRemaining);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_heading = (LinearLayout) findViewById(R.id.ll_heading);
		mStartPauseResumeButton = (ImageButton) findViewById(R.id.playPauseButton);
		mStopCancelButton = (ImageButton) findViewById(R.id.stopButton);
		mInformationLabel = (TextView) findViewById(R.id.information);
		ll_three_dots = (LinearLayout) findViewById(R.id.ll_three_dots);
		mCalibrating = (TextView) findViewById(R.id.calibrating);

		// Fades the heading in and out, 500 ms per fade after a 700 ms offset, reversing forever
		// until handleAllSensorsFailed cancels it.
		calibratingAnim = new AlphaAnimation(0.0f, 1.0f);
		calibratingAnim.setDuration(500);
		calibratingAnim.setStartOffset(700);
		calibratingAnim.setRepeatMode(Animation.REVERSE);
		calibratingAnim.setRepeatCount(Animation.INFINITE);
		ll_heading.startAnimation(calibratingAnim);

		mStartPauseResumeButton.setImageResource(R.drawable.icon_play);
		Typeface varela_medium = Typeface.createFromAsset(getAssets(), "fonts/Linotype - VAGRoundedLTPro-Light.otf");
		Typeface varela = Typeface.createFromAsset(getAssets(), "fonts/Linotype - VAGRoundedLTPro-Bold.otf");
		mTimeElapsedLabel.setTypeface(varela_medium);
		mTimeRemainingLabel.setTypeface(varela_medium);

		mStartPauseResumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onStartPauseResumeButton();
			}
		});

		mStopCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopSession(false);
			}
		});

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// With one stream allowed, a new beep stops one still playing rather than mixing with it.
		_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		_squeezeSound = _soundPool.load(this, R.raw.beep, 1);
		_relaxSound = _soundPool.load(this, R.raw.relax_beep, 1);

		_vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		FrameLayout graphFrame = (FrameLayout) findViewById(R.id.graphFrame);
		// The graph view is built in code and added to graphFrame; its options take both typefaces
		// and the three sensor display flags.
		mGraph = new SessionGraphView(this, null);
		mGraph.setGraphOptions(varela_medium, varela, true, mShowPrimarySensor, mShowLateralSensors, mShowSensorsAverage, false);
		graphFrame.addView(mGraph);
	}

	// Prepare an exercise program to run. Can be overridden by descendant activities if an existing
	// program is already known (e.g. when repeating previous sessions)
	protected void prepareProgram() {
		// Needs extras holding the program id, since getString's result is dereferenced. For the
		// free-exercise id both program and level stay null, and the overload maps a null program
		// to MODE_FREE for the graph.
		DBHelper dbHelper = new DBHelper(this);
		Bundle extras = getIntent().getExtras();
		String programId = extras.getString(EXERCISE_PROGRAM_ID_KEY);
		ExerciseProgram program = null;
		ExerciseProgramLevel level = null;
		if (!programId.equals(ExerciseProgram.FREE_EXERCISE_MODE_ID)) {
			program = dbHelper.GetExerciseProgram(programId);
			String levelId = extras.getString(EXERCISE_LEVEL_ID_KEY);
			level = dbHelper.GetExerciseProgramLevel(levelId);
		}
		prepareProgram(program, level);
	}

	/**
	 * Returns the created session, or null after finishing with RESULT_CANCELED when PFMATDevice
	 * has no device. A missing orientation extra reads as 0 from Bundle.getInt.
	 */
	protected SessionRunner prepareProgram(ExerciseProgram program, ExerciseProgramLevel level) {
		DBHelper dbHelper = new DBHelper(SessionActivity.this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mOrientation = extras.getInt(SESSION_ORIENTATION_KEY);
		CalibrationData calibrationData = dbHelper.GetCalibrationData(mOrientation);
		Force force = dbHelper.getCalibrationMagnitude(mOrientation);
		// Prepare the session
		Device device = PFMATDevice.getDevice();
		if (device == null) {
			Log.i("Analytica", "### Hit that weird case where the app has been hydrated from stale state & no longer knows about it's device...");
			setResult(Activity.RESULT_CANCELED);
			finish();
			return null;
		}

		// Primary readings are requested when primary or average is shown, and lateral readings
		// when lateral or average is shown, so the average display turns both on.
		final SessionRunner session = SessionRunner.createSession(program, level,
			calibrationData, device, (mShowPrimarySensor || mShowSensorsAverage),
			(mShowLateralSensors || mShowSensorsAverage), force, mOrientation);
		if (session.isFreeMode()){
			mTimeElapsedLabel.setVisibility(View.INVISIBLE);
			mTimeRemainingLabel.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mInformationLabel.setText(getResources().getString(R.string.free_mode_name));
			mCalibrating.setText("");
			ll_three_dots.setVisibility(View.INVISIBLE);
		} else {
			int totalLengthMS = session.getTarget().getTotalLengthMS();
			mTimeElapsedLabel.setText("00:00");
			// The remaining time shown before start is rounded up by a second: 90000 ms gives 90 +
			// 1 = 91 s, shown as 01:31.
			mTimeRemainingLabel.setText(secondsToMMSS((totalLengthMS / 1000 + 1)));
			// The bar counts in milliseconds, to match setProgress(elapsedTimeMS) in
			// refreshScreen.
			mProgressBar.setMax(totalLengthMS);
			mProgressBar.setProgress(0);
		}

		mGraphTimeOffset = -7500;
		mGraph.setMode(program == null ? ExerciseProgram.MODE_FREE : program.getMode());	// program == null => Free Exercise Mode
		mGraph.setTarget(session.getTarget());

		// The dialog cannot be cancelled, so the session starts only from its button, which calls
		// setInitialDataForSession on the active session before startSession.
		final AlertDialog startBox = new AlertDialog.Builder(this).create();
		View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_redy, null);
		TextView txtTitle = (TextView) customLayout.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) customLayout.findViewById(R.id.txtMessage);
		TextView btnStart = (TextView) customLayout.findViewById(R.id.btnStart);

		txtTitle.setText(getString(R.string.start_session_dialog_title));
		txtMessage.setText(getString(R.string.start_session_dialog));
		btnStart.setText(getString(R.string.start_session_button));
		final Typeface varela_medium = Typeface.createFromAsset(getAssets(),"fonts/varelaRound_regular_1.otf");
		if (varela_medium != null) {
			Log.d(TAG, "prepareProgram() font applied");
			txtTitle.setTypeface(varela_medium);
			txtMessage.setTypeface(varela_medium);
			btnStart.setTypeface(varela_medium);
		}
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBox.dismiss();
				SessionRunner.getActiveSession().setInitialDataForSession();
				startSession();
				// The calibrating hint and dots are shown only for programs that are neither free
				// mode nor a milestone measurement; changeSegmentType hides them from the third
				// clench on.
				if (!session.isFreeMode() && !session.isMilestoneMeasurement()){
					mCalibrating.setText(R.string.calibrating_text);
					ll_three_dots.setVisibility(View.VISIBLE);
				}
			}
		});

		startBox.setView(customLayout);
		startBox.setCancelable(false);
		startBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
		startBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		startBox.show();

		return session;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses the session and starts counting pause time; onResume does not
		// resume it, so the user must press the button.
		pause();
	}
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onBackPressed(){

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the SoundPool is released, so no refresh delivered
		// after this point can reach playSound with the pool gone.
		unregisterReceiver(mSessionBroadcastReceiver);
		// A session left without stopping would otherwise keep its refresh timer running.
		if (mTimer != null)
			mTimer.cancel();
		_soundPool.release();
		_soundPool = null;
		super.onDestroy();
	}

	// Handle the user pressing the pause/resume button
	protected final void onStartPauseResumeButton() {
		Log.i("Analytica",  "Play/Pause button pushed. Was: " + mPaused);
		// pause and resume both guard on mPaused, so a call that does not match the current state
		// does nothing.
		if (mPaused) resume();
		else pause();
	}

	// Pause the running session and remember when the pause began
	private void pause(){
		if (!mPaused) {
			mPaused = true;
			mStartPauseResumeButton.setImageResource(R.drawable.icon_play);
			SessionRunner.getActiveSession().pause();
			// Stamped after the runner pauses; resume adds the gap to mPauseTotal. Example: paused
			// at 10000, resumed at 13000 with 2000 already paused gives a total of 5000.
			mPauseStart = System.currentTimeMillis();
		}
	}

	// Resume the session from a state of pausedness
	private void resume(){
		if (mPaused) {
			mPaused = false;
			mStartPauseResumeButton.setImageResource(R.drawable.icon_puase);
			mPauseTotal += (System.currentTimeMillis() - mPauseStart);
			// The runner receives the total of all pauses so far, not just the length of this one.
			SessionRunner.getActiveSession().resume(mPauseTotal);
		}
	}

	// Stops the running session; a finished (or free mode) session with samples is analysed and stored,
	// otherwise the activity exits with RESULT_CANCELED
	protected final void stopSession(boolean finish) {
		// The timer is cancelled and nulled first, so the receiver drops any refresh still queued
		// and refreshScreen cannot call stopSession again.
		if (mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		final SessionRunner session = SessionRunner.getActiveSession();
		session.stop();
		// A regular session stopped by the button (finish false) is cancelled even if it has
		// samples. A session reaching its end, or any free-mode stop, is processed if it has at
		// least one sample.
		if (session.getSamples().getSamples().size() > 0 && (finish || session.isFreeMode())){
			new ProcessSession(session).execute();
		} else {
			Log.i("Analytica", "### Set result CANCELLED");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	// Formats a number of seconds as MM:SS
	protected final String secondsToMMSS(int seconds) {
		// Minutes are not capped: 125 gives 02:05, and 6000 gives 100:00.
		return String.format("%02d:%02d",(seconds / 60), (seconds % 60));
	}

	// Start the session timer etc
	private void startSession() {
		final SessionRunner session = SessionRunner.getActiveSession();
		mStartPauseResumeButton.setImageResource(R.drawable.icon_puase);
		// A pause made before the start, by leaving the app while the start dialog showed, ends
		// here.
		mPaused = false;
		session.start();
		// Starting from HOLD means a target that opens with HOLD shows no cue change; any other
		// first segment triggers changeSegmentType on the first refresh.
		mCurrentSegmentType = SessionTarget.SegmentType.HOLD;
		mLastRefreshSeconds = -1;
		refreshScreen();	// Update everything
		// Set up a timer to refresh the screen every GUI_REFRESH_FREQ_MS
			mTimer = new Timer();
			// The task runs on the Timer's own thread, so it only broadcasts; the UI work happens
			// in onReceive on the main thread. The first run comes after 100 ms, then every 100
			// ms.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendBroadcast(new Intent(INTENT_REFRESH_SESSION_VIEW));
				}
			}, GUI_REFRESH_FREQ_MS, GUI_REFRESH_FREQ_MS);
	}

	// Updates the time & progress bar fields of the view and the graph
	protected final void refreshScreen() {
		// Don't refresh the view if the session is paused
		if (mPaused) return;
		// In the case where we've just reconnected & tried to resume (though without data yet)
		if (mSkipFrames > 0) {
			// A successful reconnect sets this to 3, so the next three refreshes (about 300 ms)
			// are skipped before the stall check can fire again.
			mSkipFrames--;
			return;
		}
		final SessionRunner session = SessionRunner.getActiveSession();
		// The session clock is the runner's start plus all paused time. Example: start 1000,
		// paused 4000, now 20000 gives an elapsed time of 15000.
		final long sessionStartTime = session.getStartTimeMS() + mPauseTotal;
		final int elapsedTimeMS = (int) (System.currentTimeMillis() - sessionStartTime);

		// If we haven't received any data for some time, decide that we've lost the connection,
		// pause the session and offer to reconnect.
		if (elapsedTimeMS - session.getSamples().getLastSampleMS() > CONN_DEAD_SAMPLE_THRESHOLD_MS) {
			Log.d("Analytica", "lost connection....");
			// Pausing here also stops further refreshes until a reconnect or the button resumes
			// the session.
			pause();
			handleLostConnection();
			return;
		}

		if (!session.isFreeMode()) {
			int totalLengthMS = session.getTarget().getTotalLengthMS();
			// The end is checked before any label update; stopSession(true) sends the samples for
			// processing.
			if (elapsedTimeMS >= totalLengthMS) {
				// The session is over; stop, save and handle as RESULT_OK
				stopSession(true);
				return;
			}
			int elapsedTimeSeconds = (int) (elapsedTimeMS / 1000);
			mProgressBar.setProgress(elapsedTimeMS);
			// Update the text displays once every second
			if (elapsedTimeSeconds != mLastRefreshSeconds) {
				mTimeElapsedLabel.setText(secondsToMMSS(elapsedTimeSeconds));
				// Remaining time is floored: a total of 60000 with 15400 elapsed leaves 44600 ms,
				// shown as 00:44.
				mTimeRemainingLabel.setText(secondsToMMSS((totalLengthMS - elapsedTimeMS) / 1000));
				mLastRefreshSeconds = elapsedTimeSeconds;
			}

			// Check for a change in segment type
			SessionTarget.SegmentType newSegmentType = session.getTarget().getCurrentSegmentType(elapsedTimeMS);
			if (newSegmentType != mCurrentSegmentType) {
				mCurrentSegmentType = newSegmentType;
				// Only MODE_REGULAR programs pass playSound as true, and that flag only affects
				// the RELEASE cue.
				boolean playSound = session.getProgram().getMode() == ExerciseProgram.MODE_REGULAR;
				changeSegmentType(elapsedTimeMS, mCurrentSegmentType, playSound);
			}
		}

		// The graph is redrawn in free mode too, where only the clock and offset are used.
		redrawGraph(session.getProcessedSamples(),session.getRepEffectiveness(), elapsedTimeMS);
	}

	// Draws the latest sensor trace on the graph
	protected void redrawGraph(ProcessedSessionSamples samples, List<RepEffectiveness> effs,
								   int elapsedTimeMS) {
		// Example: 10000 ms elapsed with the -7500 offset gives a graph time of 2500.
		int newGraphTimeMS = elapsedTimeMS + mGraphTimeOffset;
		mGraph.update(newGraphTimeMS, samples, effs , true);
	}

	protected void changeSegmentType(int elapsedTimeMS, SessionTarget.SegmentType type,boolean playSound) {
		switch (type) {
			case HOLD:
				mInformationLabel.setText(R.string.cue_hold);
				break;

			// Clench always beeps and vibrates, whatever the playSound argument.
			case CLENCH:
				mInformationLabel.setText(R.string.cue_clench);
				playSound(true);
				// From the third clench on (count 2 or more before the increment) the hint is
				// cleared, and an alpha of 0 makes its text transparent.
				if(_repCount>=2) {
					mCalibrating.setText("");
					mCalibrating.setTextColor(Color.argb(0, 255, 0, 0));
					ll_three_dots.setVisibility(View.INVISIBLE);
				}
				// Check whether all sensors have failed on the third clench
				if(_repCount==2){
					handleAllSensorsFailed();
				}
				_repCount++;
				break;

			case RELEASE:
				mInformationLabel.setText(R.string.cue_release);
				if(playSound)
				playSound(false);
				break;

			default:
				mInformationLabel.setText(R.string.cue_relax);
				break;
		}
	}

	/**
	 * Runs on INTENT_CALIBRATION_FAILED. End Session calls finish() directly, and Recalibrate
	 * reconnects with the calibration outcome actions.
	 */
	private void handleFailedCalibration() {
		Log.e(TAG, "handleFailedCalibration()");
		if (alertDialogCalibrationFailed != null) {
			if (alertDialogCalibrationFailed.isShowing()) {
				alertDialogCalibrationFailed.dismiss();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_calibration_failed, null);
		TextView txtTitle = (TextView) customLayout.findViewById(R.id.txtTitle);
		TextView txtMessage1 = (TextView) customLayout.findViewById(R.id.txtMessage1);

		final TextView btnEndSession = (TextView) customLayout.findViewById(R.id.btnEndSession);
		final TextView btnRecalibrate = (TextView) customLayout.findViewById(R.id.btnRecalibrate);

		final Typeface varela_medium = Typeface.createFromAsset(getAssets(), "fonts/varelaRound_regular_1.otf");
		if (varela_medium != null) {
			Log.d(TAG, "execute() font applied");
			txtTitle.setTypeface(varela_medium);
			txtMessage1.setTypeface(varela_medium);
			btnEndSession.setTypeface(varela_medium);
			btnRecalibrate.setTypeface(varela_medium);
		}

		btnEndSession.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogCalibrationFailed.dismiss();
					finish();
				}
			}
		);

		btnRecalibrate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogCalibrationFailed.dismiss();
					PFMATDevice.connect(SessionActivity.this, INTENT_CALIBRATION_SUCCEEDED, INTENT_CALIBRATION_FAILED,
							true, false);
				}
			}
		);

		builder.setView(customLayout);
		alertDialogCalibrationFailed = builder.create();
		alertDialogCalibrationFailed.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogCalibrationFailed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialogCalibrationFailed.show();
	}

	/**
	 * Asks the active session whether all sensors failed. If so, it pauses, stops the heading
	 * animation and offers Restart, which goes through stopSession(false) and so cancels unless
	 * the session is free mode with samples.
	 */
	private void handleAllSensorsFailed(){
		boolean allSensorsFailed= SessionRunner.getActiveSession().checkAllSensorsFailed();
		if (allSensorsFailed){
			pause();
			calibratingAnim.cancel();
			if (alertDialogAllSensorsFailed!= null) {
				if (alertDialogAllSensorsFailed.isShowing()) {
					alertDialogAllSensorsFailed.dismiss();
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_all_sensors_failed, null);
			TextView txtTitle = (TextView) customLayout.findViewById(R.id.txtTitle);
			TextView txtMessage1 = (TextView) customLayout.findViewById(R.id.txtMessage1);

			final TextView btnRestart = (TextView) customLayout.findViewById(R.id.btnRestart);

			final Typeface varela_medium = Typeface.createFromAsset(getAssets(), "fonts/varelaRound_regular_1.otf");
			if (varela_medium != null) {
				Log.d(TAG, "execute() font applied");
				txtTitle.setTypeface(varela_medium);
				txtMessage1.setTypeface(varela_medium);
				btnRestart.setTypeface(varela_medium);
			}
			btnRestart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialogAllSensorsFailed.dismiss();
							stopSession(false);
						}
					}
			);
			builder.setView(customLayout);
			alertDialogAllSensorsFailed = builder.create();
			alertDialogAllSensorsFailed.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialogAllSensorsFailed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertDialogAllSensorsFailed.show();
		}
	}

	/**
	 * Called from refreshScreen after it pauses, and again on INTENT_CONNECT_FAILED, so a failed
	 * reconnect offers the same choice again; a successful one sets mSkipFrames and resumes.
	 */
	private void handleLostConnection() {
		Log.e(TAG, "handleLostConnection()");
		if (alertDialogLostConnection != null) {
			if (alertDialogLostConnection.isShowing()) {
				alertDialogLostConnection.dismiss();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_lost_connection, null);
		TextView txtTitle = (TextView) customLayout.findViewById(R.id.txtTitle);
		TextView txtMessage1 = (TextView) customLayout.findViewById(R.id.txtMessage1);

		final TextView btnEndSession = (TextView) customLayout.findViewById(R.id.btnEndSession);
		final TextView btnReconnect = (TextView) customLayout.findViewById(R.id.btnReconnect);

		final Typeface varela_medium = Typeface.createFromAsset(getAssets(), "fonts/varelaRound_regular_1.otf");
		if (varela_medium != null) {
			Log.d(TAG, "execute() font applied");
			txtTitle.setTypeface(varela_medium);
			txtMessage1.setTypeface(varela_medium);
			btnEndSession.setTypeface(varela_medium);
			btnReconnect.setTypeface(varela_medium);
		}
		btnEndSession.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialogLostConnection.dismiss();
				stopSession(false);
			}
		});

		btnReconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogLostConnection.dismiss();
				PFMATDevice.connect(SessionActivity.this, INTENT_CONNECT_SUCCEEDED, INTENT_CONNECT_FAILED, true, false);
			}
		});

		builder.setView(customLayout);
		alertDialogLostConnection = builder.create();
		alertDialogLostConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialogLostConnection.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialogLostConnection.show();
	}

	protected void playSound(boolean pickSqueezeSound) {
		// Full volume on both channels, priority 0, no loop, normal rate.
		_soundPool.play(
				pickSqueezeSound
					? _squeezeSound
					: _relaxSound,
					1.0f, 1.0f, 0, 0, 1.0f);
		// The patterns alternate off and on times: squeeze vibrates 150 ms, and relax vibrates 50
		// ms, pauses 100 ms, then vibrates 50 ms.
		_vibrator.vibrate(
				pickSqueezeSound
					? new long[] {0, 150}		// Long blip
					: new long[] {0, 50, 100, 50},	// Double blip
				-1);	// no repeat
	}

	private class SessionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are compared case-insensitively. Registered actions not listed here are
			// received and ignored.
			// A refresh still queued when the session stopped, and its timer with it, is dropped.
			if (action.equalsIgnoreCase(INTENT_REFRESH_SESSION_VIEW)) {
				if (mTimer != null)
					refreshScreen();
			}
			else if (action.equalsIgnoreCase(INTENT_CONNECT_FAILED)){
				Toast.makeText(context, "Could not connect to device", Toast.LENGTH_LONG).show();
				handleLostConnection();
			}
			else if (action.equalsIgnoreCase(INTENT_CONNECT_SUCCEEDED)){
				Toast.makeText(context, "Connected", Toast.LENGTH_LONG).show();
				// Set before resume, which clears the pause and adds the reconnect wait to
				// mPauseTotal so elapsed time does not jump.
				mSkipFrames = 3;
				resume();
			}
			else if (action.equalsIgnoreCase(INTENT_CALIBRATION_FAILED)){
				handleFailedCalibration();
			}
		}
	}

	// Long task that processes the session in a background thread
	public class ProcessSession extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mSavingHourglass = null;
		private SessionRunner mSession = null;
		private boolean mAnalysed = false;

		public ProcessSession(SessionRunner session){
			mSession = session;
			mSavingHourglass = new ProgressDialog(SessionActivity.this);
			mSavingHourglass.setMessage(getString(R.string.msg_analysing_storing_session));
			mSavingHourglass.setIndeterminate(true);
			mSavingHourglass.setCancelable(false);
		}

		@Override
		public void onPreExecute() {
			try {
				mSavingHourglass.show();
			} catch (Exception e) {
				// Don't take the activity down because we can't show & dismiss a dialog
			}
		}

		@Override
		public Void doInBackground(Void... voids) {
			Log.i("Analytica", "# Analysing session...");
			final SessionAnalyser analyser = new SessionAnalyser();
			// Passes the three display flags, the orientation and a new empty list; the session is
			// saved only when analysis reports success.
			mAnalysed = analyser.analyseSession(mSession, mShowPrimarySensor, mShowLateralSensors, mShowSensorsAverage, mOrientation, new ArrayList<>());
			if (mAnalysed){
				Log.i("Analytica", "# Saving session...");
				analyser.saveSession(SessionActivity.this);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void var) {
			// Guarded because showing the dialog may have failed in onPreExecute.
			if (mSavingHourglass.isShowing())
				mSavingHourglass.dismiss();

			Log.i("Analytica",  "### Set result " + (mAnalysed ? "OK" : "FREE"));
			// The result depends only on free mode, RESULT_FREE or RESULT_OK, not on whether
			// analysis succeeded; mAnalysed affects only saving and the log.
			SessionActivity.this.setResult((mSession.isFreeMode() ? RESULT_FREE : Activity.RESULT_OK));
			SessionActivity.this.finish();
		}
	}
}
