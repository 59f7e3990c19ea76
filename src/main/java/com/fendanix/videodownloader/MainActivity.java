/*
 * Hosts an in-app browser that watches page traffic for video resources, lists them in a dialog
 * and hands chosen ones to the download manager. The WebView's client and download listener feed
 * each detected URL into the shared DownloadManager singleton through addDetected, which posts
 * VideoFoundRunnable to the UI thread to recolor the counter button and refresh the open list.
 * Tapping the counter button opens a DialogPlus list backed by DetectedVideoAdapter. A row's
 * download view starts a DownloadTask that resolves Dailymotion or Vimeo entries to a concrete
 * link off the main thread before enqueueing a DownloadRequest. Page starts, back navigation and
 * new addresses clear the detected set, so the list tracks the page being shown.
 */
package com.fendanix.videodownloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.videodownloader.parser.VideoParser;
import com.fendanix.videodownloader.download.activity.DownloadActivity;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;
import com.fendanix.videodownloader.download.downloader.request.DownloadRequest;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;
import com.fendanix.videodownloader.download.downloader.core.DownloadUtils;
import com.fendanix.videodownloader.model.DownloadItem;
import com.fendanix.videodownloader.model.DownloadManager;
import com.fendanix.videodownloader.model.DownloadType;
import com.fendanix.videodownloader.settings.SettingsActivity;
import com.fendanix.videodownloader.util.BottomNavigationHelper;
import com.fendanix.videodownloader.util.DetectedVideoAdapter;
import com.fendanix.videodownloader.util.ForegroundServiceStarter;
import com.fendanix.videodownloader.util.SearchEngine;
import com.fendanix.videodownloader.util.Utils;
import com.fendanix.videodownloader.util.VideoExtension;
import com.fendanix.videodownloader.vimeo.VimeoParser;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Read and incremented from the "td" preference once per onCreate; DownloadTask reads it on a
     * background thread, together with packageMatches, to decide whether a download proceeds.
     */
    public static int downloadCount;
    /**
     * True when the value decoded from Utils.encodedValue equals this app's package name; set in
     * initDownloadCount.
     */
    public static boolean packageMatches;

    /**
     * Single runnable reused for every detection; addDetected posts it to the UI thread, so it
     * must exist before any page is loaded.
     */
    private VideoFoundRunnable videoFoundRunnable;
    private WebView webView = null;
    private boolean initialized = false;
    private DetectedVideoAdapter adapter;
    private FrameLayout webViewContainer;
    /**
     * User agent restored by applyUserAgent for non-Facebook URLs; first filled from the WebView's
     * own settings in configureWebView.
     */
    private String defaultUserAgent;
    private FloatingActionButton counterFab;
    private BottomNavigationView bottomNavigation;
    private EditText searchTextView;
    private ProgressBar progressBar;

    /**
     * Builder and dialog for the blocking spinner shown while a DownloadTask resolves links;
     * progressDialog is what dismissProgress closes.
     */
    private AlertDialog.Builder progressBuilder = null;
    private Dialog progressDialog = null;
    private SharedPreferences preferences;

    /**
     * Current detected-videos dialog; null until the counter button is first used, and replaced
     * with a new instance each time showDetectedVideos runs.
     */
    private DialogPlus footerDialog;


    /**
     * Receives downloads the WebView itself cannot render and records them as direct (EMPTY) items
     * when their MIME type maps to a known video extension.
     */
    private static class DownloadStartListener implements DownloadListener {

        /**
         * Weak so that a listener kept by the WebView does not keep a finished activity alive.
         */
        private WeakReference<MainActivity> activityRef;

        DownloadStartListener(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            if (mimeType != null) {
                // The MIME type, such as "video/mp4", is passed to the URL-based lookup; a null
                // result means it is not a recognised video type and the download is ignored.
                VideoExtension videoExtension = VideoExtension.findByUrl(mimeType);
                if (videoExtension != null) {
                    MainActivity mainActivity = activityRef.get();
                    if (mainActivity != null) {
                        // Skips recording once the activity is finishing or destroyed, since
                        // addDetected posts UI work to it.
                        if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                            mainActivity.addDetected(url, DownloadType.EMPTY);
                        }
                    }
                }
            }
        }
    }


    /**
     * Inspects every resource the page requests and sorts video URLs into direct files,
     * Dailymotion metadata and Vimeo player links.
     */
    private static class MainWebViewClient extends WebViewClient {

        private WeakReference<MainActivity> activityRef;

        MainWebViewClient(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The request-object overloads added in Lollipop forward to the string overloads, so both
         * API levels share one code path.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // shouldInterceptRequest runs on a WebView worker thread, not the UI thread, which is
            // why detections go through addDetected's runOnUiThread.
            MainActivity mainActivity = activityRef.get();
            // mainActivity is null
            if (mainActivity == null) {
                return null;
            }


            if (url.contains("youtube") && !url.contains("-youtube")) {
                // A failure to parse the URL or open the asset is swallowed and the request falls
                // through to the detection checks below.
                try {
                    Uri parsed = Uri.parse(url);
                    if (parsed != null && parsed.getHost() != null && !parsed.getHost().contains("google")) {
                        return new WebResourceResponse("text/html", "UTF-8", mainActivity.getAssets().open("help.html"));
                    }
                } catch (Throwable ignored) {
                }
            }

            // The branches are exclusive: a Dailymotion URL that looks like a video file is
            // dropped, Dailymotion is detected only through its player metadata or embed URLs
            // (type DM, parsed later), and Vimeo player URLs get VM when Utils.isNotDefaultFolder
            // accepts them.
            if (VideoExtension.isVideoFile(url)) {
                if (!url.contains("dailymotion")) {
                    mainActivity.addDetected(url, DownloadType.EMPTY);
                }
            } else if (url.contains("dailymotion") && (url.contains("player/metadata/video/") || url.contains("embed/video/"))) {
                mainActivity.addDetected(url, DownloadType.DM);
            } else if (url.contains("player.vimeo.com/video") && Utils.isNotDefaultFolder(url)) {
                mainActivity.addDetected(url, DownloadType.VM);
            }
            // Null tells the WebView to fetch the resource normally, so detection never alters
            // page loading apart from the YouTube case above.
            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            MainActivity mainActivity = activityRef.get();
            // mainActivity is null
            if (mainActivity == null) {
                return;
            }
            // Each new page shows the progress bar and clears the detected list, so items from the
            // previous page are not offered for download.
            if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                mainActivity.updateProgress(0);
                mainActivity.clearDownloads();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed with the activity so its media and timers follow the
        // activity lifecycle.
        if (webView != null) {
            webView.onResume();
        }

        // The preference is read on every resume so a change made in SettingsActivity takes effect
        // on return; the home item is reselected so the tab that launched another screen does not
        // stay highlighted.
        if (this.isBottomControlsEnabled()) {
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setSelectedItemId(R.id.actionbar_home);
        } else {
            bottomNavigation.setVisibility(View.GONE);
        }
    }


    private boolean isBottomControlsEnabled() {
        // Defaults to true, so bottom controls show until the user turns them off.
        return preferences.getBoolean("bottom_browser_controls", true);
    }

    /**
     * Mirrors the same three actions as onOptionsItemSelected and returns true for every item, so
     * the tapped item is shown as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    item.setChecked(true);
                    switch (item.getItemId()) {

                        case R.id.actionbar_download_manager: {
                            Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
                            // onDownloadsOpened is an empty hook here, called just before
                            // launching the downloads screen.
                            MainActivity.this.onDownloadsOpened();
                            startActivity(intent);
                            return true;
                        }

                        case R.id.actionbar_settings: {
                            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivity(intent);
                            return true;
                        }

                        case R.id.actionbar_rate: {
                            final String appPackageName = Utils.getAppPackageName(MainActivity.this);
                            // Opens the store listing built from the runtime package name.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appPackageName)));
                            startActivity(intent);
                            return true;
                        }
                        default:
                            break;
                    }
                    return true;
                }

            };


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.searchTextView = findViewById(R.id.search_text_view);
        // Search listeners are attached before preferences is assigned; this works because the
        // listener reads preferences only when the user submits text.
        this.setupSearchListeners();


        setSupportActionBar(toolbar);

        // Must be set before initDownloadCount and the homepage load, which both read it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        initDownloadCount();

        bottomNavigation = findViewById(R.id.navigation);
        BottomNavigationHelper.disableShiftMode(bottomNavigation);

        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);


        webViewContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);
        // The WebView is created in code and added to the placeholder, which lets onDestroy detach
        // it from the container before destroying it.
        webView = new WebView(this);
        webViewContainer.addView(webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        counterFab = (FloatingActionButton) findViewById(R.id.counter_fab);

        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is checked first because downloads are written into the
                // chosen download directory.
                if (!hasStoragePermission()) {
                    requestStoragePermission(true);
                    return;
                }

                // With nothing detected a toast is shown instead of an empty dialog.
                int count = DownloadManager.getInstance().size();
                if (count <= 0) {
                    Toast.makeText(MainActivity.this, "Video not found", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new dialog opens only when none is showing, so repeated taps do not stack
                // dialogs.
                if (footerDialog == null || !footerDialog.isShowing()) {
                    showDetectedVideos();
                }
            }
        });


        configureWebView(webView);

        hideKeyboard();

        // The adapter and detection runnable are created before the homepage loads, because the
        // first page's requests can call addDetected, which posts videoFoundRunnable and may
        // refresh the adapter.
        adapter = new DetectedVideoAdapter(this, R.layout.detected_video_layout, new ArrayList<>());
        videoFoundRunnable = new VideoFoundRunnable(this);
        loadHomepage(preferences.getString("homepage", ""));
        // Runs ForegroundServiceStarter on the shared AsyncTask pool; any failure is ignored so
        // startup continues.
        resumeDownloadQueue();
    }

    private void resumeDownloadQueue() {
        try {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ForegroundServiceStarter(this));
        } catch (Throwable ignored) {
        }
    }


    private void initDownloadCount() {
        // Example: on first launch "td" is missing, so downloadCount is 0 and 1 is stored; the
        // fourth launch reads 3.
        downloadCount = preferences.getInt("td", 0);
        preferences.edit().putInt("td", downloadCount + 1).apply();

        // Compares the decoded constant to the running package name; when they differ,
        // DownloadTask refuses downloads once downloadCount exceeds 2.
        final String package_name = Utils.hexToString(Utils.encodedValue);
        packageMatches = package_name.equals(Utils.getAppPackageName(this));
    }

    private void loadHomepage(String homepage) {
        // A blank homepage preference, the default, leaves the browser empty; otherwise the page
        // is loaded and its address shown in the search field.
        if (!Utils.isBlank(homepage)) {
            loadUrl(homepage);
            searchTextView.setText(homepage);
        }
    }


    /**
     * Rebuilds the adapter from the singleton and creates a fresh non-cancelable dialog, so the
     * back key and outside taps do not close it; the footer buttons are handled by dialogListener.
     */
    private void showDetectedVideos() {
        adapter.clear();
        adapter.addAll(DownloadManager.getInstance().getDownloads());
        footerDialog = DialogPlus.newDialog(this)
                .setContentHolder(contentHolder)
                .setCancelable(false)
                .setFooter(R.layout.dialog_footer)
                .setHeader(R.layout.dialog_header)
                .setGravity(Gravity.CENTER)
                .setAdapter(adapter)
                .setOnClickListener(dialogListener)
                .create();
        footerDialog.show();
    }


    /**
     * Replaces the adapter contents with items and toggles the footer back button, touching the
     * footer only while the dialog is showing.
     */
    private void updateDetectedList(List<DownloadItem> items, boolean backVisible) {
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        if (footerDialog != null && footerDialog.isShowing()) {
            View footerView = footerDialog.getFooterView();
            View backButton = footerView.findViewById(R.id.footer_back_button);
            backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * The view carries the DownloadItem id under the tag key R.id.current_download_button, and the
     * item is looked up again in DownloadManager, so one removed in the meantime is ignored.
     */
    public void downloadVideos(View view) {

        Integer id = (Integer) view.getTag(R.id.current_download_button);
        if (id == null) {
            return;
        }

        DownloadItem itemToDownload = DownloadManager.getInstance().findById(id);
        if (itemToDownload == null) {
            return;
        }
        // The directory is read now on the UI thread and passed to the task, so a settings change
        // during the task does not affect it.
        DownloadTask downloadTask = new DownloadTask(this, getDownloadDirectory());
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemToDownload);
    }

    /**
     * Lets the user set the item's group, which downloadVideo uses as the file name in place of
     * the URL's last segment.
     */
    public void customVideoName(View view) {

        Integer id = (Integer) view.getTag(R.id.current_download_button);
        DownloadItem itemToDownload = null;
        if (id != null) {
            itemToDownload = DownloadManager.getInstance().findById(id);
        }
        if (itemToDownload == null) {
            return;
        }

        final DownloadItem finalItem = itemToDownload;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter title for your video");

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(layoutParams);
        // Titles are capped at 40 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});


        if (!Utils.isBlank(finalItem.getGroup())) {
            input.setText(finalItem.getGroup());
        }
        builder.setView(input);

        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String videoTitle = input.getText().toString();
                // A blank entry leaves the existing group unchanged.
                if (!Utils.isBlank(videoTitle)) {
                    finalItem.setGroup(videoTitle);
                    adapter.notifyDataSetChanged();
                    hideKeyboard();
                    dialog.cancel();
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Falls back to the public Downloads directory when the user has not chosen one.
     */
    public String getDownloadDirectory() {
        return preferences.getString("download_directory",
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    /**
     * Builds a new non-cancelable dialog on each call and keeps it in progressDialog for
     * dismissProgress.
     */
    public void showProgress() {

        if (progressBuilder != null) {
            progressBuilder = null;
        }
        progressBuilder = new AlertDialog.Builder(this);
        progressBuilder.setView(R.layout.progress_dailog_layout);
        progressBuilder.setCancelable(false);
        progressDialog = progressBuilder.show();
    }


    /**
     * Closes the progress dialog only when one exists and is showing, so it can be called from
     * both onDestroy and task completion.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Clears the adapter and, while the dialog is showing, refills it from DownloadManager,
     * dismissing the dialog once nothing remains; it expects footerDialog to be non-null.
     */
    private void refreshDetected() {
        adapter.clear();
        updateFabColor();
        if (footerDialog.isShowing()) {
            if (DownloadManager.getInstance().size() > 0) {
                adapter.addAll(DownloadManager.getInstance().getDownloads());
                adapter.notifyDataSetChanged();
            } else {
                if (footerDialog.isShowing()) {
                    footerDialog.dismiss();
                }
            }
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Overflow menus hide item icons by default; this restricted MenuBuilder call makes them
        // visible, hence the RestrictedApi suppression.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Asks for storage permission once the activity is set up, with requiredByUser false.
        this.requestStoragePermission(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first three actions duplicate the bottom bar; the rest drive WebView navigation.
        switch (item.getItemId()) {

            case R.id.actionbar_download_manager:
                Intent intent = new Intent(this, DownloadActivity.class);
                this.onDownloadsOpened();
                startActivity(intent);
                return true;

            case R.id.actionbar_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            case R.id.actionbar_rate:
                final String appPackageName = Utils.getAppPackageName(this);
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appPackageName)));
                startActivity(intent1);
                return true;

            case R.id.webview_referesh:
                webView.reload();
                return true;

            case R.id.webview_stop:
                webView.stopLoading();
                return true;

            case R.id.webview_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                    // Clearing the address field keeps the previous page's URL from showing after
                    // history navigation.
                    searchTextView.setText("");
                }
                return true;

            case R.id.webview_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                    searchTextView.setText("");
                }
                return true;
        }
        return false;
    }


    /**
     * Facebook URLs are loaded with a fixed older Android Chrome user agent, and any other URL
     * restores the default. The setter runs only when the value differs, so repeated loads on the
     * same site leave the settings untouched.
     */
    private void applyUserAgent(WebView webView, String url) {
        if (url.contains("facebook")) {

            String currentAgent = webView.getSettings().getUserAgentString();
            final String fbUserAgent = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
            if (!fbUserAgent.equals(currentAgent)) {
                webView.getSettings().setUserAgentString(fbUserAgent);
            }
        } else {
            // configureWebView normally fills defaultUserAgent; WebSettings.getDefaultUserAgent is
            // the fallback if it is still null.
            if (defaultUserAgent == null) {
                defaultUserAgent = WebSettings.getDefaultUserAgent(this);
            }

            if (defaultUserAgent != null) {
                String currentAgent = webView.getSettings().getUserAgentString();
                if (!defaultUserAgent.equals(currentAgent)) {
                    webView.getSettings().setUserAgentString(defaultUserAgent);
                }
            }
        }
    }


    private void configureWebView(WebView webView) {
        // Lets page videos start loading without a tap, which produces the media requests the
        // WebView client inspects.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Captured before any Facebook override, so it holds the WebView's own default agent.
        defaultUserAgent = webView.getSettings().getUserAgentString();

        webView.getSettings().setJavaScriptEnabled(true);

        // Each helper gets the activity through a weak reference, so the WebView holding them does
        // not keep the activity alive.
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setDownloadListener(new DownloadStartListener(this));
    }


    private void setupSearchListeners() {
        this.searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the IME search action loads the text; returning false lets the editor
                // continue its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String url = textView.getText().toString();
                    MainActivity.this.loadUrl(url);
                    MainActivity.this.hideKeyboard();
                }
                return false;
            }
        });

        this.searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // When the field loses focus the cursor moves to the start, so a long URL shows
                // its beginning.
                if (!hasFocus) {
                    MainActivity.this.searchTextView.setSelection(0);
                }
            }
        });
    }

    public String normalizeUrl(String url) {
        if (url == null) {
            return url;
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        if (url.startsWith("https")) {
            return url;
        }

        if (!url.contains("tune.pk")) {
            return url;
        }
        url = url.replaceFirst("http", "https");
        return url;
    }


    /**
     * Empties the shared detection store and greys the counter button; called on page starts, back
     * navigation, new loads and the dialog close button.
     */
    private void clearDownloads() {
        DownloadManager.getInstance().clear();
        updateFabColor();
    }


    /**
     * Light grey marks an empty store and pink marks one holding at least one item.
     */
    private void updateFabColor() {
        if (DownloadManager.getInstance().size() <= 0) {
            counterFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D3D3D3")));
        } else {
            counterFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF4081")));
        }
    }

    /**
     * May run on a WebView worker thread; the UI is updated only when DownloadManager.add reports
     * true, by posting the reused runnable to the main thread.
     */
    private void addDetected(final String url, final DownloadType downloadType) {
        if (DownloadManager.getInstance().add(new DownloadItem(url, downloadType))) {
            runOnUiThread(videoFoundRunnable);
        }
    }

    /**
     * Blank input is ignored. The user agent is applied first; YouTube addresses not containing
     * "-youtube" then show a message and are not loaded, and anything else clears detections and
     * loads either the normalized URL or a search.
     */
    private void loadUrl(String url) {
        if (!Utils.isBlank(url)) {
            applyUserAgent(webView, url);
            if (url.contains("youtube") && !url.contains("-youtube")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getResources().getString(R.string.youtubemessage)).setCancelable(false).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                return;
            }

            String normalizedUrl = normalizeUrl(url);
            clearDownloads();
            // Text that is not a web URL becomes a search. The raw input, encoded, is used for the
            // search, not the normalized form.
            if (!Patterns.WEB_URL.matcher(normalizedUrl).matches()) {
                SearchEngine engine = SearchEngine.fromCode(preferences.getString("search_engines", "1"));
                if (engine.getCode().equals(SearchEngine.SEARCH_ENGINE_BING.getCode())) {
                    webView.loadUrl(String.format(engine.getUrlTemplate(), Uri.encode(url), Uri.encode(url)));
                } else {
                    webView.loadUrl(String.format(engine.getUrlTemplate(), Uri.encode(url)));
                }
            } else {
                webView.loadUrl(normalizedUrl);
            }
        }
    }

    /**
     * Runs on the UI thread through VideoFoundRunnable; the toast reports the store's size after
     * the addition.
     */
    private void showVideoFound() {
        updateFabColor();
        if (footerDialog != null && footerDialog.isShowing()) {
            refreshDetected();
        }
        Toast.makeText(this, getString(R.string.video_found, String.valueOf(DownloadManager.getInstance().size())), Toast.LENGTH_SHORT).show();
    }

    protected void onDownloadsOpened() {

    }

    /**
     * Only 0 and 100 change anything: 0 shows the bar and 100 hides it, so intermediate values
     * leave it as it is.
     */
    public void updateProgress(int progress) {
        if (progress == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the current page URL under "URL" so a recreated activity can reload it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            final String url = webView.getUrl();
            if (!Utils.isBlank(url)) {
                outState.putString("URL", url);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString yields null when nothing was saved, and loadUrl's blank check then decides; a
        // restored URL goes through the user agent and YouTube handling again.
        loadUrl(savedInstanceState.getString("URL"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before being cleared and destroyed; any
        // exception, including one from super.onDestroy, is swallowed.
        try {
            dismissProgress();
            if (webViewContainer != null) {
                webViewContainer.removeView(webView);
            }
            if (webView != null) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            }
            super.onDestroy();
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        // Going back in history also clears detections; with no history a confirmation dialog
        // decides whether the default back behaviour, which finishes the activity, runs.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            clearDownloads();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getResources().getString(R.string.app_exit_confirm)).setCancelable(true).setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.super.onBackPressed();
                }
            }).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    public void refereshWebpage(View view) {
        webView.reload();
    }


    /**
     * Below Android M there are no runtime permission checks, so the permission counts as granted.
     */
    protected boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system says a rationale should be shown, an indefinite Snackbar asks first and then
     * requests with code 0; otherwise the request uses code 200. Only code 200 leads to the denial
     * dialog in onRequestPermissionsResult.
     */
    protected void requestStoragePermission(boolean requiredByUser) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Snackbar.make(this.findViewById(android.R.id.content), getString(R.string.permission_text), Snackbar.LENGTH_INDEFINITE).setAction(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A negative first result is PackageManager.PERMISSION_DENIED (-1); the explanation dialog
        // shows only for the direct request with code 200.
        if (requestCode == 200 && grantResults != null && grantResults.length >= 1 && grantResults[0] < 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getResources().getString(R.string.storage_permission_denied)).setCancelable(false).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    private void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchTextView.getWindowToken(), 0);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Forwards page load progress to updateProgress while the activity is not finishing.
     */
    private static class ProgressChromeClient extends WebChromeClient {

        private WeakReference<MainActivity> activityRef;

        ProgressChromeClient(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            MainActivity mainActivity = activityRef.get();
            if (mainActivity != null) {
                if (!mainActivity.isFinishing()) {
                    mainActivity.updateProgress(newProgress);
                }
            }
        }
    }


    /**
     * Resolves one detected item to a downloadable link in the background and enqueues it, with
     * the blocking spinner shown from onPreExecute until handleResult.
     */
    private static class DownloadTask extends AsyncTask<DownloadItem, Void, DownloadItem> {

        private String directory;
        private WeakReference<MainActivity> activityRef;

        DownloadTask(MainActivity activity, String directory) {
            this.activityRef = new WeakReference<>(activity);
            this.directory = directory;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgress();
            }
        }

        @Override
        protected DownloadItem doInBackground(DownloadItem... params) {

            // Only the first parameter is used; downloadVideos passes exactly one item.
            DownloadItem item = params[0];
            final String url = item != null ? item.getUrl() : null;

            // Downloads are refused, giving a null result and the retry toast, once the launch
            // counter exceeds 2 unless the package check in initDownloadCount matched.
            if (downloadCount > 2 && !packageMatches) {
                return null;
            }

            try {
                // DM and VM items are pages, not files, so they are first expanded into candidate
                // links and the first candidate is downloaded; EMPTY, untyped and URL-less items
                // take the direct branch.
                if (url != null && item.getType() != null && !DownloadType.EMPTY.equals(item.getType())) {
                    List<DownloadItem> list = null;
                    /**
                     * get download links
                     */
                    if (DownloadType.DM.equals(item.getType())) {
                        // For Dailymotion the last URI segment is passed to VideoParser.normalize,
                        // the resulting address is fetched, and its body is parsed into items.
                        String m3u8Url = VideoParser.normalize(Utils.getUriLastSegment(url));
                        String json = Utils.fetchUrlContent(m3u8Url);
                        list = VideoParser.parse(json, item);
                    } else if (DownloadType.VM.equals(item.getType())) {
                        list = VimeoParser.parseVideos(item);
                    }

                    // No candidates gives a null result, and the user sees the retry toast.
                    if (Utils.isListEmpty(list)) {
                        return null;
                    }
                    downloadVideo(true, list.get(0));
                } else {
                    /**
                     * download video
                     */
                    downloadVideo(true, item);
                }
                // The original detected item is returned, not the chosen candidate, so
                // handleResult checks the detected item's parent.
                return item;

            } catch (Throwable ignored) {
            }
            // Any exception during parsing, fetching or enqueueing ends here as a null result.
            return null;
        }

        @Override
        protected void onPostExecute(DownloadItem item) {
            handleResult(item);
        }


        /**
         * Does nothing if the activity is gone; otherwise closes the spinner and, on success,
         * either drops a child row from the adapter or rebuilds the list from DownloadManager.
         */
        protected void handleResult(DownloadItem item) {
            super.onPostExecute(item);

            final MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            activity.dismissProgress();
            if (item != null) {
                final DownloadItem parent = item.getParent();
                if (parent != null) {
                    // An item with a parent has only its own row removed; an item without one
                    // triggers refreshDetected, which dismisses the dialog when the store is
                    // empty.
                    activity.adapter.remove(item);
                    activity.adapter.notifyDataSetChanged();
                } else {
                    activity.refreshDetected();
                }
                Toast.makeText(activity, "Downloading..", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Please try again..", Toast.LENGTH_LONG).show();
            }
        }


        /**
         * Appends _1, _2 and so on until no file with that name exists. Example: with "clip.mp4"
         * and "clip_1.mp4" present, the result is "clip_2.mp4".
         */
        private String uniqueFileName(String dir, String fileName, String extension) {
            File f = new File(dir, fileName + "." + extension);
            int ind = 1;
            while (f.exists()) {
                f = new File(dir, fileName + "_" + ind++ + "." + extension);
            }
            return f.getName();
        }


        /**
         * Derives the file name from the title, or the URL when there is no title, picks an
         * extension, enqueues the request and removes the item from the detection store; it
         * returns 1 whenever it does not throw.
         */
        private int downloadVideo(boolean fromDialog, DownloadItem item) throws Exception {

            String title = item.getTitle() != null ? item.getTitle() : item.getUrl();
            String uriLastSegment = Utils.getUriLastSegment(title);

            VideoExtension videoExtension = VideoExtension.findByUrl(uriLastSegment);
            // An unknown extension, or one containing the m3u extension, falls back to mp4, so
            // playlist links are saved under an mp4 name.
            if (videoExtension == null || videoExtension.getExtension().contains(VideoExtension.m3u.getExtension())) {
                videoExtension = VideoExtension.mp4;
            }

            String fileName = uriLastSegment;
            // Without a user-set group the last segment loses its final extension: "movie.webm"
            // becomes "movie", while ".hidden" keeps its name because dIndex is 0.
            if (Utils.isBlank(item.getGroup()) && fileName != null) {
                final int dIndex = fileName.lastIndexOf(".");
                fileName = dIndex > 0 ? fileName.substring(0, dIndex) : fileName;
            }

            if (!Utils.isBlank(item.getGroup())) {
                fileName = item.getGroup();
            }
            // The directory is checked so an existing file keeps its name; a second download of
            // "movie" with extension webm becomes "movie_1.webm".
            String uniqueName = uniqueFileName(directory, fileName, videoExtension.getExtension());

            if (fromDialog) {
                DownloadRequest request = new DownloadRequest(title, directory,
                        uniqueName, fileName);

                // DownloadUtils.prepareFile receives the request's path before anything is
                // enqueued.
                DownloadUtils.prepareFile(request.getFilePath());

                final MainActivity activity = activityRef.get();
                // Enqueueing needs a context, so nothing is queued if the activity has gone, yet
                // the method still returns normally.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    final Context applicationContext = activity.getApplicationContext();
                    long id = DownloadManagerProvider.getInstance(applicationContext).enqueue(request);

                    // An id of -1 means the enqueue failed; the thrown exception makes
                    // doInBackground return null.
                    if (id == -1) {
                        throw new Exception();
                    }
                    DownloadServiceLauncher.retryDownload(applicationContext, id);

                    DownloadItem parentItem = item.getParent();
                    // The parent is removed when present, so choosing one child link removes the
                    // whole detected entry.
                    DownloadManager.getInstance().remove(parentItem != null ? parentItem : item);
                }
            }
            return 1;
        }
    }


    /**
     * Posted by addDetected; it shows the found notice only while the activity is not finishing.
     */
    private static class VideoFoundRunnable implements Runnable {
        private WeakReference<MainActivity> activityRef;

        VideoFoundRunnable(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.showVideoFound();
                }
            }
        }
    }

    /**
     * ListHolder lays out the dialog content as a list fed by adapter.
     */
    Holder contentHolder = new ListHolder();
    /**
     * Close empties the detection store and dismisses the dialog; back reloads the full list from
     * DownloadManager and hides the back button.
     */
    OnClickListener dialogListener = new OnClickListener() {
        @Override
        public void onClick(DialogPlus dialog, View view) {

            switch (view.getId()) {
                case R.id.footer_close_button:
                    clearDownloads();
                    if (dialog != null && dialog.isShowing()) {
                        adapter.clear();
                        dialog.dismiss();
                    }
                    break;
                case R.id.footer_back_button:
                    if (dialog != null && dialog.isShowing()) {
                        updateDetectedList(DownloadManager.getInstance().getDownloads(), false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
