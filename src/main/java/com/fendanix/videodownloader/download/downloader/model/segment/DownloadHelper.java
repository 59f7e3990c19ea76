package com.fendanix.videodownloader.download.downloader.model.segment;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads HLS playlists into download plans.
 */
public class DownloadHelper {

    /**
     * A master playlist is followed to its first variant. Returns null when a playlist cannot be
     * read or the media playlist lists no segments.
     */
    public static DownloadPlan loadPlan(String link) {
        try {
            List<String> lines = readLines(link);
            String variant = firstVariant(lines);
            if (variant != null) {
                link = resolveLink(variant, link);
                lines = readLines(link);
            }
            // In a media playlist every line that is neither blank nor a tag is a segment URI.
            List<FileRange> ranges = new ArrayList<>();
            for (String line : lines) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    ranges.add(new FileRange(Uri.parse(line)));
                }
            }
            return ranges.isEmpty() ? null : new DownloadPlan(link, ranges);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Example: "seg1.ts" against "http://h/v/index.m3u8" gives "http://h/v/seg1.ts"; an absolute
     * partUri is returned as it is, and so is one that cannot be resolved.
     */
    public static String resolveLink(String partUri, String playlistLink) {
        try {
            return new URL(new URL(playlistLink), partUri).toString();
        } catch (MalformedURLException e) {
            return partUri;
        }
    }

    /**
     * The URI line after the first #EXT-X-STREAM-INF tag, or null in a media playlist.
     */
    private static String firstVariant(List<String> lines) {
        boolean inVariant = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                inVariant = true;
            } else if (inVariant && !line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }

    /**
     * Trimmed lines of the reply; a reply of 400 or above throws from getInputStream.
     */
    private static List<String> readLines(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
            return lines;
        } finally {
            if (reader != null) reader.close();
            connection.disconnect();
        }
    }
}
