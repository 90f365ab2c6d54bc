// Stand-in for android-times-square's CalendarCellView (a TextView per day, as in 1.5). States for selectors:
// state_activated = selectable (in range and passed by the filter), state_checked = highlighted,
// state_selected = the selected date.
package com.squareup.timessquare;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

public class CalendarCellView extends TextView {

    private static final int[] HIGHLIGHTED = {android.R.attr.state_checked};

    Date date;
    private boolean highlighted;

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (highlighted) {
            mergeDrawableStates(state, HIGHLIGHTED);
        }
        return state;
    }
}
