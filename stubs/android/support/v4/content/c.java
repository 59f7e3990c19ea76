// Stand-in for the support library's ContextCompat under its obfuscated name.
package android.support.v4.content;

import android.content.Context;

public class c {

    // checkSelfPermission
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
