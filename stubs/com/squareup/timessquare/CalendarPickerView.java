// Stand-in for android-times-square's CalendarPickerView: a scrolling column of month grids of CalendarCellView,
// from init(min, max) (max exclusive); a tap on a day selects it or reports it as invalid.
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends ScrollView {

    private final LinearLayout months;
    private final List<CalendarCellView> cells = new ArrayList<>();
    private List<CalendarCellDecorator> decorators = Collections.emptyList();
    private OnDateSelectedListener dateListener;
    private OnInvalidDateSelectedListener invalidDateListener;
    private DateSelectableFilter dateSelectableFilter;
    private Date minDate, maxDate;
    private CalendarCellView selectedCell;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months);
    }

    /**
     * This stub does not check its arguments. times-square throws IllegalArgumentException when
     * either date is null or minDate is not before maxDate.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = midnight(minDate).getTime();
        this.maxDate = maxDate;
        months.removeAllViews();
        cells.clear();
        selectedCell = null;
        Calendar month = midnight(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxDate)) {
            addMonth(month);
            month.add(Calendar.MONTH, 1);
        }
        return new FluentInitializer();
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators;
        for (CalendarCellView cell : cells) {
            decorate(cell);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidDateListener = listener;
    }

    public void setDateSelectableFilter(DateSelectableFilter filter) {
        dateSelectableFilter = filter;
    }

    private void addMonth(Calendar month) {
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        months.addView(title);
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        LinearLayout names = new LinearLayout(getContext());
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(new SimpleDateFormat("EEE").format(day.getTime()));
            names.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DATE, 1);
        }
        months.addView(names);
        day.add(Calendar.DATE, -7);
        do {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                CalendarCellView cell = new CalendarCellView(getContext());
                if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                    cell.setVisibility(INVISIBLE);
                } else {
                    cell.date = day.getTime();
                    cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                    cell.setActivated(isSelectable(cell.date));
                    cell.setOnClickListener(this::onCellClicked);
                    decorate(cell);
                    cells.add(cell);
                }
                week.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DATE, 1);
            }
            months.addView(week);
        } while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
    }

    private void decorate(CalendarCellView cell) {
        for (CalendarCellDecorator decorator : decorators) {
            decorator.decorate(cell, cell.date);
        }
    }

    private boolean isSelectable(Date date) {
        return !date.before(minDate) && date.before(maxDate)
                && (dateSelectableFilter == null || dateSelectableFilter.isDateSelectable(date));
    }

    private void onCellClicked(View view) {
        CalendarCellView cell = (CalendarCellView) view;
        if (!isSelectable(cell.date)) {
            // With no listener set, this stub does nothing on an invalid tap. times-square shows a
            // Toast through its default invalid-date listener.
            if (invalidDateListener != null) {
                invalidDateListener.onInvalidDateSelected(cell.date);
            }
            return;
        }
        if (selectedCell != null && selectedCell != cell) {
            selectedCell.setSelected(false);
            if (dateListener != null) {
                dateListener.onDateUnselected(selectedCell.date);
            }
        }
        selectedCell = cell;
        cell.setSelected(true);
        if (dateListener != null) {
            dateListener.onDateSelected(cell.date);
        }
    }

    private static Calendar midnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public class FluentInitializer {

        /**
         * A date that matches no cell is silently ignored here. times-square throws
         * IllegalArgumentException for a selected date outside minDate to maxDate.
         */
        public FluentInitializer withSelectedDate(Date date) {
            Date day = midnight(date).getTime();
            for (CalendarCellView cell : cells) {
                if (cell.date.equals(day)) {
                    if (selectedCell != null) {
                        selectedCell.setSelected(false);
                    }
                    selectedCell = cell;
                    cell.setSelected(true);
                }
            }
            return this;
        }

        public FluentInitializer withHighlightedDates(Collection<Date> dates) {
            List<Date> days = new ArrayList<>();
            for (Date date : dates) {
                days.add(midnight(date).getTime());
            }
            for (CalendarCellView cell : cells) {
                if (days.contains(cell.date)) {
                    cell.setHighlighted(true);
                }
            }
            return this;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }
}
