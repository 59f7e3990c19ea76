package com.c.a;

import android.view.View;

/**
 * Stand-in for DialogPlus's OnClickListener under its obfuscated name: called for clicks on the
 * dialog's header and footer views.
 */
public interface j {
    void a(a dialog, View view);
}
