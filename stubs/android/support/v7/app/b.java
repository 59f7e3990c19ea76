// Stand-in for the support library's AlertDialog under its obfuscated name; only its builder is
// used, and it hands on to the real AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b {

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        // setMessage
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // setView
        public a b(View view) {
            builder.setView(view);
            return this;
        }

        // setView from a layout resource
        public a a(int layoutResId) {
            builder.setView(layoutResId);
            return this;
        }

        // setCancelable
        public a a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        // setPositiveButton
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        // setNegativeButton
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        // create
        public AlertDialog b() {
            return builder.create();
        }

        // show
        public AlertDialog c() {
            return builder.show();
        }
    }
}
