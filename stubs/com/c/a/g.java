package com.c.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.ListHolder;

/**
 * Stand-in for DialogPlus's ListHolder under its obfuscated name: the real ListHolder, reachable
 * through the holder names of e.
 */
public class g extends ListHolder implements e {
    @Override
    public void a(View header) {
        addHeader(header);
    }

    @Override
    public void b(View footer) {
        addFooter(footer);
    }

    @Override
    public void a(int backgroundRes) {
        setBackgroundResource(backgroundRes);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup parent) {
        return getView(inflater, parent);
    }

    @Override
    public void a(View.OnKeyListener keyListener) {
        setOnKeyListener(keyListener);
    }

    @Override
    public View a() {
        return getInflatedView();
    }

    @Override
    public View b() {
        return getFooter();
    }
}
