/*
 * Draws a scrolling time-window graph of session force data on a white background, with percentage
 * bands, a target profile, rep result markers, sensor traces and a fading cue text. Callers
 * configure it with setGraphOptions, setMode and setTarget, then push data through update(), which
 * stores the window's left-edge time, the samples and the reps and can request a redraw. onDraw
 * reads that shared state each frame, mapping time to x with getTimeXPos and percent to y with
 * getPercentYPos over a 0–120% range. Touch events go to the GestureDetector supplied at
 * construction.
 */
package com.pelrarix.pericoach.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples;
import com.pelrarix.pericoach.generic.RepEffectiveness;
import com.pelrarix.pericoach.generic.SessionTarget;

import java.util.List;

/**
 * Lint is silenced because the only constructor takes a GestureDetector instead of the standard
 * (Context, AttributeSet) pair, so this view cannot be inflated from layout XML.
 */
@SuppressLint("ViewConstructor")
public class SessionGraphView extends View {
	private static final String TAG = SessionGraphView.class.getSimpleName();
	
	/**
	 * Width of the visible window in milliseconds; the constructor and setGraphOptions both reset
	 * mTimeSpanMS to this value.
	 */
	public static final int GRAPH_WIDTH_MS = 15000;
	
	private static final int COLOR_SHADOW = 0xAA000000;
	private static final int COLOR_PERICOACH_BLUE = 0xFF478BEE;
	private static final int COLOR_PERICOACH_GREY = 0xFF72706F;
	private static final int COLOR_PERICOACH_PINK = 0xFF938AD5;
	private static final int COLOR_BACKGROUND = 0xFFFFFFFF;

	private static final int COLOR_USER_LINE_PRIMARY = COLOR_PERICOACH_BLUE;
	private static final int COLOR_USER_LINE_LATERAL_1 = 0xFFF2B3CE;
	private static final int COLOR_USER_LINE_LATERAL_2 = 0xFFF283B1;
	private static final int COLOR_USER_LINE_AVERAGE = COLOR_PERICOACH_BLUE;
	private static final int COLOR_USER_LINE_CALIBRATING = COLOR_PERICOACH_PINK;
	private static final int COLOR_USER_FILL_AVERAGE_TOP = 0xFF938AD5;
	private static final int COLOR_USER_FILL_AVERAGE_MID = 0xAA938AD5;
	private static final int COLOR_USER_FILL_AVERAGE_BOTTOM = 0x00E9DEF2;
	
	private static final int COLOR_USER_NOW_POINT_RELAX = 0xFFFFFFFF;
	private static final int COLOR_USER_NOW_POINT_BAD = 0xFF277B86;
	private static final int COLOR_USER_NOW_POINT_GOOD = 0xFF88F890;
	
	
	private static final int COLOR_TARGET_LINE = 0xAA72706F;
	private static final int COLOR_TARGET_FILL = 0xDDFCE6EF;
	
	private static final int COLOR_RANGE_INTERVAL = 0x6672706F;
	private static final int COLOR_RANGE_TEXT = COLOR_PERICOACH_GREY;
	
	private static final int COLOR_OVERLAY_TEXT = COLOR_PERICOACH_PINK;
	private static final int COLOR_OVERLAY_TEXT_STROKE = COLOR_SHADOW;

	/**
	 * The full plot height above the top border spans 0–120%, split into six 20% bands.
	 */
	private static final float RANGE = 120.0f;
	private static final float RANGE_NUMBANDS = 6;
	private static final float RANGE_BANDSIZE = RANGE / RANGE_NUMBANDS;

	private boolean       mShowNow;
	private boolean       mShowPrimarySensor;
	private boolean       mShowLateralSensors;
	private boolean       mShowSensorsAverage;
	private Typeface      mTypefaceThin;
	private Typeface      mTypefaceBold;
	private float         mHighScore;
	private int           mProgramMode;
	private SessionTarget mTarget;

	/**
	 * Time at which the overlay text finishes fading, compared in onDraw against the window
	 * midpoint time.
	 */
	private int mFadeTimeMs = 1000;

	/**
	 * Overlay alpha from 0 to 255. Zero hides the text and also lets onDraw re-arm the clench cue.
	 */
	private int mPaintTextOverlayAlpha = 0;

	private static final int TEXT_OVERLAY_FADE_TIME = 1000;

	
	/**
	 * Session time shown at the left edge of the graph, set by update().
	 */
	private       int                                   mTimeOffsetMS;
	private       int                                   mTimeSpanMS;
	private       ProcessedSessionSamples               mSamples;
	private       List<RepEffectiveness> mReps;
    private       String                                mTextOverlay;

