/*
 * Formats timestamps and dates for display. The three getRelativeTime variants share one ladder.
 * Values under 10^12 are scaled from seconds to milliseconds, future or non-positive values give
 * null, and recent differences map to localized phrases from string resources. They differ only
 * past seven days: day and month; day, month and year; or weeks, then months, then a full date.
 */
package com.selterix.commons.utils;

import android.content.Context;

import com.selterix.R;

import org.apache.commons.lang3.text.WordUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final Long millisPerSecond = 1000L;
    private static final Long millisPerMinute = millisPerSecond * 60L;
    private static final Long millisPerHour = millisPerMinute * 60L;
    private static final Long millisPerDay = millisPerHour * 24L;
    private static final Long millisPerWeek = millisPerDay * 7L;
    /**
     * A month here is exactly four weeks (28 days), so the month counts below drift from calendar
     * months.
     */
    private static final Long millisPerMonth = millisPerWeek * 4L;

    public static String currentTimestamp() {

        // Milliseconds since the epoch, as decimal text.
        return String.valueOf(new Date().getTime());

    }

    public static String formatDateOffset(String pattern, int offset) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Adds offset days (negative goes back) to the current time, then formats in the default
        // locale and time zone; e.g. offset -1 with "yyyyMMdd" gives yesterday's date.
        c.add(Calendar.DAY_OF_YEAR, offset);
        return sdf.format(new Date(c.getTimeInMillis()));
    }

    /**
     * Devuelve el tiempo transcurrido desde 'time' como texto,
     * o null si 'time' está en el futuro o no es positivo.
     */
    public static String getRelativeTime(long time, Context context) {

        // Tu timestamp puede volver en formato segundos, en ese caso se convierte a milisegundos
        if (time < 1000000000000L) {
            // A seconds value such as 1700000000 becomes 1700000000000; values at or above 10^12
            // pass unchanged.
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Checked after scaling, so a future time given in seconds is also rejected.
        if (time > now || time <= 0) {
            return null;
        }

        long diff = now - time;
        if (diff < millisPerMinute) {
            return context.getResources().getString(R.string.ahora_mismo);
        } else if (diff < millisPerMinute * 2L) {
            return context.getResources().getString(R.string.hace_un_minuto);
        } else if (diff < millisPerMinute * 50L) {
            // Counts are whole units, truncated. This branch shows 2 to 49 minutes, and 50 to 89
            // minutes read as one hour. The hour branch shows 1 to 23, since 90 to 119 minutes
            // divide to 1.
            return context.getResources().getString(R.string.hace_x_minutos, diff / millisPerMinute);
        } else if (diff < millisPerMinute * 90L) {
            return context.getResources().getString(R.string.hace_una_hora);
        } else if (diff < millisPerHour * 24L) {
            return context.getResources().getString(R.string.hace_x_horas, diff / millisPerHour);
        } else if (diff < millisPerHour * 48L) {
            return context.getResources().getString(R.string.ayer);
        } else if (diff < millisPerDay * 7L) {
            return context.getResources().getString(R.string.hace_x_dias, diff / millisPerDay);
        } else {

            // From seven days on, the text is the day, the literal word de and the month name in
            // the default locale, capitalized by WordUtils; e.g. 5 March in a Spanish locale gives
            // "05 de Marzo " with a trailing space.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd 'de'");
            String day = dayFormat.format(new Date(time));

            SimpleDateFormat monthFormat = new SimpleDateFormat(" MMMM ");
            String month = monthFormat.format(new Date(time));

            return day + WordUtils.capitalize(month.toLowerCase());

        }

    }

    /**
     * Como getRelativeTime, pero a partir de una semana la fecha incluye el año.
     */
    public static String getRelativeTimeWithYear(long time, Context context) {

        // Tu timestamp puede volver en formato segundos, en ese caso se convierte a milisegundos
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        long diff = now - time;
        if (diff < millisPerMinute) {
            return context.getResources().getString(R.string.ahora_mismo);
        } else if (diff < millisPerMinute * 2L) {
            return context.getResources().getString(R.string.hace_un_minuto);
        } else if (diff < millisPerMinute * 50L) {
            return context.getResources().getString(R.string.hace_x_minutos, diff / millisPerMinute);
        } else if (diff < millisPerMinute * 90L) {
            return context.getResources().getString(R.string.hace_una_hora);
        } else if (diff < millisPerHour * 24L) {
            return context.getResources().getString(R.string.hace_x_horas, diff / millisPerHour);
        } else if (diff < millisPerHour * 48L) {
            return context.getResources().getString(R.string.ayer);
        } else if (diff < millisPerDay * 7L) {
            return context.getResources().getString(R.string.hace_x_dias, diff / millisPerDay);
        } else {

            // Each part carries its own padding, so 5 March 2024 in a Spanish locale gives "05
            // Marzo  2024", with double spaces around the month.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd ");
            String day = dayFormat.format(new Date(time));

            SimpleDateFormat monthFormat = new SimpleDateFormat(" MMMM ");
            String month = monthFormat.format(new Date(time));

            SimpleDateFormat yearFormat = new SimpleDateFormat(" yyyy");
            String year = yearFormat.format(new Date(time));

            return day + WordUtils.capitalize(month.toLowerCase()) + year;

        }

    }

    /**
     * Extends the shared ladder past seven days with weeks and 28-day months before falling back
     * to a full date.
     */
    public static String getRelativeTimeWithWeeks(long time, Context context) {

        // Tu timestamp puede volver en formato segundos, en ese caso se convierte a milisegundos
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        long diff = now - time;
        if (diff < millisPerMinute) {
            return context.getResources().getString(R.string.ahora_mismo);
        } else if (diff < millisPerMinute * 2L) {
            return context.getResources().getString(R.string.hace_un_minuto);
        } else if (diff < millisPerMinute * 50L) {
            return context.getResources().getString(R.string.hace_x_minutos, diff / millisPerMinute);
        } else if (diff < millisPerMinute * 90L) {
            return context.getResources().getString(R.string.hace_una_hora);
        } else if (diff < millisPerHour * 24L) {
            return context.getResources().getString(R.string.hace_x_horas, diff / millisPerHour);
        } else if (diff < millisPerHour * 48L) {
            return context.getResources().getString(R.string.ayer);
        } else if (diff < millisPerDay * 7L) {
            return context.getResources().getString(R.string.hace_x_dias, diff / millisPerDay);
        } else if (diff < millisPerWeek * 4L) {
            // From 7 to 27 days this yields 1 to 3 weeks (e.g. 20 days gives 2); exactly 1 picks
            // the singular string.
            long weeks = diff / millisPerWeek;
            if (weeks == 1)
                return context.getResources().getString(R.string.hace_x_semana, weeks);
            else
                return context.getResources().getString(R.string.hace_x_semanas, weeks);
        } else if (diff < millisPerMonth * 12L) {
            // From 28 up to 336 days, months run from 1 to 11; e.g. 40 days gives 1 and the
            // singular string.
            long months = diff / millisPerMonth;
            if (months == 1)
                return context.getResources().getString(R.string.hace_x_mes, months);
            else
                return context.getResources().getString(R.string.hace_x_meses, months);
        } else {
            // From 336 days on, shows weekday, day, month and year in the default locale, exactly
            // as the formatter returns them, without capitalizing.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd MMMM yyyy");
            return dateFormat.format(new Date(time));
        }

    }

}
