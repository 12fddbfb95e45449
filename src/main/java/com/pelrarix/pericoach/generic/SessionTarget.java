/*
 * Turns an exercise level's timing points into an ordered timeline of force segments and answers
 * time-based queries about it. The constructor pairs each contract point with a ramp-up CLENCH and
 * a HOLD at its target, and each other point with a ramp-down RELEASE from the latest contract
 * target followed by a REST. The first point gets no ramp, so n points fill exactly 2n-1 slots.
 * Each query walks mSegments from time zero, summing lengths to find where a time falls; times
 * past the end read as rest or zero force.
 */
package com.pelrarix.pericoach.generic;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;

import java.util.LinkedList;
import java.util.List;

public class SessionTarget {
	public enum SegmentType {
		REST, CLENCH, HOLD, RELEASE
	}
	
	public class TargetSegment {
		public SegmentType mType;
		public int mLengthMS;
		public int mTarget;
		
		public TargetSegment(SegmentType type, int lengthMS, int target) {
			mType = type;
			mLengthMS = lengthMS;
			mTarget = target;
		}
	}
	
	public class TargetSegmentInfo {
		public byte mStartForce;
		public byte mEndForce; 
		public int mStartMS;
		public int mLengthMS;
	}
	
	private final TargetSegment[] mSegments;
	private final int mTotalLengthMS;
	
