// Stand-in for AndroidX recyclerview's RecyclerView: a plain ViewGroup that creates and binds one view per
// adapter item (no recycling, no scrolling) and lays them out in rows of the layout manager's span count.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    private Adapter<ViewHolder> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    // Re-creates every row; items are bound again once the width is known, as they are bound at layout time.
    void rebuild() {
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // RecyclerView keeps its existing views when its width changes; this one recreates and
        // rebinds every item once the new width is set.
        if (w != oldw && adapter != null) {
            post(this::rebuild);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    // Measures (layout false) or places the children row by row; returns the total height.
    private int place(int width, boolean layout) {
        // Without a layout manager, RecyclerView lays out no children at all; here the items fall
        // back to a single column.
        GridLayoutManager grid = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
        int spans = grid == null ? 1 : grid.spanCount;
        int column = 0, top = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A span size above the span count is clamped here, whereas GridLayoutManager throws
            // IllegalArgumentException for such an item.
            int span = grid == null || grid.spanSizeLookup == null ? 1 : Math.min(grid.spanSizeLookup.getSpanSize(i), spans);
            if (column + span > spans) {
                top += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            int left = width * column / spans, right = width * (column + span) / spans;
            if (layout) {
                child.layout(left, top, right, top + child.getMeasuredHeight());
            } else {
                int height = child.getLayoutParams().height;
                child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), height >= 0
                        ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
        }
        return top + rowHeight;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
