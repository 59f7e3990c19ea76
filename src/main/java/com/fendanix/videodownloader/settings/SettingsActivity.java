/*
 * Builds the app's settings screen from header resources, with three fragments for general,
 * security and download preferences. A shared static listener, summaryUpdater, keeps each bound
 * preference's summary in step with its value, and bindPreferenceSummaryToValue attaches it and
 * runs it once with the stored string. The security fragment launches PatternActivity and saves
 * the returned pattern. The download fragment launches a directory chooser and saves the picked
 * path. Both write the result through the preference's editor and commit it, and update the
 * summary themselves. isValidFragment limits which fragments headers may open, and two panes are
 * used only on xlarge screens.
 */
package com.fendanix.videodownloader.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.pattern.PatternActivity;
import com.fendanix.videodownloader.util.Utils;

import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * One static instance serves all fragments. It returns true, so the new value is always
     * accepted and stored.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // The result is -1 when the value is not in entryValues, which leaves the summary
                // empty. For example, entryValues {"a","b"} and value "b" give index 1 and show
                // entries[1].
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else if (preference.getKey().equals("security_pattern_patter_pattern")) {

                // The stored pattern string is never shown; a non-blank value gives a fixed
                // summary, and a blank one clears it.
                if (!Utils.isBlank(stringValue)) {
                    preference.setSummary("Pattern Recoded");
                } else {
                    preference.setSummary("");
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    private static boolean isXLargeScreen(Context context) {
        // Masks out the screen-size bits and compares them with the XLARGE size class, so large or
        // smaller screens return false.
        return (context.getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Runs the listener once so the summary is right on first display, using "" when nothing
        // is stored. The preference must be non-null, so each key passed in must exist in the
        // loaded XML.
        summaryUpdater.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Up navigation happens only when the superclass does not handle home; either way the
            // event is consumed.
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }

            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // The header list comes from pref_headers; each header names one of the fragments accepted
        // by isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these four fragment class names can be loaded from a header; any other name is
        // rejected.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || SecurityPreferenceFragment.class.getName().equals(fragmentName)
                || DownloadPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // Options menu events are enabled so onOptionsItemSelected receives the home button.
            setHasOptionsMenu(true);

            // These keys must match pref_general, or bindPreferenceSummaryToValue receives null.
            bindPreferenceSummaryToValue(findPreference("homepage"));
            bindPreferenceSummaryToValue(findPreference("search_engines"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // On non-multi-pane screens home opens the settings list again; on xlarge screens
                // it calls NavUtils.navigateUpFromSameTask instead.
                if (!isXLargeScreen(getActivity())) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else {
                    NavUtils.navigateUpFromSameTask(getActivity());
                }

                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SecurityPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_security);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference("security_pattern_patter_pattern"));
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            if (preference.getKey().equals("security_pattern_patter_pattern")) {
                Intent i = new Intent(getActivity(), PatternActivity.class);
                // Request code 200; onActivityResult below acts on the result code rather than
                // this value. Returning super's result keeps the default click handling.
                startActivityForResult(i, 200);
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // A cancelled PatternActivity returns RESULT_CANCELED, so the stored pattern stays as
            // it was.
            if (resultCode == PatternActivity.PATTERN_RESULT_CODE) {
                String pattern = data.getStringExtra(PatternActivity.EXTRA_PATTERN);

                Preference patternPref = findPreference("security_pattern_patter_pattern");

                // A missing extra clears the summary, and the store step below writes "".
                if (pattern != null) {
                    patternPref.setSummary("Pattern Recoded");
                } else {
                    patternPref.setSummary("");
                }

                // The value is written through the editor, which does not call summaryUpdater, so
                // the summary was set by hand above; commit writes synchronously.
                SharedPreferences.Editor patternEditor = patternPref.getEditor();
                patternEditor.putString("security_pattern_patter_pattern", (pattern != null ? pattern : ""));

                patternEditor.commit();
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Same home handling as GeneralPreferenceFragment: reopen the settings list, or
                // navigate up on xlarge screens.
                if (!isXLargeScreen(getActivity())) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else {
                    NavUtils.navigateUpFromSameTask(getActivity());
                }

                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DownloadPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_download);
            setHasOptionsMenu(true);

            // The summary holds the stored directory path, and the click handler below reads it
            // back as the chooser's starting folder.
            bindPreferenceSummaryToValue(findPreference("download_directory"));

        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            if (preference.getKey().equals("download_directory")) {
                Intent i = new Intent(getActivity(), DirectoryChooserActivity.class);
                DirectoryChooserConfig.Builder config = DirectoryChooserConfig.builder();

                // The chooser opens at the current path only when the summary is non-null and not
                // blank; otherwise it uses its own default.
                if (preference.getSummary() != null && !Utils.isBlank(preference.getSummary().toString())){
                    config.initialDirectory(preference.getSummary().toString());
                }
                // The chooser's new-directory name is set to the app's package name.
                i.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config.newDirectoryName(getActivity().getPackageName()).build());

                startActivityForResult(i, 100);
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Only request 100 with RESULT_CODE_DIR_SELECTED is handled; any other result leaves the stored
            // directory as it was.
            if (requestCode == 100 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                // Shows the picked path briefly before saving it.
                Toast.makeText(getActivity(), data.getStringExtra("selected_dir"), Toast.LENGTH_SHORT).show();

                Preference downloadDirectoryPreference = findPreference("download_directory");
                // The summary becomes the new path, so the next chooser opens there.
                downloadDirectoryPreference.setSummary(data.getStringExtra("selected_dir"));

                SharedPreferences.Editor editor = downloadDirectoryPreference.getEditor();
                editor.putString("download_directory", data.getStringExtra("selected_dir"));

                // Saved under the same "download_directory" key that the summary binding reads.
                editor.commit();
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Same home handling as the other two fragments.
                if (!isXLargeScreen(getActivity())) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else {
                    NavUtils.navigateUpFromSameTask(getActivity());
                }

                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
