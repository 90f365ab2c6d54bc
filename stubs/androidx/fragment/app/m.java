// Stand-in for AndroidX fragment's FragmentManager under its shrunk name m.
package androidx.fragment.app;

public class m extends FragmentManager {

    public m(android.app.FragmentManager manager) {
        super(manager);
    }
}
