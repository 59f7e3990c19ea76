// Stand-in for the support library's AsyncTaskLoader under its obfuscated name; it is the real
// AsyncTaskLoader, so the real LoaderManager runs it.
package android.support.v4.content;

import android.content.Context;

public abstract class e<D> extends AsyncTaskLoader<D> {

    public e(Context context) {
        super(context);
    }
}
