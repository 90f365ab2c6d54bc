// Stand-in for AndroidX core's ContextCompat under its shrunk name c.g.e.a_2.
package c.g.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class a_2 extends ContextCompat {

    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static int c(Context context, int id) {
        return getColor(context, id);
    }

    public static Drawable e(Context context, int id) {
        return getDrawable(context, id);
    }
}
