/*
 * Shows the active session's graph for review and lets the user pan through time with a seek bar
 * or by dragging on the graph. onCreate reads the session from SessionRunner, sizes the seek bar
 * from the session's length, and puts a SessionGraphView into the graphFrame layout. Scroll
 * gestures only move the seek bar, and its change listener redraws the graph, so the seek bar's
 * progress is the one shared position.
 */
package com.pelrarix.pericoach.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.Configuration;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.generic.SessionRunner;
import com.pelrarix.pericoach.generic.SessionTarget;

public class SessionReviewActivity extends Activity
{
	private SeekBar mSeekBar;
	private Button mBackButton;
	private SessionGraphView mGraph = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * This is the last sample's time in ms, raised to the target's total length when that is
	 * longer.
	 */
	private int mSessionLengthMS;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessionreviewactivity);

		final Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Linotype - VAGRoundedLTPro-Light.otf");
		final Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/Linotype - VAGRoundedLTPro-Bold.otf");

		mSeekBar = (SeekBar)findViewById(R.id.seekBar);

		mBackButton = (Button)findViewById(R.id.backButton);
		mBackButton.setTypeface(light);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackButton();
			}
		});

		// A session must be active here, because its samples, target and program feed both the
		// seek bar and the graph.
		final SessionRunner session = SessionRunner.getActiveSession();

		mSessionLengthMS = session.getSamples().getLastSampleMS();
		SessionTarget target = session.getTarget();
		if (target != null)
		{
			int targetMS = target.getTotalLengthMS();
			if (targetMS > mSessionLengthMS) mSessionLengthMS = targetMS;
		}
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// mGraph stays null when the layout has no graphFrame, so progress changes then
				// redraw nothing.
				if (mGraph != null)
				{
					mGraph.update(progress, session.getProcessedSamples(), session.getRepEffectiveness(), true);
				}
			}
		});
		// The maximum is the length minus 15000 ms, clamped at 0. A 60000 ms session gives 45000,
		// and a 10000 ms one gives 0, so the bar cannot move.
		int maxValue = Math.max(0, mSessionLengthMS - 15000);
		mSeekBar.setMax(maxValue);

		// hook up the graph
		FrameLayout frame = (FrameLayout)findViewById(R.id.graphFrame);
		if (frame != null)
		{
			mGestureDetector = new GestureDetector(this, new GestureListener());

			ExerciseProgram program = session.getProgram();
			mGraph = new SessionGraphView(this, mGestureDetector);
			mGraph.setTarget(target);
			// A session without a program is drawn in free mode.
			mGraph.setMode((program == null) ? ExerciseProgram.MODE_FREE : program.getMode());
			DBHelper dbhelper = new DBHelper(this);
			Configuration config = dbhelper.getConfiguration();
			// Sensor visibility comes from the stored configuration, and the other two flags are
			// fixed to false here.
			mGraph.setGraphOptions(light, bold, false, 
					config.showPrimarySensor(), config.showLateralSensors(), config.showSensorsAverage(), false);
			frame.addView(mGraph);

			// initial update
			mGraph.update(0, session.getProcessedSamples(), session.getRepEffectiveness(), true);
		}
	}

	protected final void onBackButton()
	{
		finish();
	}

	private class GestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true claims the touch, so GestureDetector goes on to report the scrolls
			// that follow.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// scrolling moves the displayed time window by the scrolled share of the graph's time span
			final int graphTimeSpanMS = mGraph.getTimeSpanMS();
			final int graphWidth = mGraph.getWidth();
			// distanceX is the leftward travel in pixels since the last event, so dragging left
			// moves forward in time. For example, a 15000 ms span on a 1000 px graph scrolled 100
			// px moves 1500 ms.
			moveByTime((int)(graphTimeSpanMS * (distanceX / (float)graphWidth)));
			return true;
		}

		private void moveByTime(int deltaMS)
		{
			// Progress is clamped to the range 0 to max, and setProgress then fires
			// onProgressChanged, which redraws the graph.
			int progress = mSeekBar.getProgress() + deltaMS;
			if (progress < 0)
			{
				progress = 0;
			}
			else if (progress > mSeekBar.getMax())
			{
				progress = mSeekBar.getMax();
			}
			mSeekBar.setProgress(progress);
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	}
}
