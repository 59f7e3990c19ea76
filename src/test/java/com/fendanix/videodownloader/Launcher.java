/*
 * Boots the app inside Robolectric the way a device launcher would, then dumps what results to
 * standard output. start finds the launcher activity through the package manager, builds and sets
 * it up, and can submit the url system property through the search box. It then drains the main
 * looper and prints the visible view tree, the latest toast and any dialog that is showing, and
 * finally draws the decor view into a PNG. print walks views depth first and serves both the
 * window dump and the dialog dump.
 */
package com.fendanix.videodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (surefire's default run leaves it out): Robolectric hosts the app, this
 * starts the manifest's launcher activity as Android does, optionally types -Durl=... into the
 * search box and presses search, prints what the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The query is limited to this package, so resolveActivity returns the app's own launcher
        // entry; setting the class name next turns the intent into an explicit one naming that
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the layout exists before
        // the search box is looked up below.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        String url = System.getProperty("url");
        // When the property is absent or empty, no search runs and the screen stays as first
        // shown.
        if (url != null && !url.isEmpty()) {
            EditText search = activity.findViewById(R.id.search_text_view);
            search.setText(url);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Runs the work queued during setup and by the search, so the printed tree, toast and
        // dialog show its effects.
        ShadowLooper.idleMainLooper();

        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
        // class makes draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are turned into resource entry names; views without an id print an
        // empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
