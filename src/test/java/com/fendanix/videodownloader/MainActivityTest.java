/*
 * Robolectric tests that drive the main browser screen end to end: loading typed text as a URL or
 * a search, stepping through history, detecting videos from the WebView client's requests and
 * downloads, and the detected-videos dialog with rename. Each test calls start, which can first
 * commit preference key/value pairs and then builds the activity; bind caches the activity and its
 * WebView and has to run again after recreate, because both are new instances then. The detection
 * list is process-wide, so setUp and tearDown reset it through TestSupport and each test's counts
 * start from zero.
 */
package com.fendanix.videodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.videodownloader.download.activity.DownloadActivity;
import com.fendanix.videodownloader.model.DownloadManager;
import com.fendanix.videodownloader.settings.SettingsActivity;
import com.fendanix.videodownloader.util.DetectedVideoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permission the FAB requests when it is denied, checked through the shadow's last
     * permission request.
     */
    private static final String PERM = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private void start(String... prefs) {
        // Arguments are read in pairs, key then value, and committed before the activity is built
        // so onCreate reads them; start("homepage", "example.org") writes one preference.
        for (int i = 0; i < prefs.length; i += 2) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(prefs[i], prefs[i + 1]).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bind();
    }

    private void bind() {
        activity = controller.get();
        // The WebView is found as the placeholder's first child rather than by its own id, and
        // this lookup must be repeated after a recreate.
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
    }

    private String search(String text) {
        EditText box = activity.findViewById(R.id.search_text_view);
        box.setText(text);
        // Submits the text as the keyboard's search action would; the returned URL is whatever the
        // WebView loaded last, so a refused URL returns the earlier page.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(web).getLastLoadedUrl();
    }

    private void idle() {
        // Runs everything queued on the main looper so posted work is done before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int fab() {
        // The FAB tint signals detections: the tests expect #D3D3D3 with nothing detected and
        // #FF4081 once videos are found.
        return activity.findViewById(R.id.counter_fab).getBackgroundTintList().getDefaultColor();
    }

    private static String message(Dialog dialog) {
        // Reads the alert dialog's message text through the framework's message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // The request the WebView hands to shouldInterceptRequest
    private static WebResourceRequest req(String url) {
        // Only getUrl carries data; the other answers describe a plain GET that is not for the
        // main frame, not a redirect, has no gesture and sends no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the given type, checking the view
        // itself before its children, or null when the subtree holds none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Homepage at start, URL normalization, search engines, Facebook agent, YouTube refusal, recreation
    @Test
    public void browseLoadsNormalizedUrlsOrSearches() {
        start("homepage", "example.org");
        assertEquals("http://example.org", shadowOf(web).getLastLoadedUrl());
        assertEquals("example.org", ((EditText) activity.findViewById(R.id.search_text_view)).getText().toString());
        // Kept so the test can check that the default agent comes back after the mobile site is
        // left.
        String agent = web.getSettings().getUserAgentString();

        // A host starting with www gets https, while the bare hosts searched below get http.
        assertEquals("https://www.tune.pk/video/1", search("www.tune.pk/video/1"));
        // Text that is not a host becomes a video search: the space, & and + are percent-encoded,
        // while the exclusion terms appended after the query are left as typed.
        assertEquals("http://google.com/search?tbm=vid&q=cats%20%26%20dogs%2B -youtube -site:youtube.com", search("cats & dogs+"));
        // Changing the preference to "2" sends the next search to the other engine's URL, with a
        // different exclusion suffix.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("search_engines", "2").commit();
        assertEquals("https://www.bing.com/videos/search?scope=video&q=funny%20cats -youtube", search("funny cats"));

        assertEquals("http://m.facebook.com/page", search("m.facebook.com/page"));
        // This host switches the WebView to a mobile user agent; the next ordinary host puts back
        // the agent saved earlier.
        assertTrue(web.getSettings().getUserAgentString().contains("Galaxy Nexus"));
        assertEquals("http://example.com", search("example.com"));
        assertEquals(agent, web.getSettings().getUserAgentString());

        // A refused URL is never loaded, so the last loaded URL stays at the previous page and a
        // dialog shows the refusal message.
        assertEquals("http://example.com", search("https://www.youtube.com/watch?v=1"));
        assertEquals(app.getString(R.string.youtubemessage), message(ShadowDialog.getLatestDialog()));

        // After recreate, the new instance loads the last page visited, not the homepage
        // preference.
        controller.recreate();
        bind();
        assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
    }

    // Menu and back step through history; bottom navigation and menu open screens; back without history asks to exit
    @Test
    public void historyMenuAndNavigation() {
        start();
        // With no history, back opens the exit confirmation instead of finishing.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.app_exit_confirm), message(ShadowDialog.getLatestDialog()));
        shadowOf(web).pushEntryToHistory("http://a.com");
        shadowOf(web).pushEntryToHistory("http://b.com");
        EditText box = activity.findViewById(R.id.search_text_view);
        // Text is typed first so the test can see that going back clears the search box.
        box.setText("b.com");
        shadowOf(activity).clickMenuItem(R.id.webview_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("", box.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.webview_forward);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        shadowOf(activity).clickMenuItem(R.id.webview_referesh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Stop leaves no count on the shadow, so the test only checks that the menu item is
        // handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.webview_stop));

        int[] ids = {R.id.actionbar_download_manager, R.id.actionbar_settings};
        Class<?>[] screens = {DownloadActivity.class, SettingsActivity.class};
        // Each screen opens twice, once from its menu item and once from the view with the same
        // id, and each click leaves one started intent to check.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(ids[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // With history pushed, back calls goBack and opens no dialog, so the latest dialog is
        // still the first exit prompt.
        Dialog exit = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertSame(exit, ShadowDialog.getLatestDialog());
        // This back press opens a new confirmation; clicking its positive button and running the
        // looper finishes the activity.
        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(exit, confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    // Requests and downloads the page makes are detected once each; a new page clears them; YouTube gets help.html
    @Test
    public void detectsVideosFromRequests() throws Exception {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(Color.parseColor("#D3D3D3"), fab());
        // Seven requests, including a repeated clip URL and a page, give exactly three detections;
        // every call returns null so the page still loads normally.
        String[] urls = {"http://cdn.example.com/v/clip.mp4", "https://www.dailymotion.com/player/metadata/video/x8abc",
                "https://player.vimeo.com/video/123/config", "http://cdn.example.com/v/clip.mp4",
                "https://www.dailymotion.com/cdn/clip.mp4", "https://player.vimeo.com/video/123", "http://example.com/index.html"};
        for (String url : urls) {
            assertNull(client.shouldInterceptRequest(web, req(url)));
        }
        assertEquals(3, DownloadManager.getInstance().size());
        assertEquals(Color.parseColor("#FF4081"), fab());
        // The toast puts the current count, formatted as a string, into the found-video message.
        assertEquals(app.getString(R.string.video_found, "3"), ShadowToast.getTextOfLatestToast());

        // A new page start empties the shared list and turns the FAB back to grey.
        client.onPageStarted(web, "http://example.com", null);
        assertEquals(0, DownloadManager.getInstance().size());
        assertEquals(Color.parseColor("#D3D3D3"), fab());

        // A mobile-site video request is answered with the bundled help.html, while a search page
        // whose query only mentions the name passes through with null.
        WebResourceResponse help = client.shouldInterceptRequest(web, req("https://m.youtube.com/watch?v=1"));
        assertNull(client.shouldInterceptRequest(web, req("https://www.google.com/search?q=youtube")));
        assertEquals("text/html", help.getMimeType());
        // The \A delimiter makes Scanner return the whole stream as one token, so the asset and
        // the response body are compared in full.
        String html = new Scanner(app.getAssets().open("help.html")).useDelimiter("\\A").next();
        assertEquals(html, new Scanner(help.getData()).useDelimiter("\\A").next());

        // Of these three downloads only the one with a video MIME type is kept; a .mp4 name served
        // as text/html is dropped, and so is a download with no MIME type.
        shadowOf(web).getDownloadListener().onDownloadStart("http://a.com/file", "ua", null, "video/mp4", 1);
        shadowOf(web).getDownloadListener().onDownloadStart("http://a.com/page.mp4", "ua", null, "text/html", 1);
        shadowOf(web).getDownloadListener().onDownloadStart("http://a.com/none", "ua", null, null, 1);
        assertEquals(1, DownloadManager.getInstance().size());
        assertEquals("http://a.com/file", DownloadManager.getInstance().getDownloads().get(0).getUrl());
    }

    // FAB asks for permission, says none found, lists detections; footer close/back; rename a row
    @Test
    public void detectedVideosDialogAndRename() {
        // The permission is granted before start so launch requests nothing; denying it afterwards
        // makes the next FAB click request it.
        shadowOf(app).grantPermissions(PERM);
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).denyPermissions(PERM);
        View fabView = activity.findViewById(R.id.counter_fab);
        fabView.performClick();
        assertArrayEquals(new String[]{PERM}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // While the permission is missing, the click inflates no dialog list.
        assertNull(activity.findViewById(R.id.dialogplus_list));

        shadowOf(app).grantPermissions(PERM);
        fabView.performClick();
        // With the permission but nothing detected, the click shows a toast instead of the dialog.
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldInterceptRequest(web, req("http://cdn.example.com/a/first.mp4"));
        client.shouldInterceptRequest(web, req("http://cdn.example.com/a/second.m3u8"));
        fabView.performClick();
        // Runs queued work so the dialog's list is laid out and its rows exist before they are
        // read.
        idle();
        ListView list = activity.findViewById(R.id.dialogplus_list);
        // The list has a header, so its adapter is a header wrapper: child 0 is the header and
        // child 2 shows the second detection.
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) list.getAdapter();
        DetectedVideoAdapter adapter = (DetectedVideoAdapter) wrapper.getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(app.getString(R.string.detected_videos), ((TextView) list.getChildAt(0)).getText().toString());
        View row = list.getChildAt(2);
        // The row shows the file name without its extension: second.m3u8 appears as "second".
        assertEquals("second", ((TextView) row.findViewById(R.id.download_name)).getText().toString());

        // The edit button opens a 40-char field; SAVE names the item, blank is ignored
        row.findViewById(R.id.current_edit_button).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = find(rename.getWindow().getDecorView(), EditText.class);
        // Typing 44 characters leaves the 40-character prefix, which becomes the group of the
        // second download.
        field.setText("0123456789012345678901234567890123456789MORE");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String name = "0123456789012345678901234567890123456789";
        assertEquals(name, DownloadManager.getInstance().getDownloads().get(1).getGroup());
        idle();
        // The row is fetched again after the idle above lets the list redraw with the new name.
        row = list.getChildAt(2);
        assertEquals(name, ((TextView) row.findViewById(R.id.download_name)).getText().toString());
        row.findViewById(R.id.current_edit_button).performClick();
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        field = find(rename.getWindow().getDecorView(), EditText.class);
        // Reopening the dialog fills the field with the current name.
        assertEquals(name, field.getText().toString());
        field.setText("  ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Whitespace-only input leaves the saved name unchanged.
        assertEquals(name, DownloadManager.getInstance().getDownloads().get(1).getGroup());

        // Back restores the full list and hides itself; close clears everything
        adapter.remove(adapter.getItem(0));
        // After one item is removed from the adapter, back refills it from the detections and then
        // hides itself.
        View back = activity.findViewById(R.id.footer_back_button);
        back.performClick();
        assertEquals(2, adapter.getCount());
        assertEquals(View.INVISIBLE, back.getVisibility());
        activity.findViewById(R.id.footer_close_button).performClick();
        idle();
        // Close empties both the adapter and the shared list, turns the FAB grey and dismisses the
        // dialog.
        assertEquals(0, adapter.getCount());
        assertEquals(0, DownloadManager.getInstance().size());
        assertEquals(Color.parseColor("#D3D3D3"), fab());
        assertNull(activity.findViewById(R.id.dialogplus_list));
    }
}
