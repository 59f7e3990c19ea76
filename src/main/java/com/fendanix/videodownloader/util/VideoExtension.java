/*
 * Lists the video file extensions the app recognizes and tests urls against them. isVideoFile
 * first takes MimeTypeMap's extension and compares it case-insensitively with each constant; when
 * that extension is blank it falls back to the dot suffix of the last path segment, but only for
 * urls that have a host. findByUrl is looser and returns the first constant, in declaration order,
 * whose extension appears anywhere in the url.
 */
package com.fendanix.videodownloader.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Enumerates supported video file extensions and provides lookup
public enum VideoExtension {
    /**
     * Threegp stands for 3gp because a Java enum constant cannot start with a digit.
     */
    Threegp("3gp"), avi("avi"), asf("asf"),
    divx("divx"), f4v("f4v"), flv("flv"),
    /**
     * m3u8 is declared before m3u, so findByUrl on a .m3u8 url returns m3u8 rather than m3u.
     */
    m2v("m2v"), m4v("m4v"), m3u8("m3u8"),
    m3u("m3u"), mkv("mkv"), mp4("mp4"),
    mpeg("mpeg"), mpg("mpg"), mov("mov"),
    ogg("ogg"), rmvb("rmvb"), rm("rm"),
    vob("vob"), webm("webm"), wmv("wmv"),
    wtv("wtv");

    private final String extension;

    /**
     * Built lazily from values() on the first isVideoFile call and kept for later calls.
     */
    private static List<String> extensionList;

    VideoExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension(){
        return this.extension;
    }

    private static void loadExtensions() {
        if (extensionList == null) {
            extensionList = new ArrayList<>();
            for (VideoExtension ext : VideoExtension.values()){
                extensionList.add(ext.getExtension());
            }
        }
    }

    public static boolean isVideoFile(String fileUrl) {
        boolean isVideo = false;
        loadExtensions();
        if (fileUrl != null) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            // Fallback for urls where MimeTypeMap finds no extension. It applies only to urls with
            // a host and tests the last segment's dot extension.
            if (Utils.isBlank(fileExtension)) {
                Uri uri = Uri.parse(fileUrl);
                if (uri != null && uri.getHost() != null) {
                    String source = uri.getLastPathSegment();
                    if (source != null) {
                        for (VideoExtension ext : VideoExtension.values()){
                            // A dot is required before the extension, so a segment clip.mp4
                            // matches while clipmp4 does not.
                            if (source.endsWith("." + ext.getExtension())){
                                isVideo = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                fileExtension = fileExtension.toLowerCase(Locale.US);
                for (VideoExtension ext : VideoExtension.values()){
                    if (fileExtension.equalsIgnoreCase(ext.getExtension())) {
                        isVideo = true;
                        break;
                    }
                }
                if (!isVideo) {
                    if (extensionList.contains(fileExtension)){
                        isVideo = true;
                    }
                }
            }
        }
        return isVideo;
    }

    public static VideoExtension findByUrl(String fileUrl){
        if (!Utils.isBlank(fileUrl)) {
            for (VideoExtension ext: VideoExtension.values()) {
                // This is a plain substring test, so a path like movie.html returns mov.
                if (fileUrl.contains(ext.getExtension())){
                    return ext;
                }
            }
        }
        // Null means the input was blank or no extension matched.
        return null;
    }

}
