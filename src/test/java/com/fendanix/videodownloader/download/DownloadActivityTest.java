/*
 * Robolectric tests for the download screen's progress and history tabs and its add-by-URL dialog,
 * run against the real store, background executor and foreground service. Each test starts from
 * reset singletons, puts rows into the store with enqueue and then builds the activity. Progress
 * events are sent from worker threads by dispatch, and poll runs the main looper until the list
 * shows the change or ten seconds pass. Button clicks are checked through the service intents they
 * start, comparing the action and id extras.
 */
package com.fendanix.videodownloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.TestSupport;
import com.fendanix.videodownloader.download.activity.DownloadActivity;
import com.fendanix.videodownloader.download.downloader.executor.BackgroundExecutor;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;
import com.fendanix.videodownloader.download.downloader.request.DownloadRequest;
import com.fendanix.videodownloader.download.downloader.service.ForegroundService;
import com.fendanix.videodownloader.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private Application app;
    private DownloadManagerProvider store;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Fetched after the reset so this is a new store bound to this test's application.
        store = DownloadManagerProvider.getInstance(app);
        // Rows put into the store and the file written later both point into the app's external
        // files directory.
        dir = app.getExternalFilesDir(null);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    // Progress tab: unfinished rows only, live progress from engine events, 903 drops a row, retry/delete send service commands
    @Test
    public void progressTabShowsLiveRowsWithRetryAndDelete() throws Exception {
        long id = enqueue("v.mp4", 900);
        long failed = enqueue("f.mp4", 904);
        enqueue("done.mp4", 903);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only the 900 and 904 rows show here; the test also waits for the second holder, because
        // the count can match before that row is bound.
        poll(() -> list.getChildCount() == 2 && row(list, 1) != null);
        assertEquals("v.mp4", text(row(list, 0), R.id.download_name));
        assertEquals(activity.getString(R.string.status_queued), text(row(list, 0), R.id.download_status));
        assertEquals("f.mp4", text(row(list, 1), R.id.download_name));
        assertEquals(activity.getString(R.string.status_failed), text(row(list, 1), R.id.download_status));

        // Moves the first row to the downloading status at 42 percent.
        dispatch(id, 901, 42);
        poll(() -> activity.getString(R.string.status_downloading).equals(text(row(list, 0), R.id.download_status)));
        assertEquals(42, ((ProgressBar) row(list, 0).findViewById(R.id.download_progress)).getProgress());

        // A screen that registers while an event is being dispatched leaves the dispatch whole
        CountDownLatch inside = new CountDownLatch(1), registered = new CountDownLatch(1);
        // This listener blocks inside dispatch until the second activity has registered, so that
        // registration happens while listeners are being notified.
        BackgroundExecutor.getInstance().addProgressListener((downloadId, state, percent, bytes, total, error, path) -> {
            inside.countDown();
            try {
                registered.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // A one-element array lets the worker thread pass its exception back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                BackgroundExecutor.getInstance().dispatchEvent(id, 901, 43, 43, 100, 0, null);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        worker.start();
        inside.await();
        // Building a second activity registers its listener while the dispatch above is still
        // blocked.
        Robolectric.buildActivity(DownloadActivity.class).setup();
        registered.countDown();
        worker.join();
        assertNull(failure[0]);

        // Older service starts are cleared so getNextStartedService returns the intent from this
        // click.
        shadowOf(app).clearStartedServices();
        row(list, 0).findViewById(R.id.retry_button).performClick();
        assertCommand("psa.vds.service.action.retry", id);
        row(list, 1).findViewById(R.id.delete_button).performClick();
        assertCommand("psa.vds.service.action.remove", failed);

        // With state 903 the first row leaves the progress list, and the failed row moves up to
        // position 0.
        dispatch(id, 903, 100);
        poll(() -> list.getAdapter().getItemCount() == 1 && "f.mp4".equals(text(row(list, 0), R.id.download_name)));
    }

    // History tab: finished rows via the cursor loader; tap opens the file through FileOpener; delete drops row and file; a 903 event reloads
    @Test
    public void historyTabListsOpensDeletesAndReloads() throws Exception {
        File file = new File(dir, "done.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1536 zero bytes back the finished row, whose size column must read
            // Utils.formatSize(1536).
            out.write(new byte[1536]);
        }
        long id = enqueue("done.mp4", 903);
        // Stores 1536 as both numbers the store keeps for the row's range, which is what the
        // history row shows as its size.
        store.updateRange(id, 1536, 1536);
        enqueue("q.mp4", 900);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Only the 903 row is listed; the queued row stays on the progress tab.
        poll(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("done.mp4", text(row, R.id.download_name));
        assertEquals(Utils.formatSize(1536), text(row, R.id.download_size));

        row.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is opened through a content URI under the app's provider authority, whose path
        // ends with the file's canonical path.
        assertEquals("content://com.fendanix.videodownloader.provider/root" + file.getCanonicalPath(), view.getData().toString());
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row.findViewById(R.id.delete_button).performClick();
        // Delete removes the store entry and the list row, and the next line checks that the file
        // on disk is gone too.
        poll(() -> store.getDownload(id) == null && list.getCount() == 0);
        assertFalse(file.exists());

        long next = enqueue("next.mp4", 903);
        // A 903 event for a new entry makes the history tab reload from the store.
        dispatch(next, 903, 100);
        poll(() -> list.getChildCount() == 1 && "next.mp4".equals(text(list.getChildAt(0), R.id.download_name)));
    }

    // The add button's dialog refuses invalid and YouTube/Google URLs and stays open; a valid URL goes to the service's download command
    @Test
    public void addByUrlValidatesAndStartsDownloadCommand() throws Exception {
        // The download directory set here is what the download command carries as its path extra.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_directory", dir.getPath()).commit();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.viewpager).getParent();
        // The add button is the last child of the view pager's parent.
        root.getChildAt(root.getChildCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.editTextViewAddExternalDownload);
        TextView error = dialog.findViewById(R.id.textViewAddExternalDownload);
        shadowOf(app).clearStartedServices();
        // Each refused case must show its message, keep the dialog open and start no service.
        String[][] refused = {{"not a url", activity.getString(R.string.url_not_valid)},
                {"https://www.youtube.com/watch?v=1", activity.getString(R.string.url_not_supported)},
                {"https://video.google.com/v.mp4", activity.getString(R.string.url_not_supported)}};
        for (String[] c : refused) {
            url.setText(c[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(c[1], error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(app).getNextStartedService());
        }
        TestSupport.LocalServer server = new TestSupport.LocalServer();
        try {
            byte[] body = "served at the root".getBytes();
            // Registered under "/" because the URL below has an empty path and is requested at the
            // root.
            server.files.put("/", body);
            url.setText(server.url(""));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
            assertEquals("psa.vds.service.action.download", intent.getStringExtra("psa.vds.service.action"));
            assertEquals(server.url(""), intent.getStringExtra("psa.vds.service.param.url"));
            assertEquals(dir.getPath(), intent.getStringExtra("psa.vds.service.param.path"));
            // a URL with no path still gets a file name, is stored, fetched and completes
            ServiceController<ForegroundService> svc = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
            poll(() -> !store.getDownloadsByStatus(903).isEmpty() && shadowOf(svc.get()).isStoppedBySelf());
            // The downloaded file must hold exactly the bytes the server sent.
            assertArrayEquals(body, Files.readAllBytes(new File(store.getDownloadsByStatus(903).get(0).getFilePath()).toPath()));
        } finally {
            server.stop();
        }
    }

    private long enqueue(String name, int state) {
        // The name fills two request arguments and the URL; updateState then sets the state
        // directly, so the engine never runs the download.
        long id = store.enqueue(new DownloadRequest("http://h/" + name, dir.getPath(), name, name));
        store.updateState(id, state, -1);
        return id;
    }

    private static View row(RecyclerView list, int position) {
        // Returns null when no holder is bound at that position, which the poll conditions allow
        // for.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        // A null row gives null text, so poll conditions can be checked before the row exists.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertCommand(String action, long id) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra("psa.vds.service.action"));
        // The -1 default for a missing extra cannot equal a real id, so a missing id fails the
        // check.
        assertEquals(id, intent.getLongExtra("psa.vds.service.param.id", -1));
    }

    // Sends a progress event from a worker thread, as the download engine does
    private static void dispatch(long id, int event, int percent) throws InterruptedException {
        // The join means the event has been delivered to listeners before this returns; the list
        // update still has to be polled for.
        Thread t = new Thread(() -> BackgroundExecutor.getInstance().dispatchEvent(id, event, percent, percent, 100, 0, null));
        t.start();
        t.join();
    }

    private static void poll(Supplier<Boolean> done) throws InterruptedException {
        // Ten-second deadline: each round runs the main looper and then sleeps 10 ms, and fails
        // with "timed out" once the deadline passes.
        for (long end = System.currentTimeMillis() + 10000; !done.get(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
