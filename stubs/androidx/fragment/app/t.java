// Stand-in for AndroidX fragment's FragmentTransaction under its shrunk name t.
package androidx.fragment.app;

public class t extends FragmentTransaction {

    t(android.app.FragmentTransaction transaction) {
        super(transaction);
    }
}
