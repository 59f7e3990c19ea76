// Stand-in for the support library's Fragment under its obfuscated name; it is the real Fragment,
// with its LoaderManager wrapped as v.
package android.support.v4.app;

public class g extends Fragment {

    @Override
    public v getLoaderManager() {
        return new v(super.getLoaderManager());
    }
}
