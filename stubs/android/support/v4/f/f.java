// Stand-in for the support library's LongSparseArray under its obfuscated name; each method hands
// on to the real LongSparseArray.
package android.support.v4.f;

import android.support.v4.util.LongSparseArray;

public class f<V> extends LongSparseArray<V> {

    // get
    public V a(long key) {
        return get(key);
    }

    // put
    public void b(long key, V value) {
        put(key, value);
    }

    // remove
    public void c(long key) {
        remove(key);
    }

    // size
    public int b() {
        return size();
    }

    // valueAt
    public V c(int index) {
        return valueAt(index);
    }

    // clear
    public void c() {
        clear();
    }
}
