/*
 * Lists the campaigns through CampanaAjustesAdapter and lets the user choose a from/to month range
 * in a footer, keeping the range in SessionHolder's userData as "yyyyMMdd" strings, written here
 * with fromDate on day 01 and toDate on its month's last day. Choosing a month in the date dialog
 * writes one end; adjustDates then clamps the other end when the range is reversed or longer than
 * 365 days. Finally updateDateLabels refreshes both footer labels, sets a "Desde MM/yyyy a
 * MM/yyyy" title and saves the session. The picker is bounded by the earliest campaign start and
 * the latest campaign end.
 */
package com.selterix.controllers.ajustes;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.core.session.SessionHolder;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CampanaAjustesActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Static so the static setDefaultDates can write to them; both are assigned in addFooter, so
     * setDefaultDates works only after a footer has been built.
     */
    private static TextView toDateText, fromDateText;
    private CampanaAjustesAdapter campaignAdapter;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private static final String logTag = CampanaAjustesActivity.class.getName();


    /**
     * Resets the range to the selected campaign: fromDate becomes the first day of its start month
     * and toDate the last day of its end month, e.g. startDate "202207..." and endDate "202306..."
     * give "20220701" and "20230630". The title is cleared and pendingUpdate set true before
     * saving, the reverse of what updateDateLabels does.
     */
    public static void setDefaultDates(){
        String fromMonth = SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).startDate.substring(4,6);
        String fromYear = SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).startDate.substring(0,4);
        SessionHolder.instance.appState.userData.fromDate=fromYear+fromMonth+"01";
        String formatename = StringUtils.capitalize(getMonthName(Integer.valueOf(fromMonth)));
        fromDateText.setText(formatename+" "+fromYear);
        String toMonth = SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).endDate.substring(4,6);
        String toYear = SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).endDate.substring(0,4);
        int lastDayOfMonth = AppUtils.daysInMonth(Integer.valueOf(toMonth), Integer.valueOf(toYear));
        SessionHolder.instance.appState.userData.toDate=toYear+toMonth+lastDayOfMonth;
        String formatenameTo = StringUtils.capitalize(getMonthName(Integer.valueOf(toMonth)));
        toDateText.setText(formatenameTo+" "+toYear);
        SessionHolder.instance.state.settings.title= "";
        SessionHolder.instance.appState.userData.pendingUpdate=true;
        SessionHolder.instance.save();
    }

    /**
     * AppUtils.updateDateKeys runs before the stored range is read; each end is then shown as a
     * capitalized default-locale month name plus the year, e.g. fromDate "20230301" shows the name
     * for March followed by " 2023".
     */
    private void updateDateLabels(){
        AppUtils.updateDateKeys();

        String fromYear = SessionHolder.instance.appState.userData.fromDate.substring(0, 4);
        String fromMonth = SessionHolder.instance.appState.userData.fromDate.substring(4, 6);
        String fromMonthName = StringUtils.capitalize(getMonthName(Integer.valueOf(fromMonth)));
        fromDateText.setText(fromMonthName+" "+fromYear);

        String toYear = SessionHolder.instance.appState.userData.toDate.substring(0, 4);
        String toMonth = SessionHolder.instance.appState.userData.toDate.substring(4, 6);
        String toMonthName = StringUtils.capitalize(getMonthName(Integer.valueOf(toMonth)));
        toDateText.setText(toMonthName+" "+toYear);

        // Example: fromDate "20230301" and toDate "20240229" give the title "Desde 03/2023 a
        // 02/2024".
        SessionHolder.instance.state.settings.title= "Desde " + SessionHolder.instance.appState.userData.fromDate.substring(4, 6) + "/" + SessionHolder.instance.appState.userData.fromDate.substring(0, 4)  + " a " + SessionHolder.instance.appState.userData.toDate.substring(4, 6) + "/" + SessionHolder.instance.appState.userData.toDate.substring(0, 4);
        SessionHolder.instance.appState.userData.pendingUpdate=false;
        SessionHolder.instance.save();
    }

    /**
     * Whole days from startDate to endDate, negative when endDate is earlier; TimeUnit.convert
     * truncates toward zero, so a partial day is dropped. Example: 20230101 to 20230131 gives 30.
     */
    private long daysBetween(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * month is expected 1-based, 1 to 12, which is why the names array is indexed at month - 1.
     */
    private static String getMonthName(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cambiar campaña");
        listView = (ListView)findViewById(R.id.lvajustescampana);
        setupList();
    }

    /**
     * An empty stored fromDate or toDate falls back to the selected campaign's range through
     * setDefaultDates, which relies on fromDateText and toDateText being assigned just above.
     * Tapping the "desde" row edits fromDate (type 1) and the "hasta" row edits toDate (type 2).
     */
    private void addFooter(){
        ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.footer_ajustes_campana, listView, false);

        ConstraintLayout desdeLayout = (ConstraintLayout) layout.findViewById(R.id.cldesde);
        ConstraintLayout hastaLayout = (ConstraintLayout) layout.findViewById(R.id.clhasta);

        fromDateText = (TextView)layout.findViewById(R.id.tvfechad);
        toDateText = (TextView)layout.findViewById(R.id.tvfechah);

        if(SessionHolder.instance.appState.userData.fromDate.isEmpty()){
            setDefaultDates();
        } else {
            String fromYear = SessionHolder.instance.appState.userData.fromDate.substring(0, 4);
            String fromMonth = SessionHolder.instance.appState.userData.fromDate.substring(4, 6);
            String formatename = StringUtils.capitalize(getMonthName(Integer.valueOf(fromMonth)));
            fromDateText.setText(formatename+" "+fromYear);
        }

        if(SessionHolder.instance.appState.userData.toDate.isEmpty()){
            setDefaultDates();
        } else {
            String toYear = SessionHolder.instance.appState.userData.toDate.substring(0, 4);
            String toMonth = SessionHolder.instance.appState.userData.toDate.substring(4, 6);
            String formatename = StringUtils.capitalize(getMonthName(Integer.valueOf(toMonth)));

            toDateText.setText(formatename+" "+toYear);
        }


        desdeLayout.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showDatePicker(1);
                    }
                });

        hastaLayout.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showDatePicker(2);
                    }
                });

        // Passing false keeps the footer from being selectable as a list item; the click listeners
        // on its inner rows still fire.
        listView.addFooterView(layout, null, false);
    }

    private void addHeader(){
        ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.header_ajustes_campana, listView, false);
        listView.addHeaderView(layout, null, false);
    }

    /**
     * Called from initViews once listView is found; addFooter needs that listView both as the
     * inflate parent and as the host for the footer.
     */
    private void setupList(){
        campaignAdapter = new CampanaAjustesAdapter(this, SessionHolder.instance.appState.campaignData.campaigns);
        listView.setAdapter(campaignAdapter);
        addHeader();
        addFooter();
    }

    /**
     * lastDate names the end the user just changed, 1 for fromDate and 2 for toDate; the other end
     * is the one moved to fit.
     */
    private void adjustDates(int lastDate){
        // Replace the day of the to-date with the last day of its month
        SessionHolder.instance.appState.userData.toDate = SessionHolder.instance.appState.userData.toDate.substring(0, SessionHolder.instance.appState.userData.toDate.length() -2);
        int toYear = Integer.valueOf(SessionHolder.instance.appState.userData.toDate.substring(0, 4));
        int lastDayOfMonth = AppUtils.daysInMonth(Integer.valueOf(SessionHolder.instance.appState.userData.toDate.substring(4, 6)), toYear);
        // Example: "20230215" is cut to "202302" and gets 28 appended, giving "20230228".
        SessionHolder.instance.appState.userData.toDate+=lastDayOfMonth;
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd");

        try{
            long timeBetween = daysBetween(myFormat.parse(SessionHolder.instance.appState.userData.fromDate) , myFormat.parse(SessionHolder.instance.appState.userData.toDate));
            long absTimeBetween = Math.abs(timeBetween);

            if (lastDate == 1) {
                // fromDate moved: a span over 365 days pulls toDate to the last day of fromDate's
                // month one year later, e.g. fromDate 20220301 with toDate 20230831 (548 days)
                // gives toDate 20230331; a toDate before fromDate becomes the last day of
                // fromDate's month.
                if (timeBetween > 365) {
                    int newToDateYear = Integer.valueOf(SessionHolder.instance.appState.userData.fromDate.substring(0, 4)) + 1;
                    int lastDayOfMonthNew = AppUtils.daysInMonth(Integer.valueOf(SessionHolder.instance.appState.userData.fromDate.substring(4, 6)), newToDateYear);
                    SessionHolder.instance.appState.userData.toDate = newToDateYear + SessionHolder.instance.appState.userData.fromDate.substring(4,6) + lastDayOfMonthNew;

                } else if (timeBetween < 0) {
                    SessionHolder.instance.appState.userData.toDate = SessionHolder.instance.appState.userData.fromDate.substring(0, 6) + AppUtils.daysInMonth(Integer.valueOf(SessionHolder.instance.appState.userData.fromDate.substring(4, 6)), Integer.valueOf(SessionHolder.instance.appState.userData.fromDate.substring(0, 4)));
                }

            } else if (lastDate == 2) {
                // toDate moved: a span over 365 days pulls fromDate to the first of toDate's month
                // one year earlier, e.g. toDate 20240630 with fromDate 20230101 gives fromDate
                // 20230601; a fromDate after toDate becomes the first of toDate's month.
                if (timeBetween > 365) {
                    int newFromDateYear = Integer.valueOf(SessionHolder.instance.appState.userData.toDate.substring(0, 4)) - 1;
                    Log.e("auxyear", "" + newFromDateYear);
                    SessionHolder.instance.appState.userData.fromDate = newFromDateYear + SessionHolder.instance.appState.userData.toDate.substring(4, 6) + "01";
                } else if (timeBetween < 0) {
                    SessionHolder.instance.appState.userData.fromDate = SessionHolder.instance.appState.userData.toDate.substring(0, 6) + "01";
                }
            }
            // Reached only if both strings parsed; a parse failure skips the label refresh and the
            // save and is only logged.
            updateDateLabels();

        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    /**
     * dateType 1 edits fromDate and 2 edits toDate; the stored month is 1-based, which is why
     * month - 1 is passed to the dialog, which opens on day 1 of that month.
     */
    private void showDatePicker(final int dateType){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        if(dateType == 1){
            year = Integer.valueOf(SessionHolder.instance.appState.userData.fromDate.substring(0, 4));
            month = Integer.valueOf(SessionHolder.instance.appState.userData.fromDate.substring(4,6));
        }

        if(dateType == 2){
            year = Integer.valueOf(SessionHolder.instance.appState.userData.toDate.substring(0, 4));
            month = Integer.valueOf(SessionHolder.instance.appState.userData.toDate.substring(4,6));
        }

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, so they are shifted to 1-based. "%02d" turns 3
                // into "03".
                month = month + 1;
                String formattedMonth = String.format("%02d", month);

                // fromDate always takes day 01 of the chosen month and toDate below takes that
                // month's last day, so the day returned by the picker is ignored.
                if(dateType == 1){
                    SessionHolder.instance.appState.userData.fromDate = year + formattedMonth + "01";
                    adjustDates(1);
                }

                if(dateType == 2){
                    int lastDayOfMonth = AppUtils.daysInMonth(month, year);
                    SessionHolder.instance.appState.userData.toDate = year + formattedMonth + lastDayOfMonth;
                    adjustDates(2);
                }
            }
        };

        DatePickerDialog pickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, month-1, 1);
        pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try{
            // The earliest campaign start bounds the picker from below and the latest campaign end
            // from above, each parsed at midnight, e.g. "2021/03/01 00:00:00".
            String mayorEtiqueta = getMinDate();
            String menorEtiqueta = getMaxDate();
            SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            String minDate = mayorEtiqueta+" 00:00:00";
            Date date1= simpleDateFormat.parse(minDate);
            long millis= date1.getTime();
            pickerDialog.getDatePicker().setMinDate(millis);

            String maxDate = menorEtiqueta+" 00:00:00";
            Date date2= simpleDateFormat.parse(maxDate);
            millis= date2.getTime();
            pickerDialog.getDatePicker().setMaxDate(millis);
            try {
                // The day spinner is looked up by the platform id "day" so only month and year are
                // shown; if it cannot be found or hidden, the exception lands here and a toast
                // says the whole month is used instead.
                int day_id = getResources().getIdentifier("day", "id", "android");
                View mDayPickerView = pickerDialog.getDatePicker().findViewById(day_id);
                mDayPickerView.setVisibility(View.GONE);
            } catch (Exception e){
                if(dateType == 1){
                    Toast.makeText(getApplicationContext(), "Se tendrá en cuenta a partir del día 1 de dicho mes seleccionado", Toast.LENGTH_LONG).show();
                }
                if(dateType == 2){
                    Toast.makeText(getApplicationContext(), "Se tendrá en cuenta todos los días de dicho mes seleccionado", Toast.LENGTH_LONG).show();
                }

            }
            // A failure while parsing the bounds skips show(), so the dialog never appears and the
            // error is only logged.
            pickerDialog.show();
        } catch (Exception e){
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Takes the latest endDate year and month across campaigns. It needs at least one campaign and
     * returns "yyyy/MM/dd".
     */
    private String getMaxDate(){
        int year = Integer.valueOf(SessionHolder.instance.appState.campaignData.campaigns.get(0).endDate.substring(0,4));
        String month = SessionHolder.instance.appState.campaignData.campaigns.get(0).endDate.substring(4,6);

        for(int i=0;i<=(SessionHolder.instance.appState.campaignData.campaigns.size()-1);i++){
            int auxYear = Integer.valueOf(SessionHolder.instance.appState.campaignData.campaigns.get(i).endDate.substring(0,4));
            // Month strings are two digits, so compareTo orders them like numbers ("09" before
            // "10"). Example: end dates "202306..." and "202402..." give "2024/02/" followed by
            // the day count for February 2024.
            if(year < auxYear || (year == auxYear && month.compareTo(SessionHolder.instance.appState.campaignData.campaigns.get(i).endDate.substring(4,6)) < 0)){
                year = auxYear;
                month = SessionHolder.instance.appState.campaignData.campaigns.get(i).endDate.substring(4,6);
            }
        }
        int lastDayOfMonth = AppUtils.daysInMonth(Integer.valueOf(month),year);
        String maxDate = year + "/" + month + "/" + lastDayOfMonth;

        return maxDate;
    }

    /**
     * Takes the earliest startDate year and month the same way, with the day always "01".
     */
    private String getMinDate(){
        int year = Integer.valueOf(SessionHolder.instance.appState.campaignData.campaigns.get(0).startDate.substring(0,4));
        String month = SessionHolder.instance.appState.campaignData.campaigns.get(0).startDate.substring(4,6);
        for(int i=0;i<=(SessionHolder.instance.appState.campaignData.campaigns.size()-1);i++){

            int auxYear = Integer.valueOf(SessionHolder.instance.appState.campaignData.campaigns.get(i).startDate.substring(0,4));
            // Same comparison reversed: a campaign wins if its start year is earlier, or the same
            // year with a smaller month string.
            if(year > auxYear || (year == auxYear && month.compareTo(SessionHolder.instance.appState.campaignData.campaigns.get(i).startDate.substring(4,6)) > 0)){
                year = auxYear;
                month = SessionHolder.instance.appState.campaignData.campaigns.get(i).startDate.substring(4,6);
            }
        }
        String minDate = "" + year + "/" + month + "/01";

        return minDate;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes_campana);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // SessionHolder is saved on the up arrow before going back; the hardware back
                // button takes no such step in this class.
                SessionHolder.instance.save();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

}
