/*
 * Scores a strength exercise session rep by rep and stores the results on the session. analyse
 * first runs the effectiveness analyser over every sample, then walks repTargets from index 1 and
 * gives each rep one effectiveness score in order. For each rep it moves through the samples with
 * the shared sampleIndex cursor: skipPreSamples, then handleSqueeze up to the squeeze end, then
 * handleRest up to the rest end. These calls must run in this time order, because each loop
 * resumes where the previous one stopped. Failed relaxes, encoded details, peak strength and the
 * average squeeze score are written to the session afterwards.
 */
package com.pelrarix.pericoach.generic.analysis;

import android.util.Log;

import com.pelrarix.pericoach.DataAccess.Entities.ExerciseSession;
import com.pelrarix.pericoach.generic.EffectivenessAnalyser;
import com.pelrarix.pericoach.generic.EffectivenessAnalyser.Effectiveness;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples.ProcessedSample;
import com.pelrarix.pericoach.generic.RepInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

class StrengthSessionAnalyser extends BaseSessionAnalyser {

    StrengthSessionAnalyser(ExerciseSession session, boolean usePrimarySensor, boolean useLateralSensor,
                            RepInfo[] repTargets, int sensorCount, ArrayList<ProcessedSample> samples) {
        super(session, usePrimarySensor, useLateralSensor, repTargets, sensorCount, samples);
        // Starting at 0 means the reported peak stays 0 unless some squeeze scores above zero.
        bestScore = 0;
    }

    @Override
    public void analyse() {
        Log.d("Analytica", "Performing effectiveness analysis ...");
        ArrayList<Effectiveness> relevantScores = runEffectivenessAnalyser(samples);
        if (!relevantScores.isEmpty())
            relevantScores.remove(0); //the first score is not used for any rep

        //process the session for each rep
        for (int iRep = 1; iRep < repTargets.length; iRep++) {
            // If the analyser returned fewer scores than there are reps, each remaining rep gets a
            // score and rating of 0 instead of failing.
            Effectiveness thisScore = null;
            if (relevantScores.isEmpty()) //no score left for this rep
                thisScore = new Effectiveness(0.0f, 0);
            else
                thisScore = relevantScores.remove(0);

            RepInfo thisRepInfo = repTargets[iRep];
            float targetForce = thisRepInfo.getAverageTargetForcePercent();
            int squeezeStart = thisRepInfo.mStartMS;
            int squeezeEnd = thisRepInfo.mStartMS + thisRepInfo.mLengthMS;
            // A rep starting at 1000 with length 5000 and rest 4000 gives squeezeEnd 6000 and
            // relaxEnd 10000.
            int relaxEnd = thisRepInfo.mStartMS + thisRepInfo.mLengthMS + thisRepInfo.mPostRestMS;

            //process all the samples of this rep
            skipPreSamples(squeezeStart);
            // thisScore is never null here, since both branches above assign it.
            handleSqueeze(iRep, targetForce, squeezeEnd, thisScore.Score, thisScore.Rating);
            handleRest(squeezeEnd, relaxEnd);
        }
        // Samples after the last rep's rest get their detail records too.
        skipPreSamples(Integer.MAX_VALUE);

        session.setFailedRelaxes(failedRelaxes);
        session.setSessionDetails(encodeSessionDetails());
        session.setPeakStrength(bestScore);
        // The sum covers reps 1 to length-1, so it is divided by that same count.
        session.setPerformanceAverage(totalScore / (repTargets.length - 1)); // ignore the reading for pre squeeze
    }

    private void handleSqueeze(int squeezeNum, float targetForce, int squeezeEnd, float effScore, float effRating) {
        float squeezeScoreSum = 0;
        int squeezeScoreCount = 0;

        // Stops at the first sample at or past squeezeEnd and leaves it for handleRest, so samples
        // must be in increasing time order.
        while (sampleIndex < samples.size() && samples.get(sampleIndex).mTimeOffsetMS < squeezeEnd) {
            ProcessedSample thisSample = samples.get(sampleIndex);
            addSessionDetail(detailData, sampleIndex, thisSample, thisSample.getTarget());

            squeezeScoreSum += thisSample.getScore();
            squeezeScoreCount++;
            sampleIndex++;
        }

        // A sum of 7 over 2 samples averages 3.5. An empty squeeze averages 0.
        float squeezeAverage = (squeezeScoreCount == 0) ? 0 : squeezeScoreSum / squeezeScoreCount;
        squeezeAverage *= 100.0f;
        // Scales the squeeze against its target: an average score of 0.4 becomes 40, and against a
        // target of 50 it gives 0.8.
        float squeezeScore = squeezeAverage / targetForce;
        addRepSummary(squeezeNum, squeezeScore, effScore, effRating);
        totalScore += squeezeScore;

        if (squeezeScore > bestScore) {
            bestScore = squeezeScore;
        }
    }

