// Stand-in for AndroidX fragment's FragmentTransaction: forwards to android.app.FragmentTransaction.
package androidx.fragment.app;

/**
 * AndroidX's class is abstract; this one wraps the platform transaction.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
