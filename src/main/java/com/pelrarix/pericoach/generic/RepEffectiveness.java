/*
 * Holds one rep's elapsed time with its effectiveness score and rating, and stays pending until
 * either setter runs. Once set, the rating's sign classifies the rep as good, bad or unknown.
 */
package com.pelrarix.pericoach.generic;

public class RepEffectiveness {

	public RepEffectiveness( int timestampMS ) {
		elapsedMS = timestampMS;
	}
	
	private boolean isPending = true;
	private float effScore;
	private float effRating;
	private int elapsedMS;
	
	public boolean isPending() {
		return isPending;
	}
	
	public boolean isGood() {
		// All three checks return false while pending, so a rating of 0 reads as unknown only
		// after a setter runs.
		return !isPending && effRating > 0.0f;
	}
	
	public boolean isBad() {
		return !isPending && effRating < 0.0f;
	}
	
	public boolean isUnknown() {
		return !isPending && effRating == 0.0f;
	}
	
	public int getElapsedMS() {
		return elapsedMS;
	}
	
	public float getEffScore() {
		return effScore;
	}
	
	public void setEffScore(float score) {
		isPending = false;
		effScore = score;
	}
	
	public float getEffRating() {
		return effRating;
	}
	
	public void setEffRating( float rating ) {
		isPending = false;
		effRating = rating;
	}
}
