// Stand-in for android-flipview's FlipView: shows the adapter's current page (no flip animation); flipTo(page)
// turns to a page and tells the OnFlipListener.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    private ListAdapter adapter;
    private OnFlipListener onFlipListener;
    private int currentPage;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }
    };

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        currentPage = 0;
        showPage();
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    /**
     * This stub has no range check. android-flipview throws IllegalArgumentException for a page
     * that does not exist, while here the listener is still told.
     */
    public void flipTo(int page) {
        currentPage = page;
        showPage();
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    private void showPage() {
        removeAllViews();
        if (currentPage < adapter.getCount()) {
            addView(adapter.getView(currentPage, null, this));
        }
    }

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }
}