	/**
	 * Display density, used by getScaledSize to turn dp-like sizes into pixels.
	 */
	private       float mScale  = 1.0f;

	private final Paint mPaintRangeInterval;
	private final Paint mPaintRangeText;
	private final Paint mPaintTargetZeroLine;
	private final Paint mPaintTargetFill;
	private final Paint mPaintTargetLine;
	private final Paint mPaintUserLinePrimary;
	private final Paint mPaintUserLineLateral1;
	private final Paint mPaintUserLineLateral2;
	private final Paint mPaintUserLineAverage;
	private final Paint mPaintUserFillAverage;
	private final Paint mPaintTextOverlay;
	private final Paint mPaintDebugTextOverlay;
	private final Paint mPaintUserNowPoint;

	private final Path  mPrimaryGraphPath;
	private final Path  mLateral1GraphPath;
	private final Path  mLateral2GraphPath;
	private final Path  mAverageGraphLine;
	private final Path mAverageGraphFill;
	private final Path mTargetGraphLine;
	private final Path mTargetGraphFill;
	private final Path mTargetZeroLine;
	
	private final GestureDetector mGestureDetector;

	private Drawable mTick;
	private Drawable mQuestion;
	private Drawable mCross;
	private Drawable[] mDots;
	
	/**
	 * Builds every Paint, Path and marker Drawable once so onDraw does not allocate them per
	 * frame. The typeface fields are still null here, so the text paints get real typefaces only
	 * when setGraphOptions runs.
	 */
	public SessionGraphView(Context context, GestureDetector gestureDetector) {
		super(context);
		Log.d(TAG, "SessionGraphView()");

		mGestureDetector = gestureDetector;
		mScale = this.getResources().getDisplayMetrics().density;

        // Default overlay text, which is the same string the clench cue later shows.
        mTextOverlay = this.getResources().getString(R.string.cue_quick_flex_go);

		float WIDTH_POINT      = this.getScaledSize(1.0f);
		float WIDTH_THIN       = this.getScaledSize(2.0f);
		float WIDTH_NORMAL     = this.getScaledSize(3.0f);
		float WIDTH_THICK      = this.getScaledSize(4.0f);
		float WIDTH_SUPERTHICK = this.getScaledSize(5.0f);
		
		mTimeOffsetMS = 0;
		mTimeSpanMS = GRAPH_WIDTH_MS;
		
		mShowNow = false;
		mShowPrimarySensor = false;
		mShowLateralSensors = false;
		mShowSensorsAverage = false;
		
		mPaintRangeInterval = new Paint();
		mPaintRangeInterval.setColor(COLOR_RANGE_INTERVAL);
		mPaintRangeInterval.setAntiAlias(true);
		
		mPaintRangeText = new Paint();
		mPaintRangeText.setColor(COLOR_RANGE_TEXT);
		mPaintRangeText.setAntiAlias(true);
		mPaintRangeText.setTypeface(mTypefaceThin);
		mPaintRangeText.setTextSize(this.getScaledSize(16.0f));

		mPaintTargetLine = new Paint();
		mPaintTargetLine.setColor(COLOR_TARGET_LINE);
		mPaintTargetLine.setStrokeCap(Paint.Cap.ROUND);
		mPaintTargetLine.setStrokeWidth(WIDTH_POINT);
		mPaintTargetLine.setAntiAlias(true);
		mPaintTargetLine.setStyle(Paint.Style.STROKE);

		mPaintTargetZeroLine = new Paint();
		mPaintTargetZeroLine.setColor(COLOR_TARGET_LINE);
		mPaintTargetZeroLine.setStrokeCap(Paint.Cap.ROUND);
		mPaintTargetZeroLine.setStrokeWidth(WIDTH_POINT);
		mPaintTargetZeroLine.setAntiAlias(true);
		// Dash pattern of 10 px on and 20 px off, in raw pixels and not scaled by density.
		mPaintTargetZeroLine.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
		mPaintTargetZeroLine.setStyle(Paint.Style.STROKE);
		
		// This paint has no colour because onDraw installs a gradient shader on it every frame.
		mPaintTargetFill = new Paint();
		mPaintTargetFill.setDither(true);
		mPaintTargetFill.setStyle(Paint.Style.FILL);

		mPaintUserLinePrimary = new Paint();
		mPaintUserLinePrimary.setColor(COLOR_USER_LINE_PRIMARY);
		mPaintUserLinePrimary.setStrokeCap(Paint.Cap.ROUND);
		mPaintUserLinePrimary.setStrokeJoin(Paint.Join.ROUND);
		mPaintUserLinePrimary.setStrokeWidth(WIDTH_NORMAL);
		mPaintUserLinePrimary.setAntiAlias(true);
		mPaintUserLinePrimary.setStyle(Paint.Style.STROKE);
				
		mPaintUserLineLateral1 = new Paint();
		mPaintUserLineLateral1.setColor(COLOR_USER_LINE_LATERAL_1);
		mPaintUserLineLateral1.setStrokeCap(Paint.Cap.ROUND);
		mPaintUserLineLateral1.setStrokeJoin(Paint.Join.ROUND);
		mPaintUserLineLateral1.setStrokeWidth(WIDTH_THIN);
		mPaintUserLineLateral1.setAntiAlias(true);
		mPaintUserLineLateral1.setStyle(Paint.Style.STROKE);
		
		mPaintUserLineLateral2 = new Paint();
		mPaintUserLineLateral2.setColor(COLOR_USER_LINE_LATERAL_2);
		mPaintUserLineLateral2.setStrokeCap(Paint.Cap.ROUND);
		mPaintUserLineLateral2.setStrokeJoin(Paint.Join.ROUND);
		mPaintUserLineLateral2.setStrokeWidth(WIDTH_THIN);
		mPaintUserLineLateral2.setAntiAlias(true);
		mPaintUserLineLateral2.setStyle(Paint.Style.STROKE);
		
		mPaintUserLineAverage = new Paint();
		mPaintUserLineAverage.setColor(COLOR_USER_LINE_AVERAGE);
		mPaintUserLineAverage.setStrokeCap(Paint.Cap.ROUND);
		mPaintUserLineAverage.setStrokeJoin(Paint.Join.ROUND);
		mPaintUserLineAverage.setStrokeWidth(WIDTH_THICK);
		mPaintUserLineAverage.setAntiAlias(true);
		mPaintUserLineAverage.setStyle(Paint.Style.STROKE);

		mPaintUserFillAverage = new Paint();
		mPaintUserFillAverage.setColor(COLOR_USER_FILL_AVERAGE_TOP);
		mPaintUserFillAverage.setStyle(Paint.Style.FILL);

		mPaintUserNowPoint = new Paint();
		mPaintUserNowPoint.setColor(COLOR_USER_NOW_POINT_RELAX);
		mPaintUserNowPoint.setAntiAlias(true);
		
		mPaintTextOverlay = new Paint();
		mPaintTextOverlay.setColor(COLOR_OVERLAY_TEXT);
		mPaintTextOverlay.setAntiAlias(true);
		mPaintTextOverlay.setTypeface(mTypefaceBold);
		mPaintTextOverlay.setTextAlign(Paint.Align.CENTER);
		mPaintTextOverlay.setStrokeWidth(WIDTH_THIN);
		mPaintTextOverlay.setStrokeJoin(Paint.Join.ROUND);
		mPaintTextOverlay.setTextSize(this.getScaledSize(32.0f));
		
		mPaintDebugTextOverlay = new Paint();
		mPaintDebugTextOverlay.setAntiAlias(true);
		mPaintDebugTextOverlay.setTextSize(this.getScaledSize(16.0f));
		
		mPrimaryGraphPath = new Path();
		mLateral1GraphPath = new Path();
		mLateral2GraphPath = new Path();
		mAverageGraphLine = new Path();
		mAverageGraphFill = new Path();
		mTargetGraphLine    = new Path();
		mTargetGraphFill    = new Path();
		mTargetZeroLine    = new Path();

		mCross = ContextCompat.getDrawable(context, R.drawable.imu_cross);
		mTick = ContextCompat.getDrawable(context, R.drawable.imu_tick);
		mQuestion = ContextCompat.getDrawable(context, R.drawable.imu_question);

		// Six animation frames for pending reps. onDraw picks a frame from the time offset,
		// advancing one frame per 100 ms.
		mDots = new Drawable[6];
		mDots[0] = ContextCompat.getDrawable(context, R.drawable.imu_dots1);
		mDots[1] = ContextCompat.getDrawable(context, R.drawable.imu_dots2);
		mDots[2] = ContextCompat.getDrawable(context, R.drawable.imu_dots3);
		mDots[3] = ContextCompat.getDrawable(context, R.drawable.imu_dots4);
		mDots[4] = ContextCompat.getDrawable(context, R.drawable.imu_dots5);
		mDots[5] = ContextCompat.getDrawable(context, R.drawable.imu_dots6);

	}
	
