/*
 * Averages the effectiveness rating over a list of session summaries and returns 0 when the list
 * is empty.
 */
package com.pelrarix.pericoach.utils;

import com.pelrarix.pericoach.DataAccess.Entities.SessionSummary;

import java.util.List;

public class TechniqueHelper {

	public static Integer TECHNIQUE_AVERAGE_SESSION_COUNT = 3;

    public static double averageTechniqueRating(List<SessionSummary> summaries) {
        double technique = 0;

        // The list must not be null, because size() is called on it.
        int count = summaries.size();

        if(count > 0) {
            for (SessionSummary summary : summaries) {
                technique += summary.getEffRating();
            }

            technique /= count;
        }

        return technique;
    }
}
