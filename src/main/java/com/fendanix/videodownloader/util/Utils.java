package com.fendanix.videodownloader.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Scanner;

public class Utils {

    // Message format templates
    public static String doneWithSizeFormat = "%s %s done (size : %s)";
    public static String doneFormat = "%s %s done";
    public static String sizeOnlyFormat = "%s  (size : %s)";
    public static String stringFormat = "%s";

    // Hex encoded value, decoded with hexToString
    public static String encodedValue = "636f6d2e70726f6d65746865616e736f6c7574696f6e732e766964656f646f776e6c6f61646572";

    /**
     * megabyte is derived from kilobyte: 1024 * 1024 = 1048576 bytes.
     */
    private static float kilobyte = 1024f;
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private static float megabyte = kilobyte * kilobyte;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // Returns the app package name from the application context
    public static String getAppPackageName(Context context){
        return context.getPackageName();
    }

    // Extracts the file name from the given url/path using File abstraction
    public static String getFileName(String filePath) {
        // A null path makes File throw; the catch then returns the input (null) unchanged.
        try {
            File file = new File(filePath);
            if (file != null) {
                return file.getName();
            } else {
                return filePath;
            }
        } catch (Throwable e) {
        }
        return filePath;
    }

    // Parses the given url and returns the last segment of the Uri path
    public static String getUriLastSegment(String url) {
        // getLastPathSegment gives null when the path has no segments, so callers can receive
        // null.
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getLastPathSegment();
            } else {
                return url;
            }
        } catch (Throwable e) {
        }
        return url;
    }

    // PARAM: uri — input uri
    // RETURNS: last segment of url with playlist extension stripped, e.g. "file.m3u" -> "file"
    // Extended summary: Extracts the last path segment from a URI, then removes trailing ".m3u" or ".m3u8".
    public static String stripPlaylistExtension(String uri){
        try{
            Uri parsed = Uri.parse(uri);
            if (parsed != null) {
                String src = parsed.getLastPathSegment();
                if(src != null){
                    // The match is on the bare suffix, and the cut is at the last dot, e.g.
                    // "clip.m3u8" -> "clip". idx > 0 keeps a name like ".m3u" whole.
                    if (src.endsWith(VideoExtension.m3u.getExtension()) || src.endsWith(VideoExtension.m3u8.getExtension())) {
                        int idx = src.lastIndexOf(".");
                        if (idx > 0) {
                            return src.substring(0, idx);
                        }
                    }
                }
                // Other names are returned as they are, and this can be null when the Uri has no
                // path segments.
                return src;
            }
        } catch (Throwable e) {

        }
        return uri;
    }

    // Returns a name derived from the parent path of the url, replacing slashes with underscores
    public static String getParentPathAsName(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String path = uri.getPath();
                // Example: path "/a/b/x.mp4" -> "/a/b" -> "_a_b". A path with no slash, or a null
                // path, throws and falls back to the url.
                return path.substring(0, path.lastIndexOf("/")).replaceAll("/" ,"_");
            } else {
                return url;
            }
        } catch (Throwable e) {

        }
        return url;
    }

    public static boolean isNotDefaultFolder(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String path = uri.getPath();
                String name = path.substring(0, path.lastIndexOf("/")).replaceAll("/", "_");
                return name != null && !name.equals("_video");
            } else {
                return false;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static String formatSize(long size) {
        // Anything below 1 MB is shown in KB: 1536 -> "1.50 KB", 3145728 -> "3.00 MB".
        if (size < megabyte) {
            return decimalFormat.format(size / kilobyte) + " KB";
        } else {
            return decimalFormat.format(size / megabyte) + " MB";
        }
    }

    // Returns true if the string is null or blank (trimmed length is zero)
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() <= 0;
    }

    // Returns true if the list is null or empty
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    // PARAM: url — full URL to fetch
    // RETURNS: string content that the URL responded with, or null
    // Extended summary: Performs an HTTP GET request with 15s timeouts and reads the full response body via Scanner.
    public static String fetchUrlContent(String url) {
        // A null url, a timeout or any other failure gives null. Lines are joined with no
        // separator, so "a\nb" comes back as "ab".
        if (url != null) {
            Scanner scanner = null;
            HttpURLConnection connection = null;
            try {
                URL u = new URL(url);
                connection = (HttpURLConnection) u
                    .openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                scanner = new Scanner(
                        new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                while (scanner.hasNextLine()) {
                    response.append(scanner.nextLine());
                }
                return response.toString();
            } catch (Throwable e) {
            } finally {
                // The scanner is closed before the connection is dropped. Errors here are
                // swallowed so they cannot replace the returned body.
                if (scanner != null) {
                    try {
                        scanner.close();
                    } catch (Throwable e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable e) {
                    }
                }
            }
        }
        return null;
    }

    // Converts a hex-encoded string to a regular string by parsing each byte as hex
    public static String hexToString(String hexValue){
        // Each pair of hex digits becomes one byte, so an odd length throws. Byte.parseByte only
        // accepts 00 to 7f, e.g. "7f" -> 127. Higher pairs throw NumberFormatException.
        byte[] bytes = new byte[hexValue.length()/2];
        int i = 0;
        for (int j = 0; j < hexValue.length();i++) {
            bytes[i] = Byte.parseByte(hexValue.substring(j, j+2), 16);
            j+=2;
        }
        return new String(bytes);
    }

}
