/*
 * Turns Dailymotion metadata JSON into a ranked list of DownloadItem streams. parse reads the
 * qualities object and builds one item per stream entry under each resolution key. It puts each
 * item into an MP4 or an m3u8 bucket, keeps the MP4 bucket when it has entries and the m3u8 one
 * otherwise, then orders the kept list by quality rank. normalize returns the metadata URL that
 * DailymotionUrls builds from a given URL. Any failure while parsing is swallowed, giving null or
 * a partial result instead of an exception.
 */
package com.fendanix.videodownloader.parser;

import com.fendanix.videodownloader.model.DownloadItem;
import com.fendanix.videodownloader.model.DownloadType;
import com.fendanix.videodownloader.util.DailymotionUrls;
import com.fendanix.videodownloader.util.Utils;
import com.fendanix.videodownloader.util.VideoExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoParser {
    /**
     * JSON keys read from the metadata: the qualities object, the auto entries skipped inside it,
     * and each stream's type and url fields.
     */
    private static String QUALITIES_KEY = "qualities";
    private static String AUTO_KEY = "auto";
    private static String TYPE_KEY = "type";
    private static String URL_KEY = "url";

    public static String normalize(String originalUrl) {
        return DailymotionUrls.buildMetadataUrl(originalUrl);
    }

    /**
     * Returns null when the input is null, lacks the text qualities, or yields no MP4 or m3u8
     * entries. group becomes each item's parent and gives the item its group name; a null group
     * leaves both unset.
     */
    public static List<DownloadItem> parse(String dailyMotionMetadata, DownloadItem group) {
        JSONObject qualitiesObj;
        List<DownloadItem> sortedItems = null;
        Map<String, List<DownloadItem>> items = null;

        if (dailyMotionMetadata != null && dailyMotionMetadata != null) {
            items = new HashMap<String, List<DownloadItem>>();
            try {
                items.put("m3u8", new ArrayList<DownloadItem>(10));
                items.put(VideoExtension.mp4.getExtension(), new ArrayList<DownloadItem>(10));

                // A plain substring test avoids building a JSONObject when the key cannot be
                // present.
                if (dailyMotionMetadata.contains(QUALITIES_KEY)) {
                    JSONObject json = new JSONObject(dailyMotionMetadata);
                    qualitiesObj = json.getJSONObject(QUALITIES_KEY);

                    Iterator<String> keysIterator = qualitiesObj.keys();
                    if (keysIterator != null) {

                        while (keysIterator.hasNext()) {
                            String key = keysIterator.next();

                            // Keys that are blank or contain auto are skipped; every other key is
                            // parsed as an integer resolution below.
                            if (Utils.isBlank(key) || key.contains(AUTO_KEY)) {
                                continue;
                            }
                            JSONArray qualityArray = qualitiesObj.getJSONArray(key);

                            // Each array entry becomes its own item, so one resolution can yield
                            // several items with the same label.
                            for (int j = 0; j < qualityArray.length(); j++) {

                                DownloadItem item;
                                JSONObject qualityObj = qualityArray.getJSONObject(j);
                                item = new DownloadItem();
                                item.setParent(group);
                                item.setType(DownloadType.EMPTY);

                                String mime = qualityObj.getString(TYPE_KEY);
                                String urlStr = qualityObj.getString(URL_KEY);

                                item.setUrl(urlStr);

                                if (key != null) {
                                    item.setLabel(key + "p");
                                    // A key that is not a whole number makes Integer.valueOf
                                    // throw, and the catch below then ends parsing.
                                    item.setResolution(Integer.valueOf(key));

                                    // Sort rank from the hundreds digit of the resolution
                                    switch (item.getResolution() / 100) {
                                        // For example, 144 gives rank 4, 240 rank 3, 380 rank 0,
                                        // 480 rank 1 and 720 rank 2, while 1080 or 2160 fall to
                                        // the default rank 10. After sorting, 380p therefore comes
                                        // first and anything of 1000p or more comes last.
                                        case 1:
                                            item.setQuality(4);
                                            break;
                                        case 2:
                                            item.setQuality(3);

                                            break;
                                        case 3:
                                            item.setQuality(0);

                                            break;
                                        case 4:
                                            item.setQuality(1);
                                            break;
                                        case 7:
                                            item.setQuality(2);
                                            break;

                                        default:
                                            item.setQuality(10);
                                    }
                                }

                                // An entry whose type mentions video goes to the MP4 bucket.
                                // Otherwise the URL decides, with the MP4 extension checked before
                                // m3u8, and an entry that matches neither is dropped.
                                if (mime != null && mime.contains("video")) {
                                    items.get(VideoExtension.mp4.getExtension()).add(item);
                                } else {
                                    if (urlStr.contains(VideoExtension.mp4.getExtension()))
                                        items.get(VideoExtension.mp4.getExtension()).add(item);
                                    else if (urlStr.contains(VideoExtension.m3u8.getExtension()))
                                        items.get(VideoExtension.m3u8.getExtension()).add(item);
                                }

                            }

                        }
                        // MP4 streams win outright: m3u8 entries are used only when no MP4 entry
                        // was found and are never mixed in.
                        if (!items.get(VideoExtension.mp4.getExtension()).isEmpty()) {
                            sortedItems = new ArrayList<DownloadItem>(items.get(VideoExtension.mp4.getExtension()));
                        } else if (!items.get("m3u8").isEmpty()) {
                            sortedItems = new ArrayList<DownloadItem>(items.get("m3u8"));
                        } else {
                            return null;
                        }

                        items.clear();
                        if (sortedItems != null && !sortedItems.isEmpty()) {
                            // Collections.sort is stable, so streams with the same rank keep the
                            // order in which they were added.
                            Collections.sort(sortedItems, new Comparator() {
                                public int compare(Object itemA, Object itemB) {
                                    return compareQuality((DownloadItem) itemA, (DownloadItem) itemB);
                                }

                                public int compareQuality(DownloadItem a, DownloadItem b) {
                                    return a.getQuality().compareTo(b.getQuality());
                                }
                            });
                        }
                        return sortedItems;
                    }
                }
            } catch (Throwable ex) {
            }
        }

        // Reached when the text lacks qualities, when keys returned null, or when something threw;
        // sortedItems is then null unless the failure came after a bucket was chosen.
        return sortedItems;
    }

}
