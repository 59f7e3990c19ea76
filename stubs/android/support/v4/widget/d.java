// Stand-in for the support library's CursorAdapter under its obfuscated name; it is the real
// CursorAdapter.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class d extends CursorAdapter {

    public d(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    // swapCursor: the old cursor is not closed, since the LoaderManager owns loader cursors
    public void b(Cursor cursor) {
        swapCursor(cursor);
    }
}
