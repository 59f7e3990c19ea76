package com.fendanix.videodownloader.util;

// Enumeration of available search engines with their URL templates for video-only search queries
public enum SearchEngine {
    /**
     * Each template's %s is where the query goes. Codes are not in declaration order (Bing is "2",
     * Yahoo "3"), so look engines up by code, never by ordinal.
     */
    SEARCH_ENGINE_GOOGLE("1", "http://google.com/search?tbm=vid&q=%s -youtube -site:youtube.com"),
    SEARCH_ENGINE_YAHOO("3", "http://video.search.yahoo.com/search/video?q=%s -youtube"),
    SEARCH_ENGINE_BING("2", "https://www.bing.com/videos/search?scope=video&q=%s -youtube");

    private String urlTemplate;
    private String code;

    SearchEngine(String code, String urlTemplate){
        this.code = code;
        this.urlTemplate = urlTemplate;
    }

    public String getUrlTemplate(){
        return this.urlTemplate;
    }

    public String getCode(){
        return this.code;
    }

    // Returns the search engine whose code matches the given string, defaults to Google
    public static SearchEngine fromCode(String code){
        // Switching on a null code throws NullPointerException; any other unknown code gives
        // Google.
        switch (code){
            case "1":
                return SEARCH_ENGINE_GOOGLE;
            case "2":
                return SEARCH_ENGINE_BING;
            case "3":
                return SEARCH_ENGINE_YAHOO;
            default:
                return SEARCH_ENGINE_GOOGLE;
        }
    }

}
