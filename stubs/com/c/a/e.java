package com.c.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for DialogPlus's content holder interface (com.orhanobut.dialogplus.Holder) under its
 * obfuscated name; q in the app implements it and g is the real ListHolder.
 */
public interface e {
    void a(View header);

    void b(View footer);

    void a(int backgroundRes);

    View a(LayoutInflater inflater, ViewGroup parent);

    void a(View.OnKeyListener keyListener);

    View a();

    View b();
}
