/*
 * Exercises SettingsActivity's three preference headers under Robolectric: moving between the
 * header list and each fragment, the general fragment's summaries and stored values, and the
 * download directory's round trip through the directory chooser. Static helpers open the activity
 * on a named fragment, fetch the shown fragment, click a preference row by key and find the up
 * button by its content description. Each helper idles the main looper, so assertions see
 * committed fragments and posted work. TestSupport.resetSingletons runs before and after every
 * test.
 */
package com.fendanix.videodownloader.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendanix.videodownloader.MainActivity;
import com.fendanix.videodownloader.TestSupport;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences the fragments write to; tests read stored values back from
     * here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Carrying both annotations, reset runs before each test and again after it.
     */
    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetSingletons();
    }

    // The three headers open their fragments in place; up goes back to the list, and from the list back to MainActivity
    @Test
    public void headersOpenTheirFragmentsAndUpGoesBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView headers = activity.getListView();
        String[] titles = {"General", "Security", "Download"};
        String[] keys = {"homepage", "security_pattern_patter_pattern", "download_directory"};
        assertEquals(3, headers.getCount());
        // isValidFragment refuses any fragment it does not name
        assertThrows(IllegalArgumentException.class, () -> open(DialogFragment.class));
        // For each header, the loop checks its title and clicks it, then checks that its fragment
        // replaced the list in the same activity and holds its expected key, then goes up to the
        // list.
        for (int i = 0; i < 3; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItemAtPosition(i);
            assertEquals(titles[i], header.getTitle(activity.getResources()));
            headers.performItemClick(null, i, 0);
            PreferenceFragment fragment = fragment(activity);
            assertEquals(header.fragment, fragment.getClass().getName());
            assertTrue(fragment.getView().isShown() && !headers.isShown());
            assertNotNull(fragment.findPreference(keys[i]));
            // From a fragment, up only returns to the header list; the activity keeps running.
            clickUp(activity);
            assertTrue(headers.isShown());
        }
        assertFalse(activity.isFinishing());
        // SDK 35's PreferenceActivity takes home as back: the list finishes, returning to MainActivity that opened it
        clickUp(activity);
        assertTrue(activity.isFinishing());
        // No intent was started, so leaving relies on finishing alone.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // A chosen search engine and a typed homepage become their summaries and are stored
    @Test
    public void generalSummariesFollowChangedValues() {
        SettingsActivity activity = open(SettingsActivity.GeneralPreferenceFragment.class);
        PreferenceFragment general = fragment(activity);
        // Before any change the summary shows the default engine.
        assertEquals("Google", general.findPreference("search_engines").getSummary().toString());
        click(general, "search_engines");
        // Item 1 is the second entry; the summary shows its label, Bing, while the stored string
        // is its value, "2".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("Bing", general.findPreference("search_engines").getSummary().toString());
        assertEquals("2", prefs.getString("search_engines", null));

        // Opens the homepage's edit dialog; the text is typed into its edit text and OK commits
        // it.
        click(general, "homepage");
        ((EditTextPreference) general.findPreference("homepage")).getEditText().setText("example.org");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("example.org", general.findPreference("homepage").getSummary().toString());
        assertEquals("example.org", prefs.getString("homepage", null));
    }

    // The download directory goes through the directory chooser and is then used for downloads
    @Test
    public void downloadDirectoryIsChosenInTheChooser() {
        SettingsActivity activity = open(SettingsActivity.DownloadPreferenceFragment.class);
        PreferenceFragment download = fragment(activity);
        click(download, "download_directory");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult later matches the chooser's result to this request through its intent.
        assertEquals(100, request.requestCode);
        assertEquals(DirectoryChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        // a blank summary passes no initial directory
        assertEquals(DirectoryChooserConfig.builder().newDirectoryName(app.getPackageName()).build(),
                request.intent.getParcelableExtra(DirectoryChooserActivity.EXTRA_CONFIG));

        // the chooser starts with that intent and confirms the folder it shows
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request.intent).setup().get();
        // The chooser library puts its fragment in its R.id.main container; isAdded shows setup
        // attached it.
        DirectoryChooserFragment chooserFragment = (DirectoryChooserFragment) chooser.getFragmentManager().findFragmentById(net.rdrei.android.dirchooser.R.id.main);
        assertTrue(chooserFragment.isAdded());
        // Confirming without browsing returns the folder the chooser opened on; the test needs
        // only that it exists as a directory.
        chooserFragment.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        assertEquals(DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        String dir = result.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
        assertTrue(new File(dir).isDirectory());

        // Idling runs the work the result posted before the summary and toast are checked.
        shadowOf(activity).receiveResult(request.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, result);
        idle();
        // One chosen path is checked in five places: the summary, the toast, the stored
        // preference, DownloadServiceLauncher and a MainActivity built after the choice.
        assertEquals(dir, download.findPreference("download_directory").getSummary().toString());
        assertEquals(dir, ShadowToast.getTextOfLatestToast());
        assertEquals(dir, prefs.getString("download_directory", null));
        assertEquals(dir, DownloadServiceLauncher.getDownloadDirectory(app));
        assertEquals(dir, Robolectric.buildActivity(MainActivity.class).setup().get().getDownloadDirectory());

        // the next choice starts from the stored directory
        click(download, "download_directory");
        // The configs are compared by value, so this passes only when the initial directory is now
        // the stored path and the folder name is unchanged.
        assertEquals(DirectoryChooserConfig.builder().newDirectoryName(app.getPackageName()).initialDirectory(dir).build(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(DirectoryChooserActivity.EXTRA_CONFIG));
    }

    /**
     * Runs everything queued on the main looper, so fragment commits and posted work take effect
     * before assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SettingsActivity open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * The shown fragment is taken to be the first the manager holds; idling first commits a
     * pending transaction, such as one started by a header click.
     */
    static PreferenceFragment fragment(PreferenceActivity activity) {
        idle();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    // Clicks the preference's row in the fragment's list
    static void click(PreferenceFragment fragment, String key) {
        // Rows are searched by key, so the test does not depend on preference order; a key that is
        // not found clicks nothing.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    // Clicks the action bar's up button, which must be shown
    static void clickUp(PreferenceActivity activity) {
        // Searches the whole window's view tree; if nothing matches, find returns null and the
        // next line throws instead of failing an assertion.
        View up = find(activity.getWindow().getDecorView(), "Navigate up");
        assertTrue(up.isShown());
        up.performClick();
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first view whose content description
     * equals the text, or null when none does.
     */
    private static View find(View view, String description) {
        if (description.equals(view.getContentDescription())) {
            return view;
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups, before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
