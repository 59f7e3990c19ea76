/*
 * Runs the download screen: a toolbar with up navigation, a two-tab pager holding the progress and
 * history fragments, and a dialog for adding a download by URL. onCreate builds the pager through
 * setupViewPager before linking the tab strip to it, so the tabs take their labels from the
 * adapter's titles. The add-download handler checks the typed address and passes an accepted URL
 * to DownloadServiceLauncher along with the launcher's download directory.
 */
package com.fendanix.videodownloader.download.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tab_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter has to be set before setupWithViewPager, because the tab layout makes one
        // tab per adapter page and uses getPageTitle as its text.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Called when the add download button is clicked: asks for a URL and starts downloading it.
     *
     * @param view the clicked view
     */
    public void addDownloadButtonClick(View view) {
        // create an alert dialog
        AlertDialog.Builder choicesDialog = new AlertDialog.Builder(DownloadActivity.this);
        choicesDialog.setTitle(getString(R.string.add_download));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.add_external_download_layout, null);
        final EditText editText = (EditText) alertLayout.findViewById(R.id.editTextViewAddExternalDownload);
        final TextView errorText = (TextView) alertLayout.findViewById(R.id.textViewAddExternalDownload);
        choicesDialog.setView(alertLayout);
        // The positive button gets a null listener here and its real handler is attached after
        // show(). A DialogInterface listener would dismiss the dialog on every click, even when
        // the URL is rejected, while a View listener set on the button keeps the dialog open so
        // the error text can be shown.
        choicesDialog.setPositiveButton(getString(R.string.add), null);
        choicesDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // getButton only returns the button once the dialog has been shown, so show() must run
        // before the click listener is replaced.
        final AlertDialog addExternalDownloadDialog = choicesDialog.show();
        Button theButton = addExternalDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable url = editText.getText();
                String urlAddress = null;

                if (url != null){
                    urlAddress = url.toString();
                }

                // Empty or malformed input is rejected first. For example, "example.com/a.mp4" has
                // no scheme, so isValidUrl fails and the hidden error text is made visible.
                if (urlAddress == null || !URLUtil.isValidUrl(urlAddress)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.url_not_valid));
                } else if (urlAddress.contains("youtube") || urlAddress.contains("google") || urlAddress.contains("googlevideo")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.url_not_supported));
                } else{
                    Uri uri = Uri.parse(urlAddress);
                    if (uri != null) {
                        // The dialog closes only after the URL has been handed to the launcher;
                        // every error branch leaves it open so the text can be edited.
                        DownloadServiceLauncher.startDownload(DownloadActivity.this, urlAddress, DownloadServiceLauncher.getDownloadDirectory(DownloadActivity.this));
                        addExternalDownloadDialog.cancel();
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.url_not_valid));
                    }
                }
            }
        });
    }

    /**
     * Pages follow insertion order: Progress is page 0 and History is page 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DownloadProgressFragment(), "Progress");
        adapter.addFragment(new DownloadHistoryFragment(), "History");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists indexed by page position. addFragment appends to both, so a
     * fragment and its title always share an index. FragmentPagerAdapter keeps the fragments it
     * creates in the fragment manager, so getItem is consulted only for a page that has not been
     * created yet.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
