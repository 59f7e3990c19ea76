// Stand-in for the support library's NavUtils under its obfuscated name.
package android.support.v4.app;

import android.app.Activity;

public class w {

    // navigateUpFromSameTask
    public static void a(Activity activity) {
        NavUtils.navigateUpFromSameTask(activity);
    }
}
