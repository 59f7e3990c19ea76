/*
 * Records a new unlock pattern in two steps, drawing it and then drawing it again to confirm, and
 * returns it to the caller. PatternLockView callbacks in patternListener store the drawn pattern
 * as a string: firstPattern while step is 1, confirmPattern while step is 2. onContinue moves step
 * from 1 to 2, and on the second press it finishes with PATTERN_RESULT_CODE and the confirmed
 * pattern under EXTRA_PATTERN. onCancel either finishes with RESULT_CANCELED or clears the drawing
 * and restarts, depending on the cancel button's current label. The listener, resetButtons and
 * resetToStart all read step to decide which labels and messages to show.
 */
package com.fendanix.videodownloader.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.fendanix.videodownloader.R;

import java.util.List;

public class PatternActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the confirmed pattern string is returned; SettingsActivity
     * reads it with the same constant.
     */
    public static String EXTRA_PATTERN  = "pattern";
    /**
     * Result code for a confirmed pattern; the settings security fragment stores a pattern only
     * when it receives this code.
     */
    public static int PATTERN_RESULT_CODE = 200;

    PatternLockView patternLockView = null;
    String firstPattern = null;
    String confirmPattern = null;
    Button continueButton = null;
    Button cancelButton = null;
    TextView messageView = null;

    /**
     * 1 while the first drawing is recorded and 2 while it is being confirmed; only onContinue
     * changes it, and only from 1 to 2.
     */
    int step = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_pattern);

        patternLockView = (PatternLockView) findViewById(R.id.pattern_lock_view);
        patternLockView.addPatternLockListener(patternListener);

        continueButton = (Button) findViewById(R.id.continuePatternButton);
        cancelButton = (Button) findViewById(R.id.cancelPatternButton);
        // The listener callbacks use these views, so they must be assigned before the user can
        // draw.
        messageView = (TextView) findViewById(R.id.patternMessage);
    }

    /**
     * The callbacks depend on step. onComplete with fewer than 4 cells is rejected in either step.
     */
    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            messageView.setText(getString(R.string.pref_security_pattern_recording_message));
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // A pattern with fewer than 4 dots, such as 3, shows the error message and is cleared
            // in either step, so neither stored pattern changes.
            if (pattern.size() < 4) {
                messageView.setText(getString(R.string.pref_security_pattern_recording_error_message));
                patternLockView.clearPattern();
            } else if (step == 1){
                // The pattern is kept as the library's string form, so confirmation later is a
                // plain string comparison.
                firstPattern = PatternLockUtils.patternToString(patternLockView, pattern);

                setContinueEnabled(true);
                // The cancel button now shows the clear label, which makes onCancel clear the
                // drawing instead of closing the activity.
                cancelButton.setText(getString(R.string.pref_security_pattern_clear));

                messageView.setText(getString(R.string.PREF_SECURITY_PATTERN_RECORDED_MESSAGE));
            } else {
                confirmPattern = PatternLockUtils.patternToString(patternLockView, pattern);
                if (firstPattern.equals(confirmPattern)) {
                    messageView.setText(getString(R.string.pref_security_pattern_new));
                    // Disabling the view keeps the matched pattern on screen and stops it from
                    // being redrawn before Continue returns confirmPattern.
                    patternLockView.setEnabled(false);
                    setContinueEnabled(true);
                } else {
                    messageView.setText(getString(R.string.pref_security_pattern_wrong));
                    patternLockView.clearPattern();
                    // This calls the listener's own onCleared(). In step 2 it leaves the "wrong"
                    // message shown, because onCleared() replaces the message only in step 1.
                    onCleared();
                }
            }
        }

        @Override
        public void onCleared() {
            resetButtons();
            if (step == 1) {
               messageView.setText(getString(R.string.pref_security_pattern_draw));
            }
        }
    };

    /**
     * Repeats onCleared's work so onCancel can restore the buttons and step-1 prompt after it
     * clears the view itself.
     */
    public void resetToStart() {
        resetButtons();
        if (step == 1) {
            messageView.setText(getString(R.string.pref_security_pattern_draw));
        }
    }

    /**
     * Enabled shows the primary colour with white text; disabled shows dark gray with black text.
     */
    private void setContinueEnabled(boolean enable) {
        if (enable) {
            continueButton.setEnabled(true);
            continueButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            continueButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            continueButton.setEnabled(false);
            continueButton.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
            continueButton.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    private void resetButtons() {
        setContinueEnabled(false);
        cancelButton.setText(getString(R.string.pref_security_pattern_cancel));

        // In step 2 the continue button carries the confirm label, so its second press reads as
        // confirming the pattern.
        if (step == 2) {
            continueButton.setText(getString(R.string.pref_security_pattern_confirm));
        }

    }

    public void onCancel(View v) {
        Button cancelButton = (Button) v;

        // The action depends on the label. It is the cancel text until step 1 records a pattern
        // and switches it to the clear text, and resetButtons sets it back. The local variable
        // shadows the field of the same name.
        if (cancelButton.getText().toString().equals(getString(R.string.pref_security_pattern_cancel))) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            patternLockView.clearPattern();
            resetToStart();
        }

    }

    public void onContinue(View v) {
        if (step == 1) {
            // The step is set to 2 before resetButtons runs, so the continue button gets its
            // confirm label.
            step = 2;

            patternLockView.clearPattern();

            messageView.setText(getString(R.string.pref_security_pattern_draw_again));

            resetButtons();
        } else {
            Intent resultIntent = new Intent();
            // confirmPattern is returned. It equals firstPattern because Continue is only
            // re-enabled in step 2 after the two strings match.
            resultIntent.putExtra(EXTRA_PATTERN, confirmPattern);
            setResult(PATTERN_RESULT_CODE, resultIntent);
            finish();
        }

    }

}
