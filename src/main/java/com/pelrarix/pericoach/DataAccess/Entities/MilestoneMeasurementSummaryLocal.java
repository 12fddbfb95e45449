/*
 * Holds three milestone scores as floats (max force, endurance and reaction) and gives them value
 * equality. equals compares the three scores with ==, and hashCode combines their bit patterns so
 * that instances equal under equals hash alike.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class MilestoneMeasurementSummaryLocal {

    private float enduranceScore;
    private float maxForceScore;
    private float reactionScore;

    public float getReactionScore() {
        return reactionScore;
    }

    public void setReactionScore(float value) {
        reactionScore = value;
    }

    public float getEnduranceScore() {
        return enduranceScore;
    }

    public void setEnduranceScore(float value) {
        enduranceScore = value;
    }

    public float getMaxForceScore() {
        return maxForceScore;
    }

    public void setMaxForceScore(float value) {
        maxForceScore = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MilestoneMeasurementSummaryLocal)) return false;
        MilestoneMeasurementSummaryLocal c = (MilestoneMeasurementSummaryLocal) o;
        // With ==, 0.0f and -0.0f count as equal. A NaN score makes two distinct instances unequal
        // even if both hold NaN, and only the same reference then compares equal.
        return (maxForceScore == c.maxForceScore) && (enduranceScore ==  c.enduranceScore)
                && (reactionScore == c.reactionScore);
    }

    @Override
    public int hashCode() {
        // Adding 0.0f turns -0.0 into 0.0, which equals treats as the same score.
        int result = Float.floatToIntBits(maxForceScore + 0.0f);
        // 31 * 31 multiplies the max-force term by 961 before endurance is added, and the sum is
        // then multiplied by 31 before reaction is added. Example: all three scores at 0.0f or
        // -0.0f give a hash of 0.
        result = 31 * 31 * result + Float.floatToIntBits(enduranceScore + 0.0f);
        return 31 * result + Float.floatToIntBits(reactionScore + 0.0f);
    }

    @Override
    public String toString() {
        return "MilestoneMeasurementSummaryLocal {" + maxForceScore + ", " + enduranceScore + ", " + reactionScore + "}";
    }
}
