// Stand-in for AndroidX viewpager's PagerAdapter under its shrunk name a_2: d = getCount, h = isViewFromObject,
// g = instantiateItem, a = destroyItem.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 extends PagerAdapter {

    public abstract int d();

    public abstract boolean h(View view, Object object);

    public abstract Object g(ViewGroup container, int position);

    public abstract void a(ViewGroup container, int position, Object object);

    @Override
    public int getCount() {
        return d();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return h(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return g(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }
}