	/**
	 * Resets the span to GRAPH_WIDTH_MS, applies the typefaces to the range and overlay text
	 * paints, and switches each layer on or off. Passing invalidate as false lets a caller batch
	 * several changes before one redraw.
	 */
	public final void setGraphOptions (
			Typeface typefaceThin, 
			Typeface typefaceBold, 
			boolean showNow, 
			boolean showPrimarySensor, boolean showLateralSensors, boolean showSensorsAverage,
			boolean invalidate) {
		mTimeSpanMS = GRAPH_WIDTH_MS;
		
		mTypefaceThin = typefaceThin;
		mTypefaceBold = typefaceBold;
		mPaintRangeText.setTypeface(mTypefaceThin);
		mPaintTextOverlay.setTypeface(mTypefaceBold);
		mShowNow = showNow;
		mShowPrimarySensor = showPrimarySensor;
		mShowLateralSensors = showLateralSensors;
		mShowSensorsAverage = showSensorsAverage;

		if (invalidate)
			invalidate();
	}

	/**
	 * Only changes the paint, so the new colour appears on the next redraw.
	 */
	public void setCalibratingUserLineColor() {
		mPaintUserLinePrimary.setColor(COLOR_USER_LINE_CALIBRATING);
	}

	public void setNormalUserLineColor() {
		mPaintUserLinePrimary.setColor(COLOR_USER_LINE_PRIMARY);
	}

