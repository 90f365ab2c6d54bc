// Stand-in for AndroidX core's MenuItemCompat under its shrunk name c.g.n.h: forwards to the platform MenuItem.
package c.g.n;

import android.view.MenuItem;
import android.view.View;

public class h {

    // getActionView
    public static View a(MenuItem item) {
        return item.getActionView();
    }

    // setActionView
    public static MenuItem c(MenuItem item, int resId) {
        return item.setActionView(resId);
    }
}
