/*
 * Downloads one albaran's PDF with the system DownloadManager into the app's external downloads
 * folder and shows it in a PDFView once the completion broadcast reports success. onCreate shows a
 * loading fragment, then setupToolbar sets the title and starts downloadPdf. The completion
 * receiver hides the loading content and calls loadPdf, whose load callback reveals the save and
 * share menu items. The receiver is kept in a field so onDestroy can unregister it if the download
 * never finished, and the local file is deleted on back. Save fetches the same URL again through
 * AppUtils, and share sends the local file through a chooser.
 */
package com.selterix.controllers.suministros;

import android.Manifest;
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
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.http.NetworkListener;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.LoadingFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbaranesVerActivity extends AppCompatActivity implements NetworkListener {
    /**
     * Target of the current download. It is set as soon as downloadPdf builds the name, even if
     * the download later fails, and share, back and menu visibility all test it.
     */
    private File pdfFile;
    /**
     * Assigned only while debugEnabled is non-zero; the save action reuses it to fetch a second
     * copy.
     */
    private String pdfUrl;
    private static final String TAG = AlbaranesVerActivity.class.getName();
    private Menu optionsMenu;
    private MenuItem saveMenuItem;
    private LoadingFragment loadingFragment;
    private FragmentManager fragmentManager;

    private String albaranCodigo;
    /**
     * The completion receiver while it is still registered, or null once it has unregistered
     * itself, so onDestroy never unregisters the same receiver twice.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Static and public; while non-zero, downloadPdf builds pdfUrl from the session token and
     * query id.
     */
    public static int debugEnabled = 1;

    /**
     * Returns true only for status "EXCEPTION" or "ERROR"; any other status, such as "OK", gives
     * false, and a missing status key throws JSONException.
     */
    private boolean hasError(final JSONObject response) throws JSONException {
        boolean f_return = false;
        final String status = response.getString("status");
        switch (status) {
            case "EXCEPTION":
            case "ERROR":
                f_return = true;
                break;
        }
        return f_return;
    }

    /**
     * The lazy prefix and the final group with no dots capture the text after the last dot, so
     * "/d/A-12c42.pdf" gives "pdf". A name ending in a dot gives "", and a name with no dot does
     * not match and also gives "". This pattern always has one group.
     */
    private String getFileExtension(final String f_file) {
        String ext = "";
        final Pattern p = Pattern.compile("^.*?\\.([^\\.]*)$");
        final Matcher m = p.matcher(f_file);
        if (m.matches()) {
            if (m.groupCount() > 0) {
                ext = m.group(1);
            }
        }
        return ext;
    }

    /**
     * Runs before onCreate; the single LoadingFragment instance is what showLoadingFragment later
     * installs.
     */
    public AlbaranesVerActivity() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
    }

    /**
     * Reads the "albarancodigo" extra, so the intent must carry extras. It starts the download, so
     * it must run after setContentView and showLoadingFragment.
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Albaran " + getIntent().getExtras().getString("albarancodigo"));

        downloadPdf();
    }

    /**
     * Installs the loading fragment in fl_load and publishes it as AppUtils.appState, which the
     * completion receiver and the error path later call hideContent and showError on.
     */
    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * Deletes children before their parent so each directory is empty when its own delete runs.
     * The outcome is logged with the same text as tag and message.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        if(fileOrDirectory.exists()){
            String dirMsg = fileOrDirectory.delete() ? "delete dir" : "not delete dir";
            Log.i(dirMsg, dirMsg);
        }
    }

    /**
     * Builds the query URL and a unique local file name, registers a completion receiver, then
     * enqueues the request. Any exception is printed and turned into an error state on the loading
     * view.
     */
    public void downloadPdf() {

        try {
            albaranCodigo = getIntent().getExtras().getString("albarancodigo");

            if (debugEnabled != 0) {
                SessionHolder sessionHolder = SessionHolder.instance;
                pdfUrl = RequestParams.backendUrl("https://api.provider.example") + "/api-service"
                        + "/provider/queries?token=" + sessionHolder.session.user.token + "&idquery="
                        + sessionHolder.session.user.queryIds.get("SuministrosAlbaranesDocumento") + "&idalbaran=" + getIntent().getExtras().getString("idalbaran");
            }

            Random rand = new Random();
            // nextInt(9999) gives 0 to 9998, so the suffix is 1 to 9999 and repeated opens of one
            // albaran rarely collide.
            int int_random = rand.nextInt(9999) + 1;

            // Slashes become dashes so the code cannot form a subdirectory: code "A/12" with
            // suffix 42 gives "A-12c42.pdf".
            String name = getIntent().getExtras().getString("albarancodigo").replaceAll("/", "-") + "c" + int_random + ".pdf";

            // Same folder and name as setDestinationInExternalFilesDir below, so loadPdf opens
            // exactly the file the DownloadManager writes.
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);

            Uri uri = Uri.parse(pdfUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            Log.e("tempfile", pdfFile.getAbsoluteFile().toString() );
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, name);

            final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // One-element array so the anonymous receiver can read the id, which is assigned only
            // after enqueue returns; it is -1 until then.
            final long[] enqueuedId = {-1};
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    // Obtain the ID of the completed download
                    long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // The broadcast fires for every finished download, so ids other than this
                    // request's are ignored.
                    if (downloadID != enqueuedId[0]) return;
                    // Unregisters on the completion broadcast of this download, so each
                    // downloadPdf call shows at most one PDF.
                    ctxt.unregisterReceiver(this);
                    if (downloadReceiver == this) downloadReceiver = null;
                    AppUtils.appState.hideContent();
                    // The final status is read back by id; only STATUS_SUCCESSFUL loads the PDF,
                    // and any other status leaves the screen with the loading content hidden and
                    // no document.
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadID));

                    if (cursor.moveToFirst()) {
                        // Verificar si la descarga fue exitosa
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);

                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            loadPdf(pdfFile);
                        }
                    }

                    cursor.close();
                }
            };

            // Registered before enqueue so the completion broadcast cannot arrive before anyone is
            // listening.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadReceiver = onComplete;
            enqueuedId[0] = downloadManager.enqueue(request);

        } catch (Exception e) {
            e.printStackTrace();
            // Posted, because the loading view only exists once onCreate has returned.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.appState.showError("");
                }
            });
        }
    }

    public void disableFileUriExposure() {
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
     * From API 23 it returns true if the permission is already granted; otherwise it requests it
     * with code 1 and returns false, so the user must tap save again after granting. Below 23 it
     * always returns true.
     */
    public  boolean checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
    /**
     * Loads only when the path has an extension; names built by downloadPdf always end in ".pdf".
     * Errors are printed, not shown.
     */
    public void loadPdf(File pdfFile) {
        try {
            if(!getFileExtension(pdfFile.getAbsolutePath()).equals("")) {
                PDFView pdfView = findViewById(R.id.pdfView);
                PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
                configurator.defaultPage(1);
                configurator.showMinimap(false);
                configurator.enableSwipe(true);

                //Buttons config
                configurator.onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int i) {
                        // The menu may not exist yet when the PDF finishes; onCreateOptionsMenu
                        // shows the same items in that case.
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
                            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
                        }
                    }
                });

                configurator.onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int currentPage, int totalPages) {

                    }
                });

                configurator.load();
            }
            else {
                Log.e(TAG, "Ha ocurrido un error en loadPDF");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Communication
    @Override
    public void onResponse(RequestParams request, Object response)
    {
        // A String response is parsed, and a new download starts unless its status is ERROR or
        // EXCEPTION. A non-String or unparsable response also starts a download, because err stays
        // false.
        Log.e("res", "bien");
        Log.e("tempfile0", response.toString());

        boolean err = false;
        try {
            if(response instanceof String) {
                final JSONObject json = new JSONObject((String)response);
                err = hasError(json);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        if(!err){
            downloadPdf();
        }
        else {
            Log.e(TAG, "Servidor no responde bien el pdf");
        }



    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        Log.e(TAG, "Servidor no responde bien");
        e.printStackTrace();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removes the downloaded copy so repeated views do not pile up randomly named files in
            // the app folder.
            if (pdfFile != null)
                deleteRecursively(pdfFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facturas_ver);
        showLoadingFragment();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // Covers leaving before the download completes; otherwise the receiver has already
        // unregistered itself and the field is null.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_and_download, menu);
        optionsMenu = menu;
        saveMenuItem = menu.getItem(0);

        // pdfFile is set when the download starts, so the items can be shown here before the PDF
        // has finished loading.
        if(pdfFile != null){
            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        try {
            // Every path returns true, including unknown item ids, so the superclass never handles
            // a selection.
            switch (menuItem.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case R.id.menuGuardar:// This is the "Save button on toolbar"

                    if(checkWritePermission()) {
                        // Saves a second copy named after the code, for example "A/12" gives
                        // "A-12copia.pdf".
                        AppUtils.downloadFile(this, pdfUrl, albaranCodigo.replaceAll("/", "-") + "copia.pdf", Environment.DIRECTORY_DOWNLOADS);
                    }
                    break;
                case R.id.menu_action_share:

                    if(pdfFile != null && pdfFile.isFile()){
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        this.disableFileUriExposure();

                        Intent shareIntent = new Intent();
                        Uri uri = Uri.fromFile(pdfFile);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.soy_de_unica));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soy_de_unica) + " - idalbaran");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // A generic application type lets the chooser offer any app that accepts
                        // files.
                        shareIntent.setType("application/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_con)));
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
