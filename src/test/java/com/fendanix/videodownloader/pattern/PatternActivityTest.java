/*
 * Drives the pattern-recording screen by feeding touch events to its PatternLockView. After each
 * step it checks the message, whether continue is enabled and the second button's label. The first
 * test reaches the screen from the Security settings page, draws the same pattern twice and passes
 * the result back to settings. The second test starts the screen on its own and walks through its
 * refusals and both meanings of the second button.
 */
package com.fendanix.videodownloader.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PatternActivityTest {

    // Security → pattern: drawn, confirmed, returned with result 200 and stored with the "Pattern Recoded" summary
    @Test
    public void patternDrawnTwiceIsReturnedAndStored() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.SecurityPreferenceFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Idling lets the fragment named by EXTRA_SHOW_FRAGMENT be committed before the fragment
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment security = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListView list = security.getView().findViewById(android.R.id.list);
        // Row 0 is expected to be the pattern preference; its click asks for PatternActivity with
        // a result, which the shadow records instead of launching.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PatternActivity.class.getName(), request.intent.getComponent().getClassName());

        PatternActivity pattern = Robolectric.buildActivity(PatternActivity.class, request.intent).setup().get();
        // Top row left to right, then the right column's middle dot, which encodes as "0125".
        draw(pattern, 0, 1, 2, 5);
        assertScreen(pattern, R.string.PREF_SECURITY_PATTERN_RECORDED_MESSAGE, true, R.string.pref_security_pattern_clear);
        // Continue leads to the confirm step, where continue stays disabled until a matching
        // pattern is drawn.
        pattern.continueButton.performClick();
        assertScreen(pattern, R.string.pref_security_pattern_draw_again, false, R.string.pref_security_pattern_cancel);
        assertEquals(pattern.getString(R.string.pref_security_pattern_confirm), pattern.continueButton.getText().toString());
        draw(pattern, 0, 1, 2, 5);
        assertScreen(pattern, R.string.pref_security_pattern_new, true, R.string.pref_security_pattern_cancel);
        pattern.continueButton.performClick();
        assertTrue(pattern.isFinishing());
        assertEquals(PatternActivity.PATTERN_RESULT_CODE, shadowOf(pattern).getResultCode());
        Intent result = shadowOf(pattern).getResultIntent();
        assertEquals("0125", result.getStringExtra(PatternActivity.EXTRA_PATTERN));

        // Hands the result to the settings activity, which should store the string under the
        // pattern key and change its summary.
        shadowOf(settings).receiveResult(request.intent, shadowOf(pattern).getResultCode(), result);
        assertEquals("Pattern Recoded", security.findPreference("security_pattern_patter_pattern").getSummary().toString());
        assertEquals("0125", PreferenceManager.getDefaultSharedPreferences(settings).getString("security_pattern_patter_pattern", null));
    }

    // Fewer than 4 dots and a mismatch are refused with their messages; Clear redraws, Cancel leaves with RESULT_CANCELED
    @Test
    public void shortAndWrongPatternsAreRefusedAndButtonsFollowTheirLabels() {
        PatternActivity pattern = Robolectric.buildActivity(PatternActivity.class).setup().get();
        // Three dots are under the four required. Moving straight from dot 0 to dot 4 adds nothing
        // in between, since the view only selects the dot under each event.
        draw(pattern, 0, 4, 8);
        assertScreen(pattern, R.string.pref_security_pattern_recording_error_message, false, R.string.pref_security_pattern_cancel);
        draw(pattern, 6, 4, 2, 5);
        assertScreen(pattern, R.string.PREF_SECURITY_PATTERN_RECORDED_MESSAGE, true, R.string.pref_security_pattern_clear);
        // With a pattern recorded the second button reads clear: it wipes the pattern and shows
        // the first prompt again instead of finishing.
        pattern.cancelButton.performClick();
        assertFalse(pattern.isFinishing());
        assertScreen(pattern, R.string.pref_security_pattern_draw, false, R.string.pref_security_pattern_cancel);

        draw(pattern, 6, 4, 2, 5);
        pattern.continueButton.performClick();
        draw(pattern, 6, 4, 2);
        assertScreen(pattern, R.string.pref_security_pattern_recording_error_message, false, R.string.pref_security_pattern_cancel);
        // 6421 differs from the first pattern 6425 only in its last dot.
        draw(pattern, 6, 4, 2, 1);
        assertScreen(pattern, R.string.pref_security_pattern_wrong, false, R.string.pref_security_pattern_cancel);
        pattern.cancelButton.performClick();
        assertTrue(pattern.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pattern).getResultCode());
    }

    private static void assertScreen(PatternActivity pattern, int message, boolean continueEnabled, int cancelLabel) {
        assertEquals(pattern.getString(message), ((TextView) pattern.findViewById(R.id.patternMessage)).getText().toString());
        assertEquals(continueEnabled, pattern.continueButton.isEnabled());
        assertEquals(pattern.getString(cancelLabel), pattern.cancelButton.getText().toString());
    }

    // Touches down on the first dot (id row * 3 + column), moves over the others and lifts
    private static void draw(PatternActivity pattern, int... dots) {
        PatternLockView view = pattern.findViewById(R.id.pattern_lock_view);
        // Touch points come from the view's size, so the view must already be laid out.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Each dot is hit at its cell's centre. In a 300-pixel-wide view dot 5 has column 5 %
            // 3 = 2, so x = 2.5 * 100 = 250, and row 5 / 3 = 1, so y is 1.5 cell heights.
            x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
            y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The down event clears any earlier pattern, so each call draws a fresh one.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, dots.length, MotionEvent.ACTION_UP, x, y, 0));
    }
}
