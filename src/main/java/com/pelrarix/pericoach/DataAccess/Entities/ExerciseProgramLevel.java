/*
 * Describes one level of an exercise program and turns its comma-separated timing string into a
 * list of contract and relax DataPoints. getTimingDataPoints parses on its first call and caches
 * the list in dataPoints, so the flags given on later calls, and any later setTimingData, no
 * longer change the result. The ramp-up and ramp-down times are fixed constants whatever exercise
 * count is passed. The shared Random supplies relax durations for random levels when the parse is
 * asked for them.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("unused")
public class ExerciseProgramLevel {
    /**
     * Millisecond lengths: the prefix and suffix are what getRampUpTime and getRampDownTime
     * return, and the relax bounds set the range of random relax durations.
     */
    private static final int REP_PREFIX_LENGTH_MS = 1000;
    private static final int REP_SUFFIX_LENGTH_MS = 500;
    private static final int RELAX_RANDOM_MIN_MS = 1000;
    private static final int RELAX_RANDOM_MAX_MS = 10000;

    private String exerciseProgramLevelID;
    private String exerciseProgramID;
    private String name;
    private String rank;
    private String timingData;
    private boolean isRandom;
    private String description;
    private int exerciseCount;
    private double totalScore;

    private List<DataPoint> dataPoints;
    /**
     * Used only for random relax durations; it is not seeded, so those durations differ between
     * runs.
     */
    private Random random = new Random();

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public int getExerciseCount() {
        return exerciseCount;
    }

    public void setExerciseCount(int exerciseCount) {
        this.exerciseCount = exerciseCount;
    }

    public String getExerciseProgramLevelID() {
        return exerciseProgramLevelID;
    }

    public void setExerciseProgramLevelID(String exerciseProgramLevelID) {
        this.exerciseProgramLevelID = exerciseProgramLevelID;
    }

    public String getExerciseProgramID() {
        return exerciseProgramID;
    }

    public void setExerciseProgramID(String exerciseProgramID) {
        this.exerciseProgramID = exerciseProgramID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTimingData() {
        return timingData;
    }

    public void setTimingData(String timingData) {
        this.timingData = timingData;
    }

    public List<DataPoint> getTimingDataPoints(boolean ignoreRelaxRandom, boolean ensureLeadIn) {

        // Caching means only the first call's ignoreRelaxRandom and ensureLeadIn take effect.
        if (dataPoints == null) {
            // A null timingData throws NullPointerException here; trailing empty tokens are
            // dropped by split, but an empty token between commas makes substring throw
            // StringIndexOutOfBoundsException.
            String[] codePoints = timingData.split(",");
            dataPoints = new LinkedList<>();

            DataPoint lastPoint = new DataPoint();
            DataPoint penultimatePoint = new DataPoint();

            String currentPoint;
            int index = 0;

            for (String codePoint : codePoints) {
                DataPoint thisPoint = new DataPoint();
                // A token whose first letter is neither c nor r matches no case and is still
                // added, with a null type and timeMs 0.
                currentPoint = codePoint.substring(0, 1);
                switch (currentPoint) {
                    case "c":
                        thisPoint.type = DataPointType.CONTRACT;
                        // With this flag set, contract durations become 0 and "@target" is not
                        // parsed, so target keeps its default of 100.
                        if (ignoreRelaxRandom) {
                            thisPoint.timeMs = 0;
                        } else {
                            int usAt = codePoint.indexOf("@");
                            // A "@" can never be at index 0 because that position holds the c, so
                            // any "@" found splits the duration from the target.
                            if (usAt > 0) {
                                thisPoint.timeMs = Integer.parseInt(codePoint.substring(1, usAt));
                                thisPoint.target = Integer.parseInt(codePoint.substring(usAt + 1));
                            } else {
                                thisPoint.timeMs = Integer.parseInt(codePoint.substring(1));
                            }
                        }
                        break;
                    case "r":
                        thisPoint.type = DataPointType.RELAX;
                        // Random relax times apply only when both this flag and isRandom are true;
                        // otherwise the token's own number is used.
                        if (ignoreRelaxRandom && isRandom) {
                            // nextInt(9000) gives 0 to 8999, so timeMs falls between 1000 and 9999
                            // ms, never reaching the 10000 maximum.
                            thisPoint.timeMs = RELAX_RANDOM_MIN_MS + random.nextInt(RELAX_RANDOM_MAX_MS - RELAX_RANDOM_MIN_MS);
                        } else {
                            thisPoint.timeMs = Integer.parseInt(codePoint.substring(1));
                        }
                        break;
                }
                // Example with lead-in on "c3000,r2000,c5000": when the third token is reached,
                // the first two points are inserted again, giving c3000, r2000, c3000, r2000,
                // c5000. The repeated entries are the same objects, not copies, and with fewer
                // than three tokens nothing is inserted.
                if ((index == 2) && ensureLeadIn) {
                    dataPoints.add(lastPoint);
                    dataPoints.add(penultimatePoint);
                }
                dataPoints.add(thisPoint);
                // Despite its name, lastPoint holds the first parsed point and penultimatePoint
                // the second; this is the order the lead-in re-adds them in.
                if (index == 0) {
                    lastPoint = thisPoint;
                }
                if (index == 1) {
                    penultimatePoint = thisPoint;
                }
                index++;
            }
        }
        return dataPoints;
    }

    public boolean getRandom() {
        return isRandom;
    }

    public void setRandom(boolean random) {
        isRandom = random;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The exercise count argument is ignored; the result is always 500 ms.
     */
    public int getRampDownTime(int exerciseCount) {
        return REP_SUFFIX_LENGTH_MS;
    }

    /**
     * The exercise count argument is ignored; the result is always 1000 ms.
     */
    public int getRampUpTime(int exerciseCount) {
        return REP_PREFIX_LENGTH_MS;
    }

    public enum DataPointType {
        CONTRACT, RELAX
    }

    /**
     * A non-static inner class, so each DataPoint keeps a reference to its level, and code outside
     * the class needs a level instance to create one.
     */
    public class DataPoint {
        public DataPointType type;
        public int timeMs;
        public int target = 100;
    }
}
