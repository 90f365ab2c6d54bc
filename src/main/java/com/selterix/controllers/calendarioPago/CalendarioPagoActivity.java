/*
 * Screen that loads a payment calendar from the server and shows it in a times-square
 * CalendarPickerView. onCreate installs a loading fragment as AppUtils.appState, then starts the
 * query; onResponse parses each row into a Schedule and collects payment dates, then
 * configureCalendar sets the visible range, selectable days, highlights and the initial selection.
 * Tapping a payment date opens a dialog with that entry's title and purchase period. Parse or data
 * failures hide the calendar and show the empty state through AppUtils.appState.
 */
package com.selterix.controllers.calendarioPago;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import farm.records.Schedule;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarioPagoActivity extends AppCompatActivity implements NetworkListener, CalendarPickerView.OnDateSelectedListener, View.OnClickListener {

    private CalendarPickerView calendarPicker;
    /**
     * Payment dates taken from rows that have one; used to filter selectable cells, as highlighted
     * dates and to pick the initial selection.
     */
    private ArrayList<Date> availableDates;
    private RelativeLayout calendarLayout;
    /**
     * One entry per response row, including rows without a payment date; searched by
     * onDateSelected.
     */
    private ArrayList<Schedule> calendarEntries;
    /**
     * Used by showLoadingFragment to place loadingFragment in the fl_load container.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();


    @SuppressLint("SimpleDateFormat")
    private void configureCalendar(String title, String beginDate, String endDate) {


        try {
            AppUtils.appState.hideContent();

            // With no payment dates the picker is never initialized; only the empty state is
            // shown.
            if (availableDates.isEmpty()) {
                calendarLayout.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
                return;
            }

            calendarLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat dateFormatI = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormatI.parse(endDate));
            cal.add(Calendar.DATE, 1);  //minus number would decrement the days
            // An empty or malformed begin or end string throws ParseException here, which the
            // catch below turns into the empty state.
            Date initDate = new SimpleDateFormat("yyyyMMdd").parse(beginDate);
            Date fSDate = new SimpleDateFormat("yyyyMMdd").parse(endDate);
            // CalendarPickerView treats the max date as exclusive, so one day is added to keep the
            // last day visible: an end string for the last day of a month yields midnight of the
            // first day of the next month.
            Date finalDate = DateUtils.addDays(fSDate, 1);

            List<CalendarCellDecorator> mDecorators = new ArrayList<>();
            // Every cell gets the same background and text color selectors, so selected and
            // highlighted looks come from the selector drawables' states.
            mDecorators.add(new CalendarCellDecorator() {
                @Override
                public void decorate(CalendarCellView calendarCellView, Date date) {
                    calendarCellView.setBackgroundResource(R.drawable.calendar_bg_corte_selector);
                    calendarCellView.setTextColor(getResources().getColorStateList(R.color.calendar_pago_text_selector));
                }
            });

            calendarPicker.setDecorators(mDecorators);
            // Funciones aplicadas en calendar clic para saber la fecha seleccionada
            calendarPicker.setOnDateSelectedListener(this);

            calendarPicker.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
                @Override
                public void onInvalidDateSelected(Date date) {
                }
            });
            // Holds local midnight of the current day, and is used both in the filter and in
            // the comparison with parsed dates.
            final Date today = new SimpleDateFormat("yyyyMMdd").parse(new SimpleDateFormat("yyyyMMdd").format(new Date()));

            calendarPicker.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
                @Override
                public boolean isDateSelectable(Date date) {
                    // Matching relies on both sides being local-midnight Date values, as produced
                    // by parsing yyyyMMdd strings; today is always selectable even if it is not a
                    // payment date.
                    return availableDates.contains(date) || today.equals(date);
                }
            });


            CalendarPickerView.FluentInitializer initializer = calendarPicker.init(initDate, finalDate);
            // Sorts a copy so the stored order is untouched, then keeps the latest payment date
            // not after today: with payment days 5, 12 and 19 and today on the 15th, the loop
            // keeps 12 and stops at 19.
            List<Date> list = new ArrayList<>(availableDates);
            Collections.sort(list);
            Date nearToday = null;
            for (Date date : list) {
                if (date.compareTo(today) > 0) {
                    break;
                }
                nearToday = date;
            }

            if (nearToday != null) {
                initializer.withSelectedDate(nearToday);

            } else if (today.getTime() < finalDate.getTime() && today.getTime() >= initDate.getTime()) {
                initializer.withSelectedDate(today);
            }
            initializer.withHighlightedDates(availableDates);
        } catch (Exception e) {
            e.printStackTrace();
            calendarLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Calendario de Pago");
        calendarPicker = (CalendarPickerView) findViewById(R.id.calendarView);
        availableDates = new ArrayList<>();
        calendarEntries = new ArrayList<>();
        calendarLayout = findViewById(R.id.rlcalendar);
        calendarLayout.setVisibility(View.GONE);

        // The query runs as soon as views exist; the result arrives later in onResponse.
        requestCalendar();

    }

    /**
     * Installs the loading fragment and stores it in AppUtils.appState, which configureCalendar
     * and onResponse use later to hide content and show the empty state, so it must run before the
     * request starts.
     */
    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void requestCalendar() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        // The query id is looked up by name in the user's map; string concatenation turns a
        // missing id into the text "null".
        params.addParam("idquery", "" + session.session.user.queryIds.get("SelterixCalendarioPagos"));
        params.addParam("almacen", session.session.user.warehouse);
        // Results go to this activity's onResponse; the shared ErrorResponseHandler is passed as
        // the error handler.
        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e("calendariopago", "" + params.getUrl());
    }

    private void showDateDialog(String message, Date date) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(AppUtils.formatDate(date));
        alert.setCancelable(true);
        alert.setMessage(message);
        // The HTML font tag renders the button label in black.
        Spanned cerrarText = Html.fromHtml("<font color='#000000'>Cerrar</font>");
        alert.setPositiveButton(cerrarText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }


    @Override
    public void onResponse(RequestParams params, Object result) {
        // Only String results from a QueriesRequest are handled; any other caller or result type
        // is ignored.
        if (params.isCaller(QueriesRequest.class)) {
            if (result instanceof String) {
                try {
                    String value = (String) result;
                    JSONObject respObj = new JSONObject(value);
                    // A status other than OK leaves the screen unchanged: no entries are added and
                    // no empty state is shown.
                    if (respObj.getString("status").equals("OK")) {
                        JSONArray data = respObj.getJSONObject("results").getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            Schedule entry = new Schedule();
                            // A row without a usable CalendarioDiaPago still becomes an entry, but
                            // with a null startDate, so it is never selectable or shown in a
                            // dialog.
                            Date date = data.getJSONObject(i).getJSONObject("row").has("CalendarioDiaPago") && !data.getJSONObject(i).getJSONObject("row").isNull("CalendarioDiaPago") ?
                                    new SimpleDateFormat("yyyyMMdd").parse(data.getJSONObject(i).getJSONObject("row").getString("CalendarioDiaPago")) : null;
                            entry.startDate = date;
                            if (data.getJSONObject(i).getJSONObject("row").has("CalendarioDiaPagoSemana") && !data.getJSONObject(i).getJSONObject("row").isNull("CalendarioDiaPagoSemana")) {
                                entry.title = data.getJSONObject(i).getJSONObject("row").getString("CalendarioDiaPagoSemana");
                            }
                            if (data.getJSONObject(i).getJSONObject("row").has("CalendarioPagosFechaInicioCompras") && !data.getJSONObject(i).getJSONObject("row").isNull("CalendarioPagosFechaInicioCompras")) {
                                entry.endDate = new SimpleDateFormat("yyyyMMdd").parse(data.getJSONObject(i).getJSONObject("row").getString("CalendarioPagosFechaInicioCompras"));
                            }
                            if (data.getJSONObject(i).getJSONObject("row").has("CalendarioPagosFechaFinCompras") && !data.getJSONObject(i).getJSONObject("row").isNull("CalendarioPagosFechaFinCompras")) {
                                entry.dueDate = new SimpleDateFormat("yyyyMMdd").parse(data.getJSONObject(i).getJSONObject("row").getString("CalendarioPagosFechaFinCompras"));
                            }
                            if (date != null) {
                                availableDates.add(date);
                            }
                            calendarEntries.add(entry);
                        }
                        // annex.extra must be present; if it is missing, getJSONObject throws
                        // JSONException and the empty state is shown.
                        JSONObject extra = respObj.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                        String title = extra.has("CalendarioPagoNombre") && !extra.isNull("CalendarioPagoNombre") ?
                                extra.getString("CalendarioPagoNombre") : "";

                        // Missing or null begin and end dates become empty strings, which fail to
                        // parse in configureCalendar and lead to the empty state there.
                        String beginDate = extra.has("CalendarioPagoFechaInicio") && !extra.isNull("CalendarioPagoFechaInicio") ?
                                extra.getString("CalendarioPagoFechaInicio") : "";

                        String endDate = extra.has("CalendarioPagoFechaFinal") && !extra.isNull("CalendarioPagoFechaFinal") ?
                                extra.getString("CalendarioPagoFechaFinal") : "";

                        configureCalendar(title, beginDate, endDate);

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();

                    // JSON errors and any other exception, such as a date that fails to parse,
                    // switch to the empty state.
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                }

            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception exception) {
        // Nothing
    }

    @Override
    public void onDateSelected(Date date) {
        // Every entry is checked, so several entries sharing one payment date each open their own
        // dialog; a missing title or period value is concatenated as "null".
        for (int x = 0; x < calendarEntries.size(); x++) {
            if (date.equals(calendarEntries.get(x).startDate)) {
                String message = calendarEntries.get(x).title + " (Del " + AppUtils.formatDate(calendarEntries.get(x).endDate) + " al " + AppUtils.formatDate(calendarEntries.get(x).dueDate) + ")";
                showDateDialog(message, date);
            }
        }
    }

    @Override
    public void onDateUnselected(Date date) {
        // Nothing
    }

    @Override
    public void onClick(View v) {
        // Nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario_pago);

        // Must come before initViews, which starts the request whose handling uses
        // AppUtils.appState.
        showLoadingFragment();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow in the action bar behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * addDays goes through Calendar, so month and year rollover are handled and a negative count
     * moves the date backwards.
     */
    public static class DateUtils {

        public static Date addDays(Date date, int i) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i);
            return calendar.getTime();
        }
    }

}
