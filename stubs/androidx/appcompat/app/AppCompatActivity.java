// Stand-in for AndroidX appcompat's AppCompatActivity: built on android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.m;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public m getSupportFragmentManager() {
        return new m(getFragmentManager());
    }

    public m u() {
        return getSupportFragmentManager();
    }
}
