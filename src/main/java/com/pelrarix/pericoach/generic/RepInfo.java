package com.pelrarix.pericoach.generic;

/**
 * Timing and target force of a single rep.
 *
 */
public class RepInfo {
	
	public int mStartMS;
	public int mLengthMS;
	public byte mForce;
	public int mPostRestMS;
	public int mHoldLengthMS;
	
	/**
	 * Force 80 with a 2000 ms hold in a 4000 ms rep: 80 * (2000 + 1000) / 4000 = 60.
	 */
	public float getAverageTargetForcePercent() {
	    // Target force over the hold plus half of it over the rest of the rep,
	    // averaged over the rep length
	    return (mForce  * (mHoldLengthMS + (mLengthMS - mHoldLengthMS) * 0.5f))
	            / mLengthMS;
	}
	
}
