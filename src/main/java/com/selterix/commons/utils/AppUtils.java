/*
 * Static helpers used across the app: string emptiness checks, a tablet check from the screen size
 * class, MD5 hex hashing, date formatting, a connectivity check and DownloadManager downloads.
 * updateDateKeys is the one method here that changes shared state. It rewrites fromDate and toDate
 * on SessionHolder.instance, reads the selected campaign when either is empty, and uses
 * daysInMonth for the month's last day. Those dates are yyyyMMdd-style strings handled only by
 * substring position.
 */
package com.selterix.commons.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.selterix.controllers.application.AppDelegate;

import app.core.session.SessionHolder;
import app.loading.LoadingFragment;

import org.apache.commons.lang3.text.WordUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
    public static boolean isEnabled = false;
    public static boolean isActive = false;
    /**
     * Created once when the class loads and shared by every caller through the static field.
     */
    public static LoadingFragment appState = new LoadingFragment();

    public static boolean isNullOrEmpty(String text) {
        return text == null || "".equals(text);
    }

    /**
     * Unlike isNullOrEmpty, this also treats the literal text "null" as blank; a string of spaces
     * is not blank.
     */
    public static boolean isBlankOrNullText(String text) {
        return text == null || "".equals(text) || "null".equals(text);
    }

    public static boolean isTablet() {
        // Masks screenLayout down to its size class; only LARGE and XLARGE count as a tablet, so
        // NORMAL and SMALL screens return false.
        boolean xLarge = ((AppDelegate.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((AppDelegate.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xLarge || large);
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255 and the loop pads to two
                // digits, so each byte gives exactly two hex chars; e.g. byte 0x0A gives "a", then
                // "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable; callers then get an empty string
        // instead of an exception.
        return "";
    }

    public static int daysInMonth(int month, int year) {
        // Month is 1-based (2 is February). February has 29 days whenever year is divisible by 4
        // and 28 otherwise; any month not listed, including out-of-range values, gets 31.
        if (month == 4 || month == 6 || month == 9 || month == 11)
            return 30;

        else if (month == 2)
            if (year % 4 == 0)
                return 29;
            else
                return 28;

        else
            return 31;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd ");
        String day = dayFormat.format(date);

        SimpleDateFormat monthFormat = new SimpleDateFormat(" MMM ");
        String month = monthFormat.format(date);

        SimpleDateFormat yearFormat = new SimpleDateFormat(" yyyy");
        String year = yearFormat.format(date);

        // Lowercasing before WordUtils.capitalize leaves only the first letter uppercase. Each
        // part carries its own padding, so 5 March 2024 in an English locale gives "05  Mar
        // 2024", with two spaces around the month.
        return day + WordUtils.capitalize(month.toLowerCase()) + year;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            // True only for an active network of type WIFI or MOBILE; no active network, or any
            // other type, returns false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Descarga el archivo de la URL indicada con el nombre dado mediante el DownloadManager
     *
     * @param directory    El directorio en el que se dejará el archivo descargado
     */
    public static void downloadFile(Context c, String urlImage, String nombreImagen, String directory) {
        try {
            DownloadManager jDownloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri jDownloadUri = Uri.parse(urlImage);
            DownloadManager.Request jRequest = new DownloadManager.Request(jDownloadUri);
            jRequest.allowScanningByMediaScanner();
            jRequest.setTitle(nombreImagen);
            // The file is saved in the public external directory named by directory, and
            // nombreImagen serves as both the file name and the notification title.
            jRequest.setDestinationInExternalPublicDir(directory, nombreImagen);
            jRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            jDownloadManager.enqueue(jRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDateKeys() {
        SessionHolder sessionHolder = SessionHolder.instance;
        // fromDate becomes day 01 of its month, taken from the selected campaign's startDate when
        // empty; e.g. "20240315" becomes "20240301". Requires a campaign at selectedCampaignIndex
        // and a source string of at least 6 chars.
        if (sessionHolder.appState.userData.fromDate.isEmpty()) {
            sessionHolder.appState.userData.fromDate = sessionHolder.appState.campaignData.campaigns.get(sessionHolder.appState.userData.selectedCampaignIndex).startDate.substring(0, 6) + "01";
        } else {
            sessionHolder.appState.userData.fromDate = sessionHolder.appState.userData.fromDate.substring(0, 6) + "01";
        }
        // toDate becomes the last day of its month, read from the campaign's endDate when empty;
        // e.g. "20240210" gives year 2024 and month 02, daysInMonth returns 29, and the result is
        // "20240229".
        if (sessionHolder.appState.userData.toDate.isEmpty()) {
            int year = Integer.valueOf(sessionHolder.appState.campaignData.campaigns.get(sessionHolder.appState.userData.selectedCampaignIndex).endDate.substring(0, 4));
            int lastDay = daysInMonth(Integer.valueOf(sessionHolder.appState.campaignData.campaigns.get(sessionHolder.appState.userData.selectedCampaignIndex).endDate.substring(4, 6)), year);
            sessionHolder.appState.userData.toDate = sessionHolder.appState.campaignData.campaigns.get(sessionHolder.appState.userData.selectedCampaignIndex).endDate.substring(0, 6) + lastDay;
        } else {
            String monthKey = sessionHolder.appState.userData.toDate.substring(4, 6);
            int year = Integer.valueOf(sessionHolder.appState.userData.toDate.substring(0, 4));
            int lastDay = daysInMonth(Integer.valueOf(monthKey), year);
            sessionHolder.appState.userData.toDate = sessionHolder.appState.userData.toDate.substring(0, 6) + lastDay;
        }
    }

    /**
     * Maps chars 4-6 of dateString one step at a time, from "25" to "2" through "30" to "7"; any
     * other pair leaves the empty string. Input shorter than 6 chars throws
     * StringIndexOutOfBoundsException.
     */
    public static String mapCodeToPrefix(String dateString) {

        String result = "";
        String month = dateString.substring(4, 6);

        switch (month) {
            case "25":
                result = "2";
                break;
            case "26":
                result = "3";
                break;
            case "27":
                result = "4";
                break;
            case "28":
                result = "5";
                break;
            case "29":
                result = "6";
                break;
            case "30":
                result = "7";
                break;
        }

        return result;

    }


}
