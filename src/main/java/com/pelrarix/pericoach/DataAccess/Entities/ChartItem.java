/*
 * Carries one chart entry: an int squeeze value with its float level and the level from the last
 * session, each stored and returned unchanged and all starting at zero.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

@SuppressWarnings("unused")
public class ChartItem {
    private int squeeze;
    private float squeezeLevel;
    private float squeezeLevelLastSession;

    public void setSqueezeLevel(float squeezeLevel) {
        this.squeezeLevel = squeezeLevel;
    }

    public void setSqueeze(int squeeze) {
        this.squeeze = squeeze;
    }

    public void setSqueezeLevelLastSession(float squeezeLevelLastSession) {
        this.squeezeLevelLastSession = squeezeLevelLastSession;
    }

    public int getSqueeze() {
        return squeeze;
    }

    public float getSqueezeLevel() {
        return squeezeLevel;
    }

    public float getSqueezeLevelLastSession() {
        return squeezeLevelLastSession;
    }
}