	final public int getTimeSpanMS() {
		return mTimeSpanMS;
	}
	
	final public void setMode(int mode) {
		mProgramMode = mode;
	}

	final public void setTarget(SessionTarget target) {
		mTarget = target;
	}

	/**
	 * Shows type as the overlay at full alpha. Fading ends when the window midpoint passes 1000 +
	 * fadeTimeMs, so fadeTimeMs must be on the session time scale: 5000 keeps the text until
	 * midpoint time 6000.
	 */
	final public void setHighScore(float highScore, String type, int fadeTimeMs) {
		mFadeTimeMs = TEXT_OVERLAY_FADE_TIME + fadeTimeMs;
		mPaintTextOverlayAlpha = 255;
		mHighScore = highScore;
		mTextOverlay = type;
	}

	/**
	 * A zero score stops onDraw from drawing the high-score line.
	 */
	final public void clearHighScore() {
		mHighScore = 0.0f;
	}

	/**
	 * Keeps the given references as they are. onDraw locks on the reps list while iterating, so a
	 * thread that changes that list should hold the same lock.
	 */
	final public void update(int timeOffsetMS, 
			ProcessedSessionSamples samples,
			List<RepEffectiveness> reps,
			boolean invalidate) {
		mTimeOffsetMS = timeOffsetMS;
		mSamples = samples;  
		mReps = reps;
		
		if (invalidate)
			invalidate();
	}

	/**
	 * Linear map from session time to pixels. With offset 30000, span 15000 and width 1500, time
	 * 37500 gives 750. Times before the offset give negative x.
	 */
	private float getTimeXPos(int time) {
		return ((float) (time - mTimeOffsetMS) / (float) mTimeSpanMS) * (float) getWidth();
	}
	
	/**
	 * Maps a percentage to y, leaving a 20-unit top border. With height 620 at scale 1, 60% gives
	 * 620 - 600*60/120 - 1 - 20 = 299. 0% lands just above the bottom, and values at or above 120%
	 * clamp to 0.
	 */
	private float getPercentYPos(float percent) {
		float top = getScaledSize(20.0f);
		return Math.max(0, (float) getHeight() - (((float) getHeight() - top) * percent / RANGE) - 1 - top);
	}

