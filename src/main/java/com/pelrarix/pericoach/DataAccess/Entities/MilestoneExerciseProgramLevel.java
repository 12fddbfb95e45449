/*
 * Wraps an existing ExerciseProgramLevel for milestone use. It copies the level's fields into a
 * new instance through the parent's setters, then overrides two ramp times. The ramp-up time at
 * MAX_FORCE_DATA_POINT_INDEX (1) returns 0, and every other index uses the parent's timing.
 */
package com.pelrarix.pericoach.DataAccess.Entities;

public class MilestoneExerciseProgramLevel extends ExerciseProgramLevel {

    private static final int MAX_FORCE_DATA_POINT_INDEX = 1;

    public MilestoneExerciseProgramLevel(ExerciseProgramLevel level) {
        this.setExerciseProgramLevelID(level.getExerciseProgramLevelID());
        this.setExerciseProgramID(level.getExerciseProgramID());
        this.setName(level.getName());
        this.setRank(level.getRank());
        this.setTimingData(level.getTimingData());
        this.setRandom(level.getRandom());
        this.setTotalScore(level.getTotalScore());
        this.setExerciseCount(level.getExerciseCount());
        this.setDescription(level.getDescription());
    }

    @Override
    public int getRampUpTime(int index) {
        if (index == MAX_FORCE_DATA_POINT_INDEX) {
            return 0;
        } else {
            return super.getRampUpTime(index);
        }
    }

    @Override
    public int getRampDownTime(int index) {
        // Index 2 is the point after the max-force index. Its ramp-down is 0, so index 1 has no
        // ramp-up and index 2 has no ramp-down. For example, getRampDownTime(1) still goes to the
        // parent.
        if (index == MAX_FORCE_DATA_POINT_INDEX + 1) {
            return 0;
        } else {
            return super.getRampDownTime(index);
        }
    }
}
