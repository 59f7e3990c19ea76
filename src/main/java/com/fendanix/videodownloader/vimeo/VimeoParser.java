package com.fendanix.videodownloader.vimeo;

import com.fendanix.videodownloader.model.DownloadItem;
import com.fendanix.videodownloader.parser.VideoParser;
import com.fendanix.videodownloader.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VimeoParser {
    private static String REQUEST_KEY = "request";
    private static String FILES_KEY = "files";
    private static String PROGRESSIVE_KEY = "progressive";
    private static String QUALITY_KEY = "quality";
    private static String MIME_KEY = "mime";

    /**
     * The detected item's URL is the player's config JSON. Its progressive files (quality "720p", mime, url) are
     * grouped by height as Dailymotion qualities, so VideoParser labels and sorts them the same
     * way. Returns null when the config can't be fetched or read, or holds no usable file.
     */
    public static List<DownloadItem> parseVideos(DownloadItem item) {
        String config = Utils.fetchUrlContent(item.getUrl());
        if (config != null) {
            try {
                JSONArray files = new JSONObject(config).getJSONObject(REQUEST_KEY)
                        .getJSONObject(FILES_KEY).getJSONArray(PROGRESSIVE_KEY);
                JSONObject qualities = new JSONObject();
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    file.put("type", file.optString(MIME_KEY));
                    // "720p" is filed under "720"; VideoParser adds the "p" back as the label.
                    qualities.append(file.getString(QUALITY_KEY).replace("p", ""), file);
                }
                return VideoParser.parse(new JSONObject().put("qualities", qualities).toString(), item);
            } catch (Throwable ex) {
            }
        }
        return null;
    }
}
