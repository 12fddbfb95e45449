/*
 * Removes outliers from a list of short values using Chauvenet's criterion. It computes the mean
 * and population standard deviation, then drops each value whose two-tailed normal tail
 * probability times the list size is below 0.5.
 */
package com.pelrarix.pericoach.utils;

import java.util.ArrayList;

import org.apache.commons.math3.distribution.NormalDistribution;

public class EliminateOutliers {

    public ArrayList<Short> eliminateOutliers(ArrayList<Short> values) {
        // A null or empty list is returned unchanged.
        if (values == null || values.size() <= 0) {
            return values;
        }

        ArrayList<Short> eliminatedOutliers = new ArrayList<Short>();
        //average
        double sum = 0.0;
        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
        }

        double mean = sum / values.size();

        //population std dev
        double sumDev = 0.0;
        for (int i = 0; i < values.size(); i++) {
            sumDev += (mean-values.get(i))*(mean-values.get(i));
        }

        double sd = Math.sqrt(sumDev/values.size());

        //calculate the cum probabilities
        NormalDistribution normalDistribution = new NormalDistribution();

        for (int i = 0; i < values.size(); i++) {
            double zScore = Math.abs((values.get(i) - mean) / sd);
            // With 10 values, a z-score of 3 has a two-tailed probability of about 0.0027, and
            // times 10 that gives 0.027, so the value is dropped.
            double probabilityValue = (1 - normalDistribution.cumulativeProbability(zScore)) * 2 * values.size();
            if (probabilityValue < .5) {
                //drop this sample, it is an outlier
            } else {
                eliminatedOutliers.add(values.get(i));
            }
        }

        // If every value was dropped, the original list is returned.
        return (eliminatedOutliers != null && eliminatedOutliers.size() > 0) ? eliminatedOutliers : values;
    }
}