	private float getScaledSize(float size) {
		return size * mScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = (float) getWidth();
		float height = (float) getHeight();
		
		// Reset canvas 
		canvas.drawColor(COLOR_BACKGROUND);

		// Must match the border used in getPercentYPos so that the bands line up with plotted
		// values.
		float scaledTopBorder = getScaledSize(20.0f);

        // Offset gradients
		float zeroLineOffsetPos = getPercentYPos(100.0f);
		float zeroLineOffset = zeroLineOffsetPos / height;

		mPaintTargetLine.setShader(new LinearGradient(0, 0, 0, height, 
				new int[] {0xFFFFFFFF, COLOR_TARGET_LINE, COLOR_TARGET_LINE}, 
				new float[] {0, zeroLineOffset, 1}, 
				Shader.TileMode.CLAMP));
		
		// The fill stays solid from the 100% level down to 95% of the plot height, then fades back
		// to white at the bottom.
		mPaintTargetFill.setShader(new LinearGradient(0, 0, 0, height, 
				new int[] {0xFFFFFFFF, COLOR_TARGET_FILL, COLOR_TARGET_FILL, 0xFFFFFFFF}, 
				new float[] {0, zeroLineOffset, (height - scaledTopBorder) * 0.95f / height, 1}, 
				Shader.TileMode.CLAMP));

		// The average fill gradient is built only when the average layer is shown, because only
		// then is its paint used.
		if (mShowSensorsAverage) {
			mPaintUserFillAverage.setShader(new LinearGradient(0, 0, 0, height, 
					new int[] {COLOR_USER_FILL_AVERAGE_TOP, COLOR_USER_FILL_AVERAGE_MID, COLOR_USER_FILL_AVERAGE_BOTTOM}, 
					new float[] {0, 0.66f, 1}, 
					Shader.TileMode.CLAMP));
		}

		// Percentage bands
		int bandText = 0;
		// Each band line sits at the same y that getPercentYPos gives for band*20%. The loop draws
		// 0% to 100%, and the bandText check leaves the 0% line unlabelled.
		float bandSize = (height - scaledTopBorder) / RANGE_NUMBANDS;

		for (float band = 0; band < RANGE_NUMBANDS; band++) {
			float bandPos = height - (band * bandSize) - 1 - scaledTopBorder;
			canvas.drawLine(0, bandPos, width,  bandPos, mPaintRangeInterval);

			if (bandText > 0) {
				canvas.drawText(String.valueOf((int) (band * RANGE_BANDSIZE)) + "%", getScaledSize(5), bandPos - getScaledSize(5), mPaintRangeText);
			}

			bandText++;
		}
		
        // Target graph line
        boolean isTraining = (mProgramMode == ExerciseProgram.MODE_QUICK_FLEX);

        if (mTarget != null) {

            // The now position is the last sample time in training with now shown. Otherwise it
            // falls back to the left edge.
            float nowXPos;
            
            if (mShowNow && isTraining && mSamples != null) {
            	nowXPos = getTimeXPos(mSamples.getLastSampleMS());
            }
            else {
            	nowXPos = getTimeXPos(mTimeOffsetMS);
            }

            // Draw target line if visible            
            SessionTarget.TargetSegmentInfo[] segmentsInWindow = mTarget.getTargetSegmentInfo(mTimeOffsetMS, mTimeOffsetMS + mTimeSpanMS);
            
            // The target is drawn only when at least one segment overlaps the visible window.
            if (segmentsInWindow != null && segmentsInWindow.length > 0) {
                float graphEndRightXPos = 0;
                byte graphLastValue = 0;
               
                mTargetGraphFill.reset();
                mTargetGraphLine.reset();

                // Target forces are floored at 5%, so a zero target still shows as a low step
                // instead of sitting on the zero line.
                float segmentStartXPos = getTimeXPos(segmentsInWindow[0].mStartMS);
                float segmentStartYPos = getPercentYPos(Math.max(5, segmentsInWindow[0].mStartForce));

                // The fill polygon starts at the bottom under the first segment, runs left to x=0
                // and up to the 5% floor, so the area before the first segment is filled too.
                mTargetGraphFill.moveTo(segmentStartXPos, height);
                mTargetGraphFill.lineTo(0, height);
                mTargetGraphFill.lineTo(0, getPercentYPos(5));
                mTargetGraphFill.lineTo(segmentStartXPos, getPercentYPos(5));
                mTargetGraphFill.lineTo(segmentStartXPos, segmentStartYPos);

                mTargetGraphLine.moveTo(0, getPercentYPos(5));
                mTargetGraphLine.lineTo(segmentStartXPos, getPercentYPos(5));
                mTargetGraphLine.lineTo(segmentStartXPos, segmentStartYPos);
                
                graphEndRightXPos = segmentStartXPos;
                
	            // A segment is skipped only in training with now shown, when it starts at or after
	            // the now marker and no drawn segment has yet ended above zero force. This keeps
	            // upcoming targets hidden.
	            for (SessionTarget.TargetSegmentInfo segment : segmentsInWindow) {
		            float startXPos = getTimeXPos(segment.mStartMS);
	            	
	            	if (! (mShowNow && isTraining && startXPos >= nowXPos && graphLastValue == 0)) {
	            		graphEndRightXPos = getTimeXPos(segment.mStartMS + segment.mLengthMS);
	                    float endYPos = getPercentYPos(Math.max(5, segment.mEndForce));
	                    
	                    // Updated only for drawn segments, so a drawn segment that ends above zero
	                    // lets the segments after it show even beyond now.
	                    graphLastValue = segment.mEndForce; 
	                    
	                    mTargetGraphFill.lineTo(graphEndRightXPos, endYPos);
	                    mTargetGraphLine.lineTo(graphEndRightXPos, endYPos);
	            	}
        		}
	            
	            // Closes the fill by dropping to 5% at the last drawn end, running along the floor
	            // through now to the right window edge, then down to the bottom and back to the
	            // start.
	            mTargetGraphFill.lineTo(graphEndRightXPos, getPercentYPos(5));
	            if (mShowNow && isTraining) {
                    mTargetGraphFill.lineTo(nowXPos, getPercentYPos(5));
	            }
        		mTargetGraphFill.lineTo(getTimeXPos(mTimeOffsetMS + mTimeSpanMS), getPercentYPos(5));
	            mTargetGraphFill.lineTo(getTimeXPos(mTimeOffsetMS + mTimeSpanMS), height);
	            mTargetGraphFill.lineTo(segmentStartXPos, height);
	            
                mTargetGraphLine.lineTo(graphEndRightXPos, getPercentYPos(5));
                mTargetGraphLine.lineTo(getTimeXPos(mTimeOffsetMS + mTimeSpanMS), getPercentYPos(5));
                
                canvas.drawPath(mTargetGraphFill, mPaintTargetFill);
                canvas.drawPath(mTargetGraphLine, mPaintTargetLine);
           }
            
            // Zero and 10% bars
            mTargetZeroLine.reset();
            // The same path is reset and reused for the dashed 0% and 10% guides; without each
            // reset the second draw would repeat the first line.
            mTargetZeroLine.moveTo(0, getPercentYPos(0));
            mTargetZeroLine.lineTo(width,  getPercentYPos(0));
            canvas.drawPath(mTargetZeroLine, mPaintTargetZeroLine);
            
            mTargetZeroLine.reset();
            mTargetZeroLine.moveTo(0,      getPercentYPos(10));
            mTargetZeroLine.lineTo(width,  getPercentYPos(10));
            canvas.drawPath(mTargetZeroLine, mPaintTargetZeroLine);
        }

        // Draw rep result markers
        if (mReps != null) {
	    	// Locks the list so iteration does not overlap changes made by code holding the same
	    	// lock.
	    	synchronized (mReps) {
		    	if (mReps.size() > 0) {
		    		for (RepEffectiveness rep : mReps) {
							// Markers sit 700 ms after the rep time and are centred at 98%. Their
							// size is the 0%–12% distance, so height 620 gives 599 - 539 = a 60 px
							// square.
							float xpos = getTimeXPos(rep.getElapsedMS() + 700);
							float ypos = getPercentYPos(98);
							float symbolSize = getPercentYPos(0) - getPercentYPos(12);
							int left = Math.round(xpos);
							int top = Math.round(ypos - symbolSize / 2);
							int right = left + Math.round(symbolSize);
							int bottom = top + Math.round(symbolSize);

							// Pending takes precedence, then good, then bad. Any other state shows
							// the question mark.
							if (rep.isPending()) {
								// An offset of 2350 ms gives 23 % 6 = 5, the last dots frame.
								int frame = (mTimeOffsetMS / 100) % mDots.length;
								mDots[frame].setBounds(left, top, right, bottom);
								mDots[frame].draw(canvas);
							}
							else if (rep.isGood()) {
								mTick.setBounds(left, top, right, bottom);
								mTick.draw(canvas);
							}
							else if (rep.isBad()) {
								mCross.setBounds(left, top, right, bottom);
								mCross.draw(canvas);
							}
							else {
								mQuestion.setBounds(left, top, right, bottom);
								mQuestion.draw(canvas);
							}
						}
		    	}
	    	}
        }

		// At least two samples are needed to draw a line. With fewer, no traces and no cue overlay
		// are drawn.
		ProcessedSessionSamples.ProcessedSample[] sampleGraph = (mSamples == null) ? null : mSamples.getProcessedSamplesForWindow(mTimeOffsetMS, mTimeOffsetMS + mTimeSpanMS);
		
		if (sampleGraph != null) {
			if (sampleGraph.length > 1) {
				// Start of graph
				ProcessedSessionSamples.ProcessedSample lastSample = sampleGraph[0];

				// The first sample starts each enabled path. The average fill starts at the bottom
				// so it can later be closed into an area.
				float newX = getTimeXPos(sampleGraph[0].mTimeOffsetMS);
				float newY;

				if (mShowPrimarySensor) {
					mPrimaryGraphPath.reset();
					newY = getPercentYPos(lastSample.getRelativeProcessedForce().mSensor0);
					mPrimaryGraphPath.moveTo(newX, newY);
				}

				if (mShowLateralSensors) {
					mLateral1GraphPath.reset();
					newY = getPercentYPos(lastSample.getRelativeProcessedForce().mSensor1);
					mLateral1GraphPath.moveTo(newX, newY);

					mLateral2GraphPath.reset();
					newY = getPercentYPos(lastSample.getRelativeProcessedForce().mSensor2);
					mLateral2GraphPath.moveTo(newX, newY);
				}

				if (mShowSensorsAverage) {
					mAverageGraphLine.reset();
					newY = getPercentYPos(lastSample.getScore());
					mAverageGraphLine.moveTo(newX, newY);

					mAverageGraphFill.reset();
					mAverageGraphFill.moveTo(newX, height);
					mAverageGraphFill.lineTo(newX, newY);
				}

				// Intermediate points
				for (int i = 1; i < sampleGraph.length; i++) {
					newX = getTimeXPos(sampleGraph[i].mTimeOffsetMS);
					lastSample = sampleGraph[i];

					if (mShowPrimarySensor)
						mPrimaryGraphPath.lineTo(newX, getPercentYPos(lastSample.getRelativeProcessedForce().mSensor0));

					if (mShowLateralSensors) {
						mLateral1GraphPath.lineTo(newX, getPercentYPos(lastSample.getRelativeProcessedForce().mSensor1));
						mLateral2GraphPath.lineTo(newX, getPercentYPos(lastSample.getRelativeProcessedForce().mSensor2));
					}

					if (mShowSensorsAverage) {
						mAverageGraphLine.lineTo(newX, getPercentYPos(lastSample.getScore()));
						mAverageGraphFill.lineTo(newX, getPercentYPos(lastSample.getScore()));
					}
				}

				// Cue and fade timing use the window midpoint, not the last sample. Offset 30000
				// gives 37500.
				int timeMS = mTimeOffsetMS + (mTimeSpanMS / 2);
				// The newest sample's target is used to colour the now dots.
				float targetValue = sampleGraph[sampleGraph.length-1].getTarget();
				
				// Plot lines
				if (mShowPrimarySensor && mSamples.isSensor0Valid()) {
                    drawSensorLine(canvas, mPrimaryGraphPath, newX, lastSample.getRelativeProcessedForce().mSensor0, targetValue, mPaintUserLinePrimary);
                }

                if (mShowLateralSensors) {
                    if (mSamples.isSensor1Valid()) {
                        drawSensorLine(canvas, mLateral1GraphPath, newX, lastSample.getRelativeProcessedForce().mSensor1, targetValue, mPaintUserLineLateral1);
                    }

                    if (mSamples.isSensor2Valid()) {
                        drawSensorLine(canvas, mLateral2GraphPath, newX, lastSample.getRelativeProcessedForce().mSensor2, targetValue, mPaintUserLineLateral2);
                    }
                }

                // The fill is closed back along the bottom and drawn before the line, so the line
                // stays on top.
                if (mShowSensorsAverage) {
					mAverageGraphFill.lineTo(newX, height);
					mAverageGraphFill.lineTo(getTimeXPos(sampleGraph[0].mTimeOffsetMS), height);
					canvas.drawPath(mAverageGraphFill, mPaintUserFillAverage);

                    drawSensorLine(canvas, mAverageGraphLine, newX, lastSample.getScore(), targetValue, mPaintUserLineAverage);
				}

				// Cue text
				SessionTarget.SegmentType nowType;
				// Without a target the segment type is REST, so the clench cue never fires.
				if (mTarget == null)
					nowType = SessionTarget.SegmentType.REST;
				else
					nowType = mTarget.getCurrentSegmentType(timeMS);

				// The cue arms only once the previous overlay has fully faded. This replaces any
				// high-score text and re-fires about once a second while the midpoint stays in a
				// clench segment.
				if (mShowNow && isTraining && mPaintTextOverlayAlpha == 0 && nowType == SessionTarget.SegmentType.CLENCH) {
					mFadeTimeMs = timeMS + TEXT_OVERLAY_FADE_TIME;
					mPaintTextOverlayAlpha = 255;
					mTextOverlay = getResources().getString(R.string.cue_quick_flex_go);
				}
				// The text is drawn twice, first as a shadow-coloured stroke and then as a fill,
				// to give an outlined look. Alpha is reapplied after each setColor because
				// setColor also replaces the alpha.
				if (mShowNow && mPaintTextOverlayAlpha > 0) {
					mPaintTextOverlay.setColor(COLOR_OVERLAY_TEXT_STROKE);
					mPaintTextOverlay.setStyle(Paint.Style.STROKE);
					mPaintTextOverlay.setAlpha(mPaintTextOverlayAlpha);
					canvas.drawText(mTextOverlay, canvas.getWidth()/2, getPercentYPos(105.0f), mPaintTextOverlay);

					mPaintTextOverlay.setColor(COLOR_OVERLAY_TEXT);
					mPaintTextOverlay.setStyle(Paint.Style.FILL);
					mPaintTextOverlay.setAlpha(mPaintTextOverlayAlpha);
					canvas.drawText(mTextOverlay, canvas.getWidth()/2, getPercentYPos(105.0f), mPaintTextOverlay);

					// The high-score line uses the overlay paint, so it fades with the text and
					// shows only while the overlay is visible.
					if (mHighScore > 0) {
						canvas.drawLine(0,getPercentYPos(mHighScore),canvas.getWidth(),getPercentYPos(mHighScore), mPaintTextOverlay);
					}

					if (timeMS > mFadeTimeMs) {
						mPaintTextOverlayAlpha = 0;
					}
					else {
						// Alpha stays at 255 until less than 500 ms remain, then falls linearly.
						// With 250 ms left, 510*250/1000 gives 127.
						mPaintTextOverlayAlpha = Math.min(255, 510 * (mFadeTimeMs - timeMS) / 1000);
					}
				}
			}
		}
	}

