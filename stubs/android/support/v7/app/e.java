// Stand-in for the support library's AppCompatDelegate under its obfuscated name; each method hands
// on to the real AppCompatDelegate.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class e {
    private final AppCompatDelegate delegate;

    private e(AppCompatDelegate delegate) {
        this.delegate = delegate;
    }

    // create
    public static e a(Activity activity, AppCompatCallback callback) {
        return new e(AppCompatDelegate.create(activity, callback));
    }

    // installViewFactory
    public void h() {
        delegate.installViewFactory();
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
        delegate.onCreate(savedInstanceState);
    }

    // onPostCreate
    public void b(Bundle savedInstanceState) {
        delegate.onPostCreate(savedInstanceState);
    }

    // getSupportActionBar, or null when there is none
    public a a() {
        ActionBar actionBar = delegate.getSupportActionBar();
        return actionBar != null ? new a(actionBar) : null;
    }

    // getMenuInflater
    public MenuInflater b() {
        return delegate.getMenuInflater();
    }

    // setContentView
    public void b(int layoutResId) {
        delegate.setContentView(layoutResId);
    }

    // setContentView
    public void a(View view) {
        delegate.setContentView(view);
    }

    // setContentView
    public void a(View view, ViewGroup.LayoutParams params) {
        delegate.setContentView(view, params);
    }

    // addContentView
    public void b(View view, ViewGroup.LayoutParams params) {
        delegate.addContentView(view, params);
    }

    // onPostResume
    public void e() {
        delegate.onPostResume();
    }

    // setTitle
    public void a(CharSequence title) {
        delegate.setTitle(title);
    }

    // onConfigurationChanged
    public void a(Configuration newConfig) {
        delegate.onConfigurationChanged(newConfig);
    }

    // onStop
    public void d() {
        delegate.onStop();
    }

    // onDestroy
    public void g() {
        delegate.onDestroy();
    }

    // invalidateOptionsMenu
    public void f() {
        delegate.invalidateOptionsMenu();
    }
}
