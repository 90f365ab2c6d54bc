// Stand-in for AndroidX fragment's Fragment: built on android.app.Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
