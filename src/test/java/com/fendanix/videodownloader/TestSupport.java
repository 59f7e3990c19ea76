/*
 * Holds two helpers for the tests: a reset of process-wide singletons and a small HTTP file
 * server. resetSingletons shuts down the executor and closes the store, then clears their static
 * instance fields through reflection, so the next getInstance call builds new objects bound to the
 * new application. The in-memory detection list is emptied in place instead. LocalServer binds a
 * free loopback port and answers from its public files map, which tests fill before sending
 * requests.
 */
package com.fendanix.videodownloader;

import com.fendanix.videodownloader.download.downloader.core.DownloadManager;
import com.fendanix.videodownloader.download.downloader.executor.BackgroundExecutor;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared by the tests: resets the process-wide singletons that Robolectric keeps from one test to
 * the next (each test has a new application and new files), and serves files on 127.0.0.1.
 */
public final class TestSupport {

    public static void resetSingletons() throws Exception {
        // The live executor is shut down and the store closed before the fields are cleared, so no
        // worker or open store from the last test carries over.
        BackgroundExecutor executor = (BackgroundExecutor) staticField(BackgroundExecutor.class).get(null);
        if (executor != null) {
            executor.shutdown();
        }
        DownloadManagerProvider store = (DownloadManagerProvider) staticField(DownloadManagerProvider.class).get(null);
        if (store != null) {
            store.close();
        }
        staticField(BackgroundExecutor.class).set(null, null);
        staticField(DownloadManagerProvider.class).set(null, null);
        // Each class must declare a static field named instance; if one is missing, staticField
        // throws NoSuchFieldException.
        staticField(DownloadManager.class).set(null, null);
        // This DownloadManager, written out in full, is a different class from the imported one;
        // it keeps its instance and is only cleared.
        com.fendanix.videodownloader.model.DownloadManager.getInstance().clear();
    }

    private static Field staticField(Class<?> type) throws NoSuchFieldException {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /**
     * Serves the given bodies by path; "Range: bytes=N-" gets a 206 with the rest, an unknown path
     * a 404. Every request is logged as "path range".
     */
    public static class LocalServer {
        public final Map<String, byte[]> files = new HashMap<>();
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        private final HttpServer server;

        public LocalServer() throws IOException {
            // Port 0 asks the system for a free port, which url reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                requests.add(path + " " + range);
                byte[] body = files.get(path);
                // Every non-digit is removed from the header, so "bytes=10-" gives a start of 10.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A start past the end gives a 404, while a start equal to the length gives a 206
                // with an empty body.
                if (body == null || from > body.length) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    if (from > 0) {
                        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    }
                    // A length of -1 tells HttpServer there is no body, which is used when nothing
                    // is left to send; a 10-byte body read from 4 sends 6 bytes.
                    exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from == 0 ? -1 : body.length - from);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body, from, body.length - from);
                    }
                }
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public void stop() {
            server.stop(0);
        }
    }
}