    private void handleRest(int squeezeEnd, int relaxEnd) {
        // only the middle half of the rest period is scored
        long relaxZoneStart = squeezeEnd + Math.round((relaxEnd - squeezeEnd) * 0.25);
        long relaxZoneEnd = squeezeEnd + Math.round((relaxEnd - squeezeEnd) * 0.75);

        float restScoreTotal = 0;
        int restSampleCount = 0;
        while (sampleIndex < samples.size() && samples.get(sampleIndex).mTimeOffsetMS < relaxEnd) {
            ProcessedSample thisSample = samples.get(sampleIndex);
            // Every rest sample gets a detail record, even though only the middle of the rest is
            // scored.
            addSessionDetail(detailData, sampleIndex, thisSample, thisSample.getTarget());
            if (thisSample.mTimeOffsetMS > relaxZoneStart && thisSample.mTimeOffsetMS < relaxZoneEnd) {
                restScoreTotal += thisSample.getScore();
                restSampleCount++;
            }
            sampleIndex++;
        }

        calcRelaxFailure(restScoreTotal, restSampleCount);
    }

    private ArrayList<Effectiveness> runEffectivenessAnalyser(ArrayList<ProcessedSample> samples) {
        // The analyser is told whether the session was done standing. All samples are fed to it in
        // list order before any rep is processed.
        EffectivenessAnalyser effectivenessAnalyser = new EffectivenessAnalyser(session.getOrientation() == ExerciseSession.ORIENTATION_STANDING);
        for (int iSample = 0; iSample < samples.size(); iSample++) {
            effectivenessAnalyser.processSample(samples.get(iSample));
        }

        return effectivenessAnalyser.getScores();
    }

    private void dumpSamples() {

        try {
            Log.d("Analytica", "Dumping samples ...");
            // Writes to a fixed path, replacing any earlier dump.
            BufferedWriter out = new BufferedWriter(new FileWriter("/sdcard/samples.txt"));
            for (int iSample = 0; iSample < samples.size(); iSample++) {
                ProcessedSample sample = samples.get(iSample);
                out.write(String.format("%d,%f,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%f\n", sample.mTimeOffsetMS, sample.getTarget(), sample.mForce.getLiteralSensor0(), sample.mForce.getLiteralSensor1(), sample.mForce.getLiteralSensor2(),
                        sample.mAccel.getAccelX(), sample.mAccel.getAccelY(), sample.mAccel.getAccelZ(),
                        sample.mAccel.getGyroX(), sample.mAccel.getGyroY(), sample.mAccel.getGyroZ(),
                        sample.mAccel.getQuadW(), sample.mAccel.getQuadX(), sample.mAccel.getQuadY(), sample.mAccel.getQuadZ()));
            }

            out.close();
        }
        catch (IOException e) {
            Log.d("Analytica", "Error dumping samples: " + e.getMessage());
        }
    }

    private void dumpScores(ArrayList<Effectiveness> scores) {
        try {
            Log.d("Analytica", "Dumping results ...");
            BufferedWriter out = new BufferedWriter(new FileWriter("/sdcard/results.txt"));
            for (int iScore = 0; iScore < scores.size(); iScore++) {
                Effectiveness score = scores.get(iScore);
                // Each line holds the session ID, the 1-based score number, the score and the
                // rating.
                out.write(String.format("%s,%d,%f,%d\n", session.getExerciseSessionID(), iScore + 1, score.Score, score.Rating));
            }

            out.close();
        }
        catch (IOException e) {
            Log.d("Analytica", "Error dumping scores: " + e.getMessage());
        }
    }
}
