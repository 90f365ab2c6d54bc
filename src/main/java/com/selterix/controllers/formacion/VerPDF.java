/*
 * Downloads the PDF named by the "url" extra and shows it in a PDF view, then offers save and
 * share actions. onCreate starts the download through DownloadManager into the app's external
 * Downloads folder and registers a receiver for the completion broadcast. On success the receiver
 * calls loadPdf on the same file. When rendering finishes, pdfLoaded is set and the save and share
 * items are shown; the menu may be built before or after that point, so loadComplete and
 * onCreateOptionsMenu each check the other's state. Save fetches the URL again through AppUtils,
 * while share sends the file already downloaded.
 */
package com.selterix.controllers.formacion;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.http.RequestParams;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;

public class VerPDF extends AppCompatActivity {

    private Menu optionsMenu;
    private MenuItem menuItem;


    // *******************  LOAD PDF
    private String getFileExtension( final String file ) {
        // Captures everything after the last dot, so "/files/docu_42.pdf" gives "pdf". A path with
        // no dot gives "", and so does one ending in a dot, because the captured group is then
        // empty.
        final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile( "^.*?\\.([^\\.]*)$" )
                .matcher( file );
        return matcher.matches() && matcher.groupCount() > 0 ? matcher.group( 1 ) : "";
    }

    /**
     * Target file of the current download. It is set before enqueue and later read by the
     * completion receiver and by the share action.
     */
    private File downloadedFile = null;
    private BroadcastReceiver downloadReceiver = null;
    /**
     * Stays -1 until enqueue returns the id that the receiver filters on.
     */
    private long pdfDownloadId = -1;
    private boolean pdfLoaded = false;

    /**
     * Safe to call more than once: the field is cleared after unregistering, and the
     * IllegalArgumentException thrown for a receiver that is not registered is caught. It runs on
     * completion, on a failed start and in onDestroy.
     */
    private void releaseDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            downloadReceiver = null;
        }
    }

    public void downloadPdf(String downloadUrl) {
        try{

            Random rn = new Random();
            // nextInt(9999) yields 0 to 9998, so the name runs from docu_1 to docu_9999, for
            // example docu_57.pdf.
            int rand = rn.nextInt(9999) + 1;
            String fileName = "docu_" + rand;

            // Built from the same folder and name passed to setDestinationInExternalFilesDir
            // below, so it points at the file DownloadManager will write.
            downloadedFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName+".pdf");

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            Log.e("tempfile", downloadedFile.getAbsoluteFile().toString());

            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName+".pdf");

            final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver is registered before enqueue so the completion broadcast cannot be
            // missed. It unregisters on the broadcast for its own download. A missing id becomes
            // -1, which matches no row.
            registerReceiver(downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (downloadId != pdfDownloadId) {
                        return;
                    }
                    // Unregistering first makes the receiver act only once, even if the query
                    // below throws.
                    releaseDownloadReceiver();
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // Only a row whose status is successful triggers rendering. A failed download
                    // leaves the viewer blank and pdfLoaded false.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Log.e("ERROR:", "DESCARGADO COMPLETAMENTE");
                            loadPdf(downloadedFile);
                        }
                    }
                    c.close();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            pdfDownloadId = downloadManager.enqueue(request);

        }catch (Exception e){
            // If building the request or enqueuing fails, the receiver registered above is removed
            // so nothing waits for a broadcast that will not come.
            releaseDownloadReceiver();
            e.printStackTrace();
        }

    }

    public void disableFileUriExposure() {
        // conditionally disable exposure based on platform version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android 6 and later, a missing grant starts the permission request with request code 1
     * and returns false, so the caller skips the save that time. Older versions grant at install
     * and return true.
     */
    public boolean checkStoragePermission() {
        // returns true if granted, false if not and requests permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // Android 6 and above
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }
    public void loadPdf(final File pdfFile) {
        try{
            final String fileExtension = getFileExtension( pdfFile.getAbsolutePath() );
            // Files made by downloadPdf always end in .pdf, so this branch normally runs; a path
            // without an extension is only logged.
            if( !fileExtension.equals( "" ) ) {

                final com.joanzapata.pdfview.PDFView pdfView = (com.joanzapata.pdfview.PDFView) findViewById(R.id.pdfView);
                final com.joanzapata.pdfview.PDFView.Configurator configurator = pdfView.fromFile(pdfFile);

                configurator.defaultPage(1);
                configurator.showMinimap(false);
                configurator.enableSwipe(true);


                // If the menu already exists, the items are shown here; otherwise
                // onCreateOptionsMenu shows them later from pdfLoaded.
                configurator.onLoad(new com.joanzapata.pdfview.listener.OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int page) {
                        pdfLoaded = true;
                        if(optionsMenu != null) {
                            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
                            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
                        }
                    }
                });

                configurator.onPageChange(new com.joanzapata.pdfview.listener.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {

                    }
                });

                configurator.load();


            }else{
                Log.e("ERROR", "Ha ocurrido un error en loadPDF");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);

        // The caller must supply the "url" extra. Without any extras, b is null and the next line
        // throws.
        Bundle b = getIntent().getExtras();

        Log.e("URL:", b.getString("url"));
        // The extra goes through RequestParams.backendUrl, and DownloadManager fetches the
        // resulting URL.
        downloadPdf(RequestParams.backendUrl(getIntent().getExtras().getString("url")));
    }

    @Override
    protected void onDestroy() {
        // Drops the receiver if the activity closes before the download completes, so it is not
        // left registered.
        releaseDownloadReceiver();
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_and_download, menu);
        // Kept so that loadComplete can reveal the items if rendering ends after the menu is
        // built.
        optionsMenu= menu;
        menuItem = menu.getItem(0);

            // pdfLoaded is set once the downloaded PDF has been rendered.
            if(pdfLoaded) {
                optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
                optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
            }


        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId()){
            case R.id.menuGuardar:
                // Save downloads the same URL again to the Downloads folder as
                // formacion_portal_N.pdf, with N from 1 to 999, instead of copying downloadedFile.
                // Nothing happens while permission is not yet granted.
                if(checkStoragePermission()){
                    Random ran = new Random();
                    int valorOne = ran.nextInt(999) + 1;
                    AppUtils.downloadFile(this,
                            RequestParams.backendUrl(getIntent().getExtras().getString("url")),
                            "formacion_portal_"+valorOne+".pdf",
                            Environment.DIRECTORY_DOWNLOADS);
                }
                break;
            case R.id.menu_action_share:
                // Share needs the downloaded file to exist on disk; a tap before the download
                // finishes does nothing.
                if (downloadedFile != null) {
                    if (downloadedFile.isFile()) {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        disableFileUriExposure();
                        Intent shareIntent = new Intent();
                        Uri uri = Uri.fromFile(downloadedFile);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.soy_de_unica));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soy_de_unica));
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("application/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_con)));
                    }
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
