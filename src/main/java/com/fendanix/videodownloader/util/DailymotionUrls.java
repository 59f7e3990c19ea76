package com.fendanix.videodownloader.util;

// Builds the Dailymotion player metadata URL for a video id
public class DailymotionUrls {

    private static String baseUrl = "https://www.dailymotion.com/player/metadata/video/";
    private static String queryParams = "?embedder=https%3A%2F%2Fwww.dailymotion.com%2F&integration=inline";

    // PARAM: videoId — dailymotion video id
    // RETURNS: full embed metadata url string
    // Extended summary: Concatenates the base metadata endpoint with the video id and the standard inline embedder query parameters.
    public static String buildMetadataUrl(String videoId){
        // The id is appended as given, without URL-encoding. For example "abc" gives
        // ".../video/abc?embedder=...".
        return baseUrl + videoId + queryParams;
    }
}
