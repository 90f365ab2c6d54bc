/*
 * Shows the PDF document of one treatment, whose id arrives as the "idtratamiento" extra. onCreate
 * installs a loading fragment as AppUtils.appState, then initViews sends a query request;
 * onResponse checks its status and calls downloadPdf, which queues a DownloadManager download of
 * the same query, and a broadcast receiver displays the file once it finishes. pdfFile, pdfUrl and
 * fileBaseName are set by downloadPdf and read later by the share and save menu actions and by
 * back navigation, which deletes the file. The options menu and the PDF load can finish in either
 * order, so both reveal the save and share items.
 */
package com.selterix.controllers.Tratamientos;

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
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.joanzapata.pdfview.PDFView;
import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TratamientosVerActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = TratamientosVerActivity.class.getName();

    private FragmentManager fragmentManager = getSupportFragmentManager();

    private LoadingFragment loadingFragment = new LoadingFragment();

    private Menu optionsMenu;
    private String pdfUrl;

    /**
     * Stays "1" when the activity is started without extras.
     */
    private String treatmentId = "1";
    private MenuItem shareMenuItem;

    private File pdfFile;
    /**
     * Receiver of the pending download; kept so onDestroy can unregister it if the download never
     * completes.
     */
    private BroadcastReceiver downloadReceiver;
    private String fileBaseName;

    private FloatingActionButton signButton;

    /**
     * A missing "status" key throws JSONException, which onResponse catches and then treats the
     * response as not an error.
     */
    private boolean isErrorStatus(JSONObject j) throws JSONException {
        String status = j.getString("status");

        switch (status) {
            case "ERROR":
            case "EXCEPTION":
                return true;
            default:
            // Any status other than ERROR or EXCEPTION counts as success.
            case "OK":
                return false;
        }
    }

    private String getFileExtension(String mUrl) {
        String extension = "";

        // The lazy prefix with a final dot-free group captures text after the last dot:
        // "a/b.c.pdf" gives "pdf", and a string with no dot does not match and gives "".
        final String fileExtPattern = "^.*?\\.([^\\.]*)$";
        Pattern pattern = Pattern.compile(fileExtPattern);
        Matcher matcher = pattern.matcher(mUrl);

        if (matcher.matches() && matcher.groupCount() > 0) {
            extension = matcher.group(1);
        }

        return extension;
    }

    private void initViews() {
        Bundle extras = getIntent().getExtras();
        if(extras != null)
            treatmentId = extras.getString("idtratamiento");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tratamiento " + treatmentId);

        signButton = (FloatingActionButton) findViewById(R.id.btnFirmar);

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TratamientosVerActivity.this, TratamientosFirmaActivity.class);
                intent.putExtra("idtratamiento", treatmentId);
                startActivity(intent);
            }
        });

        // Runs last, after the sign button is wired, because the response leads to downloadPdf,
        // which needs treatmentId.
        requestPdfUrl();
    }

    private void setupFragments() {

        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();

        // Published globally so the delayed task in onCreate and the download receiver can hide
        // the loading content.
        AppUtils.appState = loadingFragment;
    }

    /**
     * This response is only checked for an error status in onResponse. The PDF itself is fetched
     * again with the same query parameters by downloadPdf.
     */
    private void requestPdfUrl() {

        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();

        SessionHolder sh = SessionHolder.instance;

        params.addParam("token", sh.session.user.token);
        params.addParam("idquery", sh.session.user.queryIds.get("SelterixDocumentoReceta"));
        params.addParam("idRecomendacion", treatmentId);

        request.execute(params, this,  ErrorResponseHandler.instance);
        // The request URL is logged at error level.
        Log.e("url", params.getUrl());
    }

    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()){
            // Children are deleted first because a directory must be empty before it can be
            // deleted.
            for (File child : fileOrDirectory.listFiles()){
                deleteRecursive(child);
            }
        }

        if (fileOrDirectory.exists()) {
            String msg;

            if (fileOrDirectory.delete()) {
                msg = "delete dir";
            } else {
                msg = "not delete dir";
            }

            // The outcome is logged with the same text as tag and message.
            Log.i(msg, msg);
        }
    }

    public void downloadPdf(){
        try{
            String url;
            fileBaseName = treatmentId;
            SessionHolder sh = SessionHolder.instance;
            url = RequestParams.backendUrl("https://api.provider.example/api-service/provider/queries?token="+sh.session.user.token+"&idquery="+sh.session.user.queryIds.get("SelterixDocumentoReceta")+"&idRecomendacion="+treatmentId);
            pdfUrl = url;
            // Slashes become dashes so the id is a single file name, and a suffix from 1 to 9999
            // is added: id "12/3" with a draw of 41 gives "12-3c42.pdf".
            String pdfName = (treatmentId.replaceAll("/", "-") + "c" + (new Random().nextInt(9999) + 1)) + ".pdf";
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pdfName);


            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            Log.e("tempfile", pdfFile.getAbsoluteFile().toString());

            request.setDestinationInExternalFilesDir(this,Environment.DIRECTORY_DOWNLOADS, pdfName);

            final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


            // Held in an array so the anonymous receiver can read the id, which only exists after
            // enqueue below.
            final long[] enqueuedId = {-1};
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    // DownloadManager broadcasts completion for every download, so broadcasts for
                    // other ids are ignored.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueuedId[0]) return;
                    // The receiver removes itself on the completion broadcast of its own download,
                    // so it handles a single download.
                    ctxt.unregisterReceiver(this);
                    if (downloadReceiver == this) downloadReceiver = null;
                    AppUtils.appState.hideContent();
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                    Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));

                    // Only a successful download is displayed; otherwise the loading view is
                    // hidden and nothing is shown.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            displayPdf(pdfFile);
                        }
                    }
                    c.close();
                }
            };

            // Registered before enqueue so the completion broadcast cannot arrive before a
            // receiver exists.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadReceiver = onComplete;
            enqueuedId[0] = downloadManager.enqueue(request);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // disableDeathOnFileUriExposure is not public API, so it is looked up by
                // reflection; on failure the stack trace is printed and the share goes ahead.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean checkWritePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                // Returns false while the request is pending, so the tap that triggered it saves
                // nothing.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    public void displayPdf(File pdfFile) {

        try {
            // Names built by downloadPdf end in ".pdf", so this check passes for them.
            if(!getFileExtension(pdfFile.getAbsolutePath()).equals("")) {
                PDFView pdfView = findViewById(R.id.pdfView);

                PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
                configurator.defaultPage(1);
                configurator.showMinimap(false);
                configurator.enableSwipe(true);

                // If the menu already exists, the save and share items appear once the document
                // has loaded.
                configurator.onLoad(new com.joanzapata.pdfview.listener.OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int i) {
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
                            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
                        }
                    }
                });
                configurator.onPageChange(new com.joanzapata.pdfview.listener.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int total) {

                    }
                });

                configurator.load();
            }else{
                Log.e(TAG, "Ha ocurrido un error en loadPDF");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        Log.e("res", "bien");
        boolean error = false;
        try {
            // A response that is not a String leaves error false, so the download still starts.
            if(o instanceof String)
                error = isErrorStatus(new JSONObject((String) o));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!error){
            downloadPdf();
        }else{
            Log.e(TAG, "Servidor no responde bien el pdf");
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Only logged; the loading view stays until the timer in onCreate hides it.
        Log.e(TAG, "Servidor no responde bien");
        e.printStackTrace();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removes the downloaded copy before the activity finishes.
            if(pdfFile != null)
                deleteRecursive(pdfFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish(); super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tratamientos_ver);

        setupFragments();
        initViews();

        // Hides the loading content after 3 seconds whether or not the download has finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AppUtils.appState.hideContent();
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        // Set only while a download is pending; the receiver clears it after handling its own
        // completion.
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
        shareMenuItem = menu.getItem(0);

        // pdfFile is assigned when the download is queued, not when it completes, so the items can
        // appear before the file exists.
        if(pdfFile != null) {
            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_action_share:

                    // Shares only when the downloaded file exists as a regular file.
                    if (pdfFile != null && pdfFile.isFile()) {
                        // Replaces the VM policy with an empty one so the file Uri below can be
                        // passed to other apps.
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        disableFileUriExposure();

                        Intent share = new Intent();
                        Uri uri = Uri.fromFile(pdfFile);
                        share.putExtra(Intent.EXTRA_TITLE, getString(R.string.soy_de_unica));
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soy_de_unica) + " - tratamiento");
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // Declared with a generic application type so any app accepting files can
                        // appear in the chooser.
                        share.setType("application/*");
                        startActivity(Intent.createChooser(share, getString(R.string.compartir_con)));
                    }
                    break;

                case R.id.menuGuardar:
                    if (checkWritePermission()) {
                        // Downloads the document again from pdfUrl instead of copying pdfFile,
                        // using the id with slashes replaced plus "copia.pdf" as the name.
                        AppUtils.downloadFile(this, pdfUrl, fileBaseName.replaceAll("/", "-") + "copia.pdf", Environment.DIRECTORY_DOWNLOADS);
                    }
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

}
