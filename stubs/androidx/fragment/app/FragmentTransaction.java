// Stand-in for AndroidX fragment's FragmentTransaction: forwards to android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction l(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment);
    }

    public int commit() {
        return transaction.commit();
    }

    public int f() {
        return commit();
    }
}
