// Stand-in for the support library's LoaderManager under its obfuscated name; every call hands on
// to the fragment's real LoaderManager.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.e;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class v extends LoaderManager {

    /**
     * Loader callbacks under their obfuscated names.
     */
    public interface a<D> {
        // onCreateLoader
        e<D> a(int id, Bundle args);

        // onLoadFinished
        void a(e<D> loader, D data);

        // onLoaderReset
        void a(e<D> loader);
    }

    private final LoaderManager loaderManager;

    v(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    // initLoader
    public <D> Loader<D> a(int id, Bundle args, a<D> callbacks) {
        return loaderManager.initLoader(id, args, adapt(callbacks));
    }

    // restartLoader
    public <D> Loader<D> b(int id, Bundle args, a<D> callbacks) {
        return loaderManager.restartLoader(id, args, adapt(callbacks));
    }

    /**
     * The loaders passed back are the ones a(int, Bundle) created, so the casts to e hold.
     */
    private static <D> LoaderCallbacks<D> adapt(final a<D> callbacks) {
        return new LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return callbacks.a(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a((e<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a((e<D>) loader);
            }
        };
    }

    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return loaderManager.initLoader(id, args, callbacks);
    }

    @Override
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return loaderManager.restartLoader(id, args, callbacks);
    }

    @Override
    public void destroyLoader(int id) {
        loaderManager.destroyLoader(id);
    }

    @Override
    public <D> Loader<D> getLoader(int id) {
        return loaderManager.getLoader(id);
    }

    @Override
    public void markForRedelivery() {
        loaderManager.markForRedelivery();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        loaderManager.dump(prefix, fd, writer, args);
    }
}
