package com.c.a;

import android.content.Context;
import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;

/**
 * Stand-in for DialogPlus under its obfuscated name; hands on to the real com.orhanobut.dialogplus
 * dialog.
 */
public class a {
    DialogPlus dialog;

    public static b a(Context context) {
        return new b(DialogPlus.newDialog(context));
    }

    public void a() {
        dialog.show();
    }

    public boolean b() {
        return dialog.isShowing();
    }

    public void c() {
        dialog.dismiss();
    }

    public View d() {
        return dialog.getFooterView();
    }
}
