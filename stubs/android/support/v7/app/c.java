// Stand-in for the support library's AppCompatActivity under its obfuscated name; each method hands
// on to the real AppCompatActivity.
package android.support.v7.app;

import android.support.v4.app.l;
import android.support.v7.widget.Toolbar;

public class c extends AppCompatActivity {

    // setSupportActionBar
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    // getSupportFragmentManager
    public l d() {
        return new l(getSupportFragmentManager());
    }

    // getSupportActionBar, or null when the activity has none
    public a e() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null ? new a(actionBar) : null;
    }
}
