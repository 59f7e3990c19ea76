// Stand-in for the support library's FragmentPagerAdapter under its obfuscated name; the real
// adapter's callbacks hand on to the obfuscated ones that subclasses override.
package android.support.v4.app;

public abstract class p extends FragmentPagerAdapter {

    public p(l fragmentManager) {
        super(fragmentManager.fragmentManager);
    }

    // getItem
    public abstract g a(int position);

    // getCount
    public abstract int b();

    // getPageTitle
    public CharSequence c(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }
}