    /**
     * Strokes the trace. When now is shown, it also draws a dot of twice the stroke width in the
     * line colour, with an inner dot of one stroke width coloured from BAD to GOOD by how close
     * sensorValue is to targetValue.
     */
    private void drawSensorLine(Canvas canvas, Path line, float xPos, float sensorValue, float targetValue, Paint paint) {
		// Forces stroke style because an earlier call may have left this paint in FILL after
		// drawing its dot.
		paint.setStyle(Paint.Style.STROKE);
		int color = paint.getColor();
		paint.setStrokeWidth(paint.getStrokeWidth());
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.clearShadowLayer();
		canvas.drawPath(line, paint);

		if (mShowNow) {
            float yPos = getPercentYPos(sensorValue);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(xPos, yPos, paint.getStrokeWidth() * 2.0f, paint);

            // A zero target means relaxing, so the inner dot uses the relax colour and the
            // division below cannot divide by zero.
            if (targetValue == 0) {
                mPaintUserNowPoint.setColor(COLOR_USER_NOW_POINT_RELAX);
			}
			else {
			    // The ratio is capped at 1, so meeting or exceeding the target gives the full GOOD
			    // colour. Half the target gives 0.5.
			    float proportion = Math.min(sensorValue/targetValue, 1.0f);
                mPaintUserNowPoint.setColor(evaluate(proportion, COLOR_USER_NOW_POINT_BAD, COLOR_USER_NOW_POINT_GOOD));
            }
			canvas.drawCircle(xPos, yPos, paint.getStrokeWidth(), mPaintUserNowPoint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a detector the event is reported as unhandled.
		return (mGestureDetector == null) ? false : mGestureDetector.onTouchEvent(event);
	}


	/**
	 * Interpolates each ARGB channel linearly, truncating to int. Fraction 0 returns startInt and
	 * 1 returns endInt. With fraction 0.5, a channel going from 0x20 to 0x80 becomes 0x50.
	 */
	private static int evaluate(float fraction, int startInt, int endInt) {
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;

		return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
				(int)((startR + (int)(fraction * (endR - startR))) << 16) |
				(int)((startG + (int)(fraction * (endG - startG))) << 8) |
				(int)((startB + (int)(fraction * (endB - startB))));
	}
}
