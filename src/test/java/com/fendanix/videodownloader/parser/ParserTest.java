/*
 * Checks the two quality parsers on hand-built JSON: VideoParser.parse on inline metadata, and
 * VimeoParser.parseVideos on configs served by a local HTTP server. describe() checks that each
 * returned item points at the given parent, shares its group and has type EMPTY. It then flattens
 * each item to "label url", so whole lists compare in order.
 */
package com.fendanix.videodownloader.parser;

import static org.junit.Assert.*;

import com.fendanix.videodownloader.TestSupport;
import com.fendanix.videodownloader.model.DownloadItem;
import com.fendanix.videodownloader.model.DownloadType;
import com.fendanix.videodownloader.vimeo.VimeoParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ParserTest {

    /**
     * Builds one JSON file entry with the given type and url.
     */
    private static String file(String type, String url) {
        return "{\"type\":\"" + type + "\",\"url\":\"" + url + "\"}";
    }

    private static List<String> describe(List<DownloadItem> items, DownloadItem parent) {
        List<String> out = new ArrayList<>();
        for (DownloadItem item : items) {
            assertSame(parent, item.getParent());
            assertEquals(parent.getGroup(), item.getGroup());
            assertEquals(DownloadType.EMPTY, item.getType());
            out.add(item.getLabel() + " " + item.getUrl());
        }
        return out;
    }

    // Dailymotion metadata: mp4 wins over m3u8, "auto" is skipped, items sorted by quality rank; unusable input gives null
    @Test
    public void videoParserPrefersMp4AndSortsByRank() {
        // The group is set so describe() can check that each item copies it.
        DownloadItem group = new DownloadItem("http://dm/x8abc", DownloadType.DM);
        group.setGroup("clip");
        String hls = "application/x-mpegURL";
        String json = "{\"qualities\":{"
                + "\"auto\":[" + file("video/mp4", "http://h/auto.mp4") + "],"
                + "\"1080\":[" + file("video/mp4", "http://h/1080.mp4") + "],"
                + "\"144\":[" + file("video/mp4", "http://h/144.mp4") + "],"
                + "\"240\":[" + file(hls, "http://h/240.mp4?x") + "],"
                + "\"380\":[" + file(hls, "http://h/380.m3u8") + "," + file("video/x-flv", "http://h/380.flv") + "],"
                + "\"480\":[" + file("", "http://h/480.flv") + "],"
                + "\"720\":[" + file("video/mp4", "http://h/720.mp4") + "]}}";
        // Expected: auto and the empty-type 480 are dropped; for 380 the flv beats the m3u8 listed
        // first; 240's HLS-typed .mp4 URL is kept.
        assertEquals(List.of("380p http://h/380.flv", "720p http://h/720.mp4", "240p http://h/240.mp4?x",
                "144p http://h/144.mp4", "1080p http://h/1080.mp4"), describe(VideoParser.parse(json, group), group));

        String onlyHls = "{\"qualities\":{\"auto\":[" + file("video/mp4", "http://h/auto.mp4") + "],"
                + "\"720\":[" + file(hls, "http://h/720.m3u8") + "],\"480\":[" + file(hls, "http://h/480.m3u8") + "]}}";
        // With only HLS entries besides auto, those are returned, 480 before 720.
        assertEquals(List.of("480p http://h/480.m3u8", "720p http://h/720.m3u8"), describe(VideoParser.parse(onlyHls, group), group));

        // Null comes from null input, truncated JSON, no qualities key, only text/plain files or
        // only non-numeric quality keys.
        assertNull(VideoParser.parse(null, group));
        assertNull(VideoParser.parse("{\"qualities\":", group));
        assertNull(VideoParser.parse("{\"title\":\"no qualities\"}", group));
        assertNull(VideoParser.parse("{\"qualities\":{\"720\":[" + file("text/plain", "http://h/720.flv") + "]}}", group));
        assertNull(VideoParser.parse("{\"qualities\":{\"hd\":[" + file("video/mp4", "http://h/hd.mp4") + "]}}", group));
    }

    // Vimeo player config fetched over HTTP: progressive files become ranked EMPTY items; unreadable configs give null
    @Test
    public void vimeoParserReadsProgressiveFiles() throws Exception {
        TestSupport.LocalServer server = new TestSupport.LocalServer();
        try {
            StringBuilder files = new StringBuilder();
            // Qualities are listed out of order; the expected result is 360, 720, 240, 1080.
            for (String q : new String[]{"1080", "240", "720", "360"}) {
                files.append(files.length() > 0 ? "," : "").append("{\"quality\":\"").append(q)
                        .append("p\",\"mime\":\"video/mp4\",\"url\":\"http://v/").append(q).append(".mp4\"}");
            }
            server.files.put("/video/7/config", ("{\"request\":{\"files\":{\"progressive\":[" + files + "]}}}").getBytes());
            // A non-JSON body gives null, and so does /video/9/config, which the server does not
            // have.
            server.files.put("/video/8/config", "<html>not json</html>".getBytes());
            DownloadItem detected = new DownloadItem(server.url("/video/7/config"), DownloadType.VM);
            assertEquals(List.of("360p http://v/360.mp4", "720p http://v/720.mp4", "240p http://v/240.mp4", "1080p http://v/1080.mp4"),
                    describe(VimeoParser.parseVideos(detected), detected));

            assertNull(VimeoParser.parseVideos(new DownloadItem(server.url("/video/8/config"), DownloadType.VM)));
            assertNull(VimeoParser.parseVideos(new DownloadItem(server.url("/video/9/config"), DownloadType.VM)));
        } finally {
            // Stopped in finally so a failed assertion never leaves the server running.
            server.stop();
        }
    }
}
