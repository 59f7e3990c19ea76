/*
 * Drives the download engine end to end under Robolectric. Each test seeds a local HTTP server and
 * the download store, then starts work through MainActivity's detected list,
 * DownloadServiceLauncher or hand-built service intents. Robolectric only records started services
 * and never runs them, so started() drains that record and run() or startCommand replays a
 * captured intent into ForegroundService. Downloads finish on other threads, so every check goes
 * through await(), which polls while idling the main looper for up to 10 seconds. setUp and
 * tearDown reset singletons around each test, and setUp points the download_directory preference
 * at a fresh temporary folder.
 */
package com.fendanix.videodownloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendanix.videodownloader.MainActivity;
import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.TestSupport;
import com.fendanix.videodownloader.download.downloader.core.DownloadWorker;
import com.fendanix.videodownloader.download.downloader.core.ErrorMapper;
import com.fendanix.videodownloader.download.downloader.executor.BackgroundExecutor;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.model.DownloadType;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;
import com.fendanix.videodownloader.download.downloader.request.DownloadRequest;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;
import com.fendanix.videodownloader.download.downloader.service.ForegroundService;
import com.fendanix.videodownloader.model.DownloadManager;
import com.fendanix.videodownloader.util.App;
import com.fendanix.videodownloader.util.DownloadCounter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The download engine driven as the app drives it: MainActivity's list, service intents, the store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * Extra keys carried by every service intent: command() writes them and started() matches
     * captured intents on them.
     */
    private static final String ACTION = "psa.vds.service.action", ID = "psa.vds.service.param.id";
    /**
     * The retry command; list downloads, the null-intent restart and MainActivity's start all show
     * up as intents carrying it.
     */
    private static final String RETRY = "psa.vds.service.action.retry";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Shared application whose shadow records started services and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every intent drained so far, because getNextStartedService consumes intents and a
     * later started() call may look for one drained earlier.
     */
    private final List<Intent> started = new ArrayList<>();
    private TestSupport.LocalServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Reset before as well as after, so nothing held by a singleton carries over from an
        // earlier test or run.
        TestSupport.resetSingletons();
        dir = temp.newFolder("dl");
        // commit() writes synchronously, so the directory is set before any activity or service
        // starts; every test expects files in dir.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_directory", dir.getPath()).commit();
        server = new TestSupport.LocalServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test // A link the page requested, downloaded from the detected list: stored, retry command, complete unique file, scanned
    public void detectedLinkDownloadsFromListIntoUniqueCompleteFile() throws Exception {
        byte[] body = bytes(1, 300_000);
        server.files.put("/v/clip.mp4", body);
        // An empty clip.mp4 already exists, so the engine must pick clip_1.mp4 and leave the
        // original at 0 bytes.
        assertTrue(new File(dir, "clip.mp4").createNewFile());
        downloadFromList(server.url("/v/clip.mp4"));

        await(() -> "Downloading..".equals(ShadowToast.getTextOfLatestToast()));
        // The list click stores the row in state 900 without running it.
        DownloadItem row = store().getDownloadsByStatus(900).get(0);
        File file = new File(dir, "clip_1.mp4");
        assertEquals(server.url("/v/clip.mp4"), row.getUrl());
        assertEquals(file.getPath(), row.getFilePath());
        // The detected item leaves the DownloadManager list once handed on; compare the refused
        // case, where it stays.
        assertEquals(0, DownloadManager.getInstance().size());
        // The click only queued a retry intent; it is replayed here with startId 1.
        ServiceController<ForegroundService> svc = run(started(RETRY, row.getId()), 1);
        awaitState(row.getId(), 903);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(0, new File(dir, "clip.mp4").length());
        // The finished file is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        // With no work left the service stops itself.
        await(() -> shadowOf(svc.get()).isStoppedBySelf());
    }

    @Test // An .m3u8 added by URL: master -> media playlist -> 3 segments merged into one file, parts removed
    public void playlistDownloadMergesSegmentsInOrder() throws Exception {
        byte[] a = bytes(2, 5000), b = bytes(3, 7000), c = bytes(4, 3000);
        // The master playlist points at a relative media playlist, which must be resolved against
        // the master's URL.
        server.files.put("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n".getBytes());
        // Segments use three URI forms, a relative name, an absolute URL and a root-relative path,
        // so each resolution rule is exercised.
        server.files.put("/hls/low/index.m3u8", ("#EXTM3U\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\n" + server.url("/cdn/seg1.ts")
                + "\n#EXTINF:4,\n/hls/low/seg2.ts\n#EXT-X-ENDLIST\n").getBytes());
        server.files.put("/hls/low/seg0.ts", a);
        server.files.put("/cdn/seg1.ts", b);
        server.files.put("/hls/low/seg2.ts", c);
        // Same name clash as above, so the output becomes master_1.m3u8.
        assertTrue(new File(dir, "master.m3u8").createNewFile());

        DownloadServiceLauncher.startDownload(app, server.url("/hls/master.m3u8"), dir.getPath());
        // Id 0 makes started() accept any download id, since the row id is not known yet.
        ServiceController<ForegroundService> svc = run(started("psa.vds.service.action.download", 0), 1);
        await(() -> !store().getDownloadsByStatus(903).isEmpty());
        DownloadItem row = store().getDownloadsByStatus(903).get(0);
        assertEquals(DownloadType.M3U8.ordinal(), row.getType());
        assertEquals(new File(dir, "master_1.m3u8").getPath(), row.getFilePath());
        // Expected output is a, b, c back to back: 5000 + 7000 + 3000 = 15000 bytes in playlist
        // order.
        byte[] merged = new byte[a.length + b.length + c.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        System.arraycopy(c, 0, merged, a.length + b.length, c.length);
        assertArrayEquals(merged, Files.readAllBytes(new File(row.getFilePath()).toPath()));
        // Nothing named after the row id may remain in dir once the merge is done.
        assertFalse(new File(dir, String.valueOf(row.getId())).exists());
        await(() -> shadowOf(svc.get()).isStoppedBySelf());
    }

    @Test // Download by URL, pause mid-transfer keeps the bytes, resume sends a Range and completes, remove deletes; stops when idle
    public void serviceCommandsDownloadPauseResumeRemove() throws Exception {
        byte[] body = bytes(5, 200_000);
        // half is 100_000 of the 200_000 bytes.
        int half = body.length / 2;
        CountDownLatch go = new CountDownLatch(1);
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        // The stalling server sends half, then blocks until go is counted down, which keeps the
        // transfer paused mid-stream.
        HttpServer stall = stallingServer(body, half, go, ranges);
        try {
            String url = "http://127.0.0.1:" + stall.getAddress().getPort() + "/big.mp4";
            DownloadServiceLauncher.startDownload(app, url, dir.getPath());
            ServiceController<ForegroundService> svc = run(started("psa.vds.service.action.download", 0), 1);
            // Starting a download posts a foreground notification.
            assertTrue(shadowOf(svc.get()).getLastForegroundNotification() != null);
            File file = new File(dir, "big.mp4");
            // Exactly half on disk means the first response is stalled mid-transfer.
            await(() -> file.length() == half);
            // While stalled, the row is in state 901.
            long id = store().getDownloadsByStatus(901).get(0).getId();
            assertEquals(url, store().getDownload(id).getUrl());

            // startId 2 is checked below against the id the service passes to stopSelfResult.
            svc.withIntent(command("psa.vds.service.action.pause", id)).startCommand(0, 2);
            // Wait until the executor drops the job before releasing the server, so the stalled
            // remainder can never reach the file.
            await(() -> !BackgroundExecutor.getInstance().isRunning(id));
            // Lets the stalled handler finish; its late write goes to a closed connection and is
            // swallowed.
            go.countDown();
            awaitState(id, 902);
            // Pausing leaves the received half on disk for the resume to continue from.
            assertEquals(half, file.length());
            await(() -> shadowOf(svc.get()).getStopSelfResultId() == 2);

            svc.withIntent(command("psa.vds.service.action.resume", id)).startCommand(0, 3);
            awaitState(id, 903);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // The first request asks from 0; the resume asks from 100000, the length already on
            // disk.
            assertEquals(List.of("bytes=0-", "bytes=" + half + "-"), ranges);
            await(() -> shadowOf(svc.get()).getStopSelfResultId() == 3);

            // removeDownload queues a remove intent; started() finds it and it is replayed with
            // startId 4.
            DownloadServiceLauncher.removeDownload(app, id);
            svc.withIntent(started("psa.vds.service.action.remove", id)).startCommand(0, 4);
            // Removal deletes the row as well as the file.
            await(() -> store().getDownload(id) == null);
            assertFalse(file.exists());
            await(() -> shadowOf(svc.get()).getStopSelfResultId() == 4);
        } finally {
            // Counted down again so a failed assertion never leaves the handler blocked for 20
            // seconds.
            go.countDown();
            stall.stop(0);
        }
    }

    @Test // A null intent (restart) requeues rows left running and hands them on as retries, which run to the end
    public void nullIntentRecoversRowsLeftRunning() throws Exception {
        byte[] body = bytes(6, 50_000);
        server.files.put("/r.mp4", body);
        File file = new File(dir, "r.mp4");
        long id = store().enqueue(new DownloadRequest(server.url("/r.mp4"), dir.getPath(), "r.mp4", "r.mp4"));
        // Marks the row running, as a process that died mid-download would leave it.
        store().updateState(id, 901, -1);

        // onStartCommand is called directly because that is how the service is given a null
        // intent, as after a system restart.
        ServiceController<ForegroundService> svc = Robolectric.buildService(ForegroundService.class).create();
        svc.get().onStartCommand(null, 0, 1);
        Intent retry = started(RETRY, id);
        // The recovered row is put back to 900 before its retry runs.
        assertEquals(900, store().getDownload(id).getState());
        svc.withIntent(retry).startCommand(0, 2);
        awaitState(id, 903);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        await(() -> shadowOf(svc.get()).getStopSelfResultId() == 2);
    }

    @Test // MainActivity's start hands rows left queued or running by a dead process to the service again
    public void mainActivityStartResumesLeftoverDownloads() throws Exception {
        long queued = store().enqueue(new DownloadRequest(server.url("/a.mp4"), dir.getPath(), "a.mp4", "a.mp4"));
        long running = store().enqueue(new DownloadRequest(server.url("/b.mp4"), dir.getPath(), "b.mp4", "b.mp4"));
        long paused = store().enqueue(new DownloadRequest(server.url("/c.mp4"), dir.getPath(), "c.mp4", "c.mp4"));
        store().updateState(running, 901, -1);
        store().updateState(paused, 902, -1);

        // setup() runs create, start and resume, which must queue the leftover rows.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each started() call fails by timeout unless a retry intent for that row was queued.
        started(RETRY, queued);
        started(RETRY, running);
        assertEquals(900, store().getDownload(running).getState());
        // A paused row stays paused and gets no intent, as the loop below checks.
        assertEquals(902, store().getDownload(paused).getState());
        for (Intent i : started) {
            assertTrue(i.getLongExtra(ID, -1) != paused);
        }
    }

    @Test // On the 4th launch a download from the list refuses: toast, nothing stored, no service
    public void fourthLaunchRefusesDownloads() throws Exception {
        // td at 3 makes this the fourth launch; after it td reads 4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("td", 3).commit();
        downloadFromList(server.url("/v/x.mp4"));

        await(() -> "Please try again..".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store().getDownloadsByStatus(900, 901, 902, 903, 904, 905).isEmpty());
        // The detected item stays in the list because nothing was handed on.
        assertEquals(1, DownloadManager.getInstance().size());
        // No service intent at all was queued.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("td", 0));
    }

    @Test // App registers DownloadCounter, which counts activities from creation to destruction
    public void appCountsLiveActivities() {
        assertTrue(app instanceof App);
        // Counts are taken relative to before, so other registered activities do not matter.
        int before = DownloadCounter.getInstance().getActiveCount();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 1, DownloadCounter.getInstance().getActiveCount());
        // Only destroy, the end of the lifecycle, brings the count back down.
        main.pause().stop().destroy();
        assertEquals(before, DownloadCounter.getInstance().getActiveCount());
    }

    @Test // error codes and retryability, a 404 failing for good, the store's row round trip, types and pending states
    public void errorCodesStoreRowsAndPendingStates() throws Exception {
        // Message-to-code mapping: DIE gives -118, connect timeout -104, read timeouts -103,
        // SSRV:404 -105, and null or anything else -100.
        assertEquals(-118, ErrorMapper.toErrorCode("DIE"));
        assertEquals(-104, ErrorMapper.toErrorCode("connect timed out"));
        assertEquals(-103, ErrorMapper.toErrorCode("Read timed out"));
        assertEquals(-103, ErrorMapper.toErrorCode("timeout"));
        assertEquals(-105, ErrorMapper.toErrorCode("SSRV:404"));
        assertEquals(-100, ErrorMapper.toErrorCode(null));
        assertEquals(-100, ErrorMapper.toErrorCode("Connection reset"));
        // An anonymous subclass reaches isRetryableCode; the worker is only built, never run.
        var worker = new DownloadWorker(0, null, null, 0) {
            boolean retryable(String message) {
                return isRetryableCode(ErrorMapper.toErrorCode(message));
            }
        };
        // -118, -103 and -104 count as retryable; -105 and the catch-all -100 do not.
        assertTrue(worker.retryable("DIE") && worker.retryable("timeout") && worker.retryable("connect timed out"));
        assertFalse(worker.retryable("SSRV:404") || worker.retryable(null));

        DownloadManagerProvider store = store();
        String path = new File(dir, "v.mp4").getPath();
        long file = store.enqueue(new DownloadRequest(server.url("/gone.mp4"), dir.getPath(), "v.mp4", "v.mp4"));
        // A .m3u8 path with a query string is still typed M3U8.
        long hls = store.enqueue(new DownloadRequest(server.url("/p.m3u8?x=1"), dir.getPath(), "p.mp4", "p.mp4"));
        DownloadItem row = store.getDownload(file);
        assertEquals(server.url("/gone.mp4"), row.getUrl());
        assertEquals(path, row.getFilePath());
        assertEquals(900, row.getState());
        assertEquals(DownloadType.FILE.ordinal(), row.getType());
        List<DownloadItem> queued = store.getDownloadsByStatus(900);
        assertEquals(2, queued.size());
        // Queued rows come back in enqueue order, so the later row is at index 1.
        assertEquals(hls, queued.get(1).getId());
        assertEquals(DownloadType.M3U8.ordinal(), queued.get(1).getType());
        // Both rows are set to each state in turn; hasPendingDownloads is true only while they sit
        // in 900 or 901.
        for (int state : new int[]{900, 901, 902, 903, 904, 905}) {
            store.updateState(hls, state, -1);
            store.updateState(file, state, -1);
            assertEquals("state " + state, state == 900 || state == 901, store.hasPendingDownloads());
        }

        store.updateState(file, 900, -1);
        // A hand-built retry command for the 404 row, replayed directly.
        ServiceController<ForegroundService> svc = run(command(RETRY, file), 1);
        awaitState(file, 904);
        // The failure reason lives in the reason column, read with raw SQL; -105 is the code
        // mapped from SSRV:404.
        try (Cursor c = store.getReadableDatabase().rawQuery("SELECT reason FROM downloads WHERE _id = " + file, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(-105, c.getInt(0));
        }
        // Exactly one request: a 404 fails for good with no retry.
        assertEquals(List.of("/gone.mp4 bytes=0-"), server.requests);
        await(() -> shadowOf(svc.get()).isStoppedBySelf());
    }

    /** Starts MainActivity, lets its WebView client see a request for url, opens the detected list and taps the row's download button. */
    private void downloadFromList(String url) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
        // A null result lets the request go through unchanged; what matters is that the client saw
        // the URL.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url));
        // Storage permission is granted before the download button is tapped.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.findViewById(R.id.counter_fab).performClick();
        // Idling the looper lets the detected list open before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The button is found through the window's decor view rather than the activity content.
        activity.getWindow().getDecorView().findViewById(R.id.current_download_button).performClick();
    }

    private DownloadManagerProvider store() {
        return DownloadManagerProvider.getInstance(app);
    }

    private Intent command(String action, long id) {
        return new Intent(app, ForegroundService.class).putExtra(ACTION, action).putExtra(ID, id);
    }

    private static ServiceController<ForegroundService> run(Intent intent, int startId) {
        // Builds, creates and starts the service with flags 0 and the given startId, as the system
        // would deliver a start.
        return Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, startId);
    }

    /** The first service intent started with this action and (for id > 0) this download id. */
    private Intent started(String action, long id) throws Exception {
        // A one-slot array because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains the queue into started on every poll, so intents are kept even when they do
            // not match.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i);
            }
            for (Intent i : started) {
                // Id 0 matches any download id; otherwise the id extra must match exactly.
                if (action.equals(i.getStringExtra(ACTION)) && (id == 0 || i.getLongExtra(ID, -1) == id)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void awaitState(long id, int state) throws Exception {
        // Checks for null first, because a removed row makes getDownload return null.
        await(() -> store().getDownload(id) != null && store().getDownload(id).getState() == state);
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls for up to 10 seconds and fails with "timed out" when the deadline passes.
     */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs posted work such as toasts and callbacks between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static byte[] bytes(long seed, int length) {
        byte[] b = new byte[length];
        // A seeded Random gives the same bytes for the same seed, so expected bodies can be
        // rebuilt exactly.
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Answers the first request with the first `half` bytes, then waits for `go`; a Range request gets the rest at once. */
    private static HttpServer stallingServer(byte[] body, int half, CountDownLatch go, List<String> ranges) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Keeps only the digits: "bytes=0-" gives 0 and "bytes=100000-" gives 100000.
            int from = Integer.parseInt(range.replaceAll("\\D", ""));
            if (from > 0) {
                // Partial replies say which span they carry, e.g. "bytes 100000-199999/200000".
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // Full replies get 200 with 200000 bytes; resumed replies get 206 with 100000.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (from == 0) {
                    out.write(body, 0, half);
                    out.flush();
                    // Blocks for at most 20 seconds; if the client has gone by then, the next
                    // write throws and the catch swallows it.
                    go.await(20, TimeUnit.SECONDS);
                    // The rest of the body is then sent from half onward.
                    from = half;
                }
                out.write(body, from, body.length - from);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        http.start();
        return http;
    }
}