	public SessionTarget(ExerciseProgram program, ExerciseProgramLevel level) {
		List<ExerciseProgramLevel.DataPoint> points = level.getTimingDataPoints(
				program.getMode() == ExerciseProgram.MODE_QUICK_FLEX, program.getMode() != ExerciseProgram.MODE_MILESTONE);
		mSegments = new TargetSegment[points.size() * 2 - 1];
		
		int totalLength = 0;
		int i = 0;
		// Carries the latest contract target forward so a later RELEASE ramps down from it; before
		// any contract it stays 0.
		int target = 0;
		for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
			ExerciseProgramLevel.DataPoint point = points.get(pointIndex);
			
			SegmentType type = SegmentType.REST;
			int segmentLength = 0;
			int segmentTarget = 0;
			
			SegmentType targetSegmentType = SegmentType.REST;
			int targetSegmentLength = 0;
			int targetSegmentTarget = 0;

			switch (point.type) {
			case CONTRACT:
				type = SegmentType.CLENCH;
				targetSegmentType = SegmentType.HOLD;
				segmentLength = level.getRampUpTime(pointIndex);
				targetSegmentLength = point.timeMs;
				segmentTarget = point.target;
				targetSegmentTarget = point.target;
				target = point.target;
				break;
			default:
				type = SegmentType.RELEASE;
				targetSegmentType = SegmentType.REST;
				segmentLength = level.getRampDownTime(pointIndex);
				targetSegmentLength = point.timeMs;
				segmentTarget = target;
				targetSegmentTarget = 0;
				break;
			}
			
			// The first point gets no ramp segment, which is what keeps i within the 2n-1 slots
			// allocated above.
			if (i != 0) {
				mSegments[i++] = new TargetSegment(type, segmentLength, segmentTarget);
				totalLength += segmentLength;
			}
			mSegments[i++] = new TargetSegment(targetSegmentType, targetSegmentLength, targetSegmentTarget);
			totalLength += targetSegmentLength;
		}
		mTotalLengthMS = totalLength;
	}
	
	public final int getTotalLengthMS() {
		return mTotalLengthMS;
	}
	
	/**
	 * Returns the type of the first segment whose cumulative end exceeds timeMS, so a time exactly
	 * on a boundary belongs to the following segment.
	 */
	public SegmentType getCurrentSegmentType(int timeMS) {
		int totalTargetTime = 0;
		for (int i = 0; i < mSegments.length; i++) {
			totalTargetTime += mSegments[i].mLengthMS;
			if (timeMS < totalTargetTime) {
				return mSegments[i].mType;
			}
		}
		return SegmentType.REST;
	}
	
	public float getTargetForceAtTime(int timeMS) {
		int segmentTime = 0;
		for (int i = 0; i < mSegments.length; i++) {
			int nextSegmentTime = segmentTime + mSegments[i].mLengthMS;
			if (timeMS < nextSegmentTime) {
				switch (mSegments[i].mType) {
				case REST:
					return 0;
				case CLENCH:
					// Linear ramp up from 0: with a length of 1000 and a target of 80, a time 250
					// ms into the segment gives 0.25 * 80 = 20.
					return ((float)(timeMS - segmentTime) / mSegments[i].mLengthMS) * mSegments[i].mTarget;
				case HOLD:
					return mSegments[i].mTarget;
				case RELEASE:
					// Mirror of the clench ramp: with the same numbers, 250 ms into a release
					// gives 80 - 20 = 60.
					return mSegments[i].mTarget
							- ((float)(timeMS - segmentTime) / mSegments[i].mLengthMS) * mSegments[i].mTarget;
				}
			}
			segmentTime = nextSegmentTime;
		}
		// Past the end of the session.
		return 0;
	}
	
	/**
	 * Collects each segment that overlaps fromMS..toMS, with its start time and its start and end
	 * force. A segment ending exactly at fromMS is left out, but one starting exactly at toMS is
	 * kept. Returns null rather than an empty array when nothing overlaps.
	 */
	public final TargetSegmentInfo[] getTargetSegmentInfo(int fromMS, int toMS) {
		LinkedList<TargetSegmentInfo> targetSegments = new LinkedList<TargetSegmentInfo>();
		int segmentStart = 0;
		for (int i = 0; i < mSegments.length; i++) {
			int segmentEnd = segmentStart + mSegments[i].mLengthMS;
			if (segmentEnd <= fromMS) {
				// Does not appear in the graphable area.
				segmentStart = segmentEnd;
				continue;
			}
			
			if (segmentStart > toMS) {
				// We're done.
				break;
			}
			
			// Create a record for this range.
			TargetSegmentInfo segInfo = new TargetSegmentInfo();
			segInfo.mStartMS = segmentStart;
			segInfo.mLengthMS = mSegments[i].mLengthMS;
			
			switch (mSegments[i].mType) {
			case CLENCH:
				segInfo.mStartForce = 0;
				segInfo.mEndForce = (byte) mSegments[i].mTarget;
				break;
			case RELEASE:
				segInfo.mStartForce = (byte) mSegments[i].mTarget;
				segInfo.mEndForce = 0;
				break;
			case HOLD:
				segInfo.mStartForce = (byte) mSegments[i].mTarget;
				segInfo.mEndForce = (byte) mSegments[i].mTarget;
				break;
			case REST:
				segInfo.mStartForce = 0;
				segInfo.mEndForce = 0;
				break;
			}
			targetSegments.add(segInfo);
			segmentStart = segmentEnd;
		}
		int segmentCount = targetSegments.size();
		if (segmentCount == 0) {
			return null;
		} else {
			return targetSegments.toArray(new TargetSegmentInfo[segmentCount]);
		}
	}
	
	/**
	 * Groups segments into reps. A CLENCH opens a new RepInfo at the running time, a HOLD adds its
	 * length and force, and a RELEASE adds its length and stores the rep. A following REST sets
	 * mPostRestMS on that already-stored rep, since it is the same object. A REST before the first
	 * CLENCH lands on the initial placeholder, which is never returned. Returns null when no
	 * RELEASE occurred.
	 */
	public final RepInfo[] getTargetReps() {
		LinkedList<RepInfo> reps = new LinkedList<RepInfo>();
		RepInfo currRep = new RepInfo();
		int cumulativeTimeMS = 0;
		for (TargetSegment seg : mSegments) {
			RepInfo old = currRep;
			switch (seg.mType) {
			case REST:
				old.mPostRestMS = seg.mLengthMS;
				break;
			
			case CLENCH:
				currRep = new RepInfo();
				currRep.mStartMS = cumulativeTimeMS;
				currRep.mLengthMS += seg.mLengthMS;
				break;
				
			case HOLD:
				old.mHoldLengthMS = seg.mLengthMS;
				old.mLengthMS += seg.mLengthMS;
				old.mForce = (byte) seg.mTarget;
				break;
				
			case RELEASE:
				old.mLengthMS += seg.mLengthMS;
				reps.add(old);
				break;	
			}
			cumulativeTimeMS += seg.mLengthMS;
		}
		if (reps.isEmpty()) {
			return null;
		} else {
			return reps.toArray(new RepInfo[reps.size()]);
		}
	}
}
