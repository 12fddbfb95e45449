package com.pelrarix.pericoach.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings of one session in arrival order, each stamped with its offset in ms from the
 * session start.
 */
public class SessionSamples {

	private final ArrayList<Sample> mSamples;

	public SessionSamples(int capacity) {
		mSamples = new ArrayList<Sample>(capacity);
	}

	/**
	 * Subclasses return their own kind of sample, which add then stores.
	 */
	protected Sample createSample(int localTimestamp, Force rawForce, Accel accel) {
		return new Sample(localTimestamp, rawForce, accel);
	}

	public synchronized Sample add(int localTimestamp, Force rawForce, Accel accel) {
		Sample sample = createSample(localTimestamp, rawForce, accel);
		mSamples.add(sample);
		return sample;
	}

	public synchronized void clear() {
		mSamples.clear();
	}

	public final List<Sample> getSamples() {
		return mSamples;
	}

	/**
	 * Offset of the newest sample, or 0 before the first one.
	 */
	public final synchronized int getLastSampleMS() {
		return mSamples.isEmpty() ? 0 : mSamples.get(mSamples.size() - 1).mTimeOffsetMS;
	}

	/**
	 * The newest sample, or null before the first one.
	 */
	public final synchronized Sample getLastSampleSeen() {
		return mSamples.isEmpty() ? null : mSamples.get(mSamples.size() - 1);
	}

	/**
	 * The samples whose offsets lie from startTimestamp to endTimestamp, both included.
	 */
	public final synchronized List<Sample> getSamplesForWindow(int startTimestamp, int endTimestamp) {
		ArrayList<Sample> window = new ArrayList<Sample>();
		getSamplesForWindow(mSamples, window, startTimestamp, endTimestamp);
		return window;
	}

	protected static <T extends Sample> void getSamplesForWindow(List<T> samples, List<T> window, int startTimestamp, int endTimestamp) {
		for (T sample : samples) {
			if (sample.mTimeOffsetMS >= startTimestamp && sample.mTimeOffsetMS <= endTimestamp)
				window.add(sample);
		}
	}

	public static class Sample {
		public final int mTimeOffsetMS;
		public final Force mForce;
		public final Accel mAccel;

		public Sample(int timeOffsetMS, Force force, Accel accel) {
			mTimeOffsetMS = timeOffsetMS;
			mForce = force;
			mAccel = accel;
		}

		public final Force.RelativeForce getAsRelativeForce(Force baseline, Force max) {
			return mForce.getAsRelativeForce(baseline, max);
		}
	}
}
