/*
 * Runs a milestone measurement session on top of SessionActivity. prepareProgram loads the program
 * and wraps its level, then builds a MilestoneMeasurementHelper that maps each segment sequence to
 * a phase. changeSegmentType runs per segment: it stores that phase, updates the title and
 * subtitle (fading between texts), switches the graph mode and sets the cue label. redrawGraph
 * reads the stored phase, so a score appears only after changeSegmentType has entered the
 * max-force phase. During that phase it adds each newest sample to a running list and shows the
 * helper's score; otherwise it clears the high score.
 */
package com.pelrarix.pericoach.android;

import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgram;
import com.pelrarix.pericoach.DataAccess.Entities.ExerciseProgramLevel;
import com.pelrarix.pericoach.DataAccess.Entities.MilestoneExerciseProgramLevel;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.generic.ProcessedSessionSamples;
import com.pelrarix.pericoach.generic.RepEffectiveness;
import com.pelrarix.pericoach.generic.SessionTarget;
import com.pelrarix.pericoach.utils.MilestoneMeasurementHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MilestoneSessionActivity extends SessionActivity {

    public static final int MM_MF_FACTORIAL = 100;
    private TextView mMilestoneSubtitle;
    private MilestoneMeasurementHelper mmHelper;

    /**
     * Stays PHASE_NONE until the first changeSegmentType call, so redrawGraph clears the high
     * score until then.
     */
    private int currentPhase = MilestoneMeasurementHelper.PHASE_NONE;

    /**
     * Grows by one entry per redraw during the max-force phase and is never emptied here, so each
     * score covers every max-force sample seen since the activity was created.
     */
    private ArrayList<ProcessedSessionSamples.ProcessedSample> maxForceSamples = new ArrayList<>();

    /**
     * The same MilestoneExerciseProgramLevel instance goes to both the helper and the base class,
     * and mmHelper is assigned before super.prepareProgram runs.
     */
    @Override
    protected void prepareProgram() {
        DBHelper dbHelper = new DBHelper(this);
        ExerciseProgram req = dbHelper.GetExerciseProgram("11111111-1111-1111-1111-111111111111");
        ExerciseProgramLevel baseLevel = dbHelper.GetExerciseProgramLevel(MilestoneMeasurementHelper.MILESTONE_EXERCISE_PROGRAM_LEVEL_ID);

        MilestoneExerciseProgramLevel mmLevel = new MilestoneExerciseProgramLevel(baseLevel);

        this.mmHelper = new MilestoneMeasurementHelper(req, mmLevel);

        super.prepareProgram(req, mmLevel);
    }

    /**
     * The base call comes first because it sets up the views that findViewById and the inherited
     * mCalibrating label depend on; createFromAsset throws if either font asset is absent.
     */
    @Override
    protected void createActivity() {
        super.createActivity();

        mMilestoneSubtitle = findViewById(R.id.milestoneSubtitle);

        LinearLayout layout = findViewById(R.id.milestoneLayout);
        layout.setVisibility(View.VISIBLE);

        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Linotype - VAGRoundedLTPro-Light.otf");
        Typeface celloffont = Typeface.createFromAsset(this.getAssets(), "fonts/Linotype - VAGRoundedLTPro-Bold.otf");

        mMilestoneSubtitle.setTypeface(font);
        mCalibrating.setTypeface(celloffont);
    }

    @Override
    protected void redrawGraph(ProcessedSessionSamples samples, List<RepEffectiveness> repEffectiveness, int sequence) {

        // If we're in the max force phase of the program - calculate and show a high score
        if (currentPhase == MilestoneMeasurementHelper.PHASE_MAX_FORCE) {
            ArrayList<ProcessedSessionSamples.ProcessedSample> processedSamples = samples.getProcessedSamples();
            // Takes only the newest sample, so the processed list must hold at least one entry
            // during this phase.
            ProcessedSessionSamples.ProcessedSample newSample = processedSamples.get(processedSamples.size() - 1);

            maxForceSamples.add(newSample);

            float scores[] = mmHelper.getMaxForceScore(maxForceSamples, true);

            // The second score is scaled by 100 and shown with one decimal in US format, so 0.456
            // becomes "45.6"; the first score is passed to setHighScore unchanged.
            String textForScore = String.format(Locale.US, "%.1f", scores[1] * 100);

            mGraph.setHighScore(scores[0], textForScore, sequence);
        } else {
            mGraph.clearHighScore();
        }

        // The high score is set or cleared before the base class redraws the graph.
        super.redrawGraph(samples, repEffectiveness, sequence);
    }

    @Override
    protected void changeSegmentType(int sequence, SessionTarget.SegmentType segmentType, boolean speaking) {

        this.currentPhase = mmHelper.getPhaseAt(sequence);

        switch (currentPhase) {
            case MilestoneMeasurementHelper.PHASE_CALIBRATION:
                // The calibration texts are set directly, without the fade used by the other
                // phases.
                mCalibrating.setText(R.string.mm_title_calibrating);
                mMilestoneSubtitle.setText(R.string.mm_subtitle_calibrating);
                break;
            case MilestoneMeasurementHelper.PHASE_MAX_FORCE:
                switchTextWithFade(getString(R.string.mm_title_max_force), mCalibrating);
                switchTextWithFade(getString(R.string.mm_subtitle_max_force), mMilestoneSubtitle);
                break;
            case MilestoneMeasurementHelper.PHASE_ENDURANCE:
                switchTextWithFade(getString(R.string.mm_title_endurance), mCalibrating);
                switchTextWithFade(getString(R.string.mm_subtitle_endurance), mMilestoneSubtitle);
                // Only the endurance and speed phases change the graph mode; calibration and max
                // force keep the mode that is already set.
                mGraph.setMode(ExerciseProgram.MODE_REGULAR);
                break;
            case MilestoneMeasurementHelper.PHASE_SPEED:
                switchTextWithFade(getString(R.string.mm_title_reaction), mCalibrating);
                switchTextWithFade(getString(R.string.mm_subtitle_reaction), mMilestoneSubtitle);
                mGraph.setMode(ExerciseProgram.MODE_QUICK_FLEX);
                break;
            default:
                // Unknown phases blank only the title and leave the subtitle as it was.
                mCalibrating.setText("");
                break;
        }

        switch (segmentType) {
            case HOLD: // Hold
                mInformationLabel.setText(R.string.cue_hold);
                break;
            case CLENCH: // Clench
                mInformationLabel.setText(R.string.cue_clench);
                // Clench always plays a sound, while release plays one only when the speaking flag
                // is set.
                playSound(true);
                break;
            case RELEASE: // Release
                mInformationLabel.setText(R.string.cue_release);
                if (speaking) {
                    playSound(false);
                }
                break;
            default: // Relax
                mInformationLabel.setText(R.string.cue_relax);
                break;
        }
    }

    /**
     * Changes the label's text with a fade. The equality check skips labels that already show the
     * text, so repeated segments in one phase do not restart the animation.
     */
    private void switchTextWithFade(final String newText, final TextView txtToChange) {

        // Nothing to do if the new text is already showing
        if (txtToChange.getText().equals(newText))
            return;

        // Cancels any fade still running on this label before a new one starts.
        txtToChange.clearAnimation();

        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(200);

        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The text changes only once the 200 ms fade-out has finished. The fade-in then waits
            // 500 ms and lasts 300 ms, so a full switch takes about one second.
            @Override
            public void onAnimationEnd(Animation animation) {

                Animation in = new AlphaAnimation(0.0f, 1.0f);
                in.setDuration(300);
                in.setStartOffset(500);

                txtToChange.setText(newText);

                txtToChange.startAnimation(in);

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        txtToChange.startAnimation(out);
    }
}
