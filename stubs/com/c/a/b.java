package com.c.a;

import android.view.View;
import android.widget.BaseAdapter;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;

/**
 * Stand-in for DialogPlusBuilder under an obfuscated name; hands on to the real builder.
 */
public class b {
    private final DialogPlusBuilder builder;
    private j clickListener;

    b(DialogPlusBuilder builder) {
        this.builder = builder;
    }

    public b a(e holder) {
        builder.setContentHolder((Holder) holder);
        return this;
    }

    public b a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public b a(int footerLayout) {
        builder.setFooter(footerLayout);
        return this;
    }

    public b b(int headerLayout) {
        builder.setHeader(headerLayout);
        return this;
    }

    public b c(int gravity) {
        builder.setGravity(gravity);
        return this;
    }

    public b a(BaseAdapter adapter) {
        builder.setAdapter(adapter);
        return this;
    }

    public b a(j listener) {
        clickListener = listener;
        return this;
    }

    /**
     * Clicks reach the j listener with the wrapping dialog, as its callers expect.
     */
    public a a() {
        final a dialog = new a();
        if (clickListener != null) {
            builder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View view) {
                    clickListener.a(dialog, view);
                }
            });
        }
        dialog.dialog = builder.create();
        return dialog;
    }
}
