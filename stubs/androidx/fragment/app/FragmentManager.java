// Stand-in for AndroidX fragment's FragmentManager: forwards to the activity's android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public t beginTransaction() {
        return new t(manager.beginTransaction());
    }

    public t i() {
        return beginTransaction();
    }
}
