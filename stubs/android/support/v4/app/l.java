// Stand-in for the support library's FragmentManager under its obfuscated name; wraps the real
// FragmentManager, which p hands to the real FragmentPagerAdapter.
package android.support.v4.app;

public class l {
    final FragmentManager fragmentManager;

    public l(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
