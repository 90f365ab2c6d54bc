// Stand-in for AndroidX viewpager's ViewPager: a plain ViewGroup that instantiates every page of its adapter and
// lays them side by side, the current page filling the pager (no swiping; setCurrentItem changes the page).
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    private PagerAdapter adapter;
    private final List<Object> pages = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; i < pages.size(); i++) {
            this.adapter.destroyItem(this, i, pages.get(i));
        }
        pages.clear();
        currentItem = 0;
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add(adapter.instantiateItem(this, i));
        }
        requestLayout();
    }

    /**
     * ViewPager clamps the item to the adapter's range; here any value is kept, and one outside
     * the range leaves no page in view.
     */
    public void setCurrentItem(int item) {
        if (item != currentItem) {
            currentItem = item;
            requestLayout();
            // Only onPageSelected is called here; ViewPager also reports onPageScrolled and
            // scroll-state changes while it scrolls.
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (pageOf(child) - currentItem) * (r - l);
            child.layout(left, 0, left + r - l, b - t);
        }
    }

    private int pageOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
