// Stand-in for AndroidX core's MenuItemCompat: forwards to the platform MenuItem.
package androidx.core.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    public static MenuItem setActionView(MenuItem item, int resId) {
        return item.setActionView(resId);
    }
}
