/*
 * Holds one row of a fluid intake report: a String timestamp and one int per drink category,
 * namely water, coffee, alcohol, soft drink, sports drink, juice and others.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class FluidIntakeReport {
    /**
     * The timestamp is a String here, unlike the long timeStamp of FluidIntake, so this class does
     * no date handling.
     */
    private String timeStamp;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Every category field starts at zero, so a category that was never set reads 0, the same as
     * one set to 0.
     */
    private int water;

    public int getWater() {
        return water;
    }

    public void setWater(int value) {
        water = value;
    }

    private int coffee;

    public int getCoffee() {
        return coffee;
    }

    public void setCoffee(int value) {
        coffee = value;
    }

    private int alcohol;

    public int getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(int value) {
        alcohol = value;
    }

    private int softDrink;

    public int getSoftDrink() {
        return softDrink;
    }

    public void setSoftDrink(int value) {
        softDrink = value;
    }

    private int sportsDrink;

    public int getSportsDrink() {
        return sportsDrink;
    }

    public void setSportsDrink(int value) {
        sportsDrink = value;
    }

    private int juice;

    public int getJuice() {
        return juice;
    }

    public void setJuice(int value) {
        juice = value;
    }

    private int others;

    public int getOthers() {
        return others;
    }

    public void setOthers(int value) {
        others = value;
    }
}
