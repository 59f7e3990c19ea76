package com.fendanix.videodownloader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

// Handles opening downloaded files via FileProvider on Android 5+ or legacy intents on older versions
public class FileOpener {

    // Default action uses ACTION_VIEW for standard file opening
    public static void openFile(Context context, String filePath) {
        openFileWithAction(Intent.ACTION_VIEW, context, filePath);
    }

    // Opens a file using the specified action, adapting to Android 5+ FileProvider or legacy Intent
    public static void openFileWithAction(String action, Context context, String filePath) {
        try {
            Intent intent = new Intent(action);
            // Uses FileProvider on Android 5.0+ for secure file URI sharing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This authority must match the FileProvider declared for the app. A file outside
                // its configured paths throws, and the catch shows a toast.
                Uri fileURI = FileProvider.getUriForFile(context, "com.fendanix.videodownloader.provider", new File(filePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The type is null when the extension is unknown, so receiving apps are matched on
                // the data uri alone.
                String mime = getMimeType(filePath);
                intent.setDataAndType(fileURI, mime);
                context.startActivity(Intent.createChooser(intent, "Select Application"));
            } else {
                openFileLegacy(action, context, filePath);
            }
        } catch (Exception e){
            // Every Exception, including having no app to handle the intent, becomes this toast
            // instead of a crash.
            Toast.makeText(context, "Unable to open file", Toast.LENGTH_SHORT).show();
        }
    }

    private static void openFileLegacy(String action, Context context, String filePath) throws IOException {
        Intent intent = new Intent(action);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), getMimeType(filePath));
        context.startActivity(Intent.createChooser(intent, "Select Application"));
    }

    private static String getMimeType(String url) {
        String type = null;
        // A url with no extension yields no MIME type, so this returns null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type;
    }

}
