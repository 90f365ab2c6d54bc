/*
 * Downloads one invoice PDF, shows it in a PDFView, and lets the user save a copy or share the
 * file. onCreate shows a loading fragment, then setupActionBar titles the bar with the intent's
 * facturacodigo and calls downloadPdf. downloadPdf builds a query URL from session data and intent
 * extras and enqueues it with DownloadManager into the app's external Downloads folder under a
 * randomized name. A broadcast receiver calls loadPdf once that download succeeds. loadPdf's
 * callback and onCreateOptionsMenu share the pdfLoaded flag, so the save and share items appear
 * whichever happens first, and onBackPressed deletes the downloaded file.
 */
package com.selterix.controllers.facturasLiquidaciones;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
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
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FacturasVerActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = FacturasVerActivity.class.getName();
    private FragmentManager fragmentManager;
    private LoadingFragment loadingFragment;
    private Menu optionsMenu;

    /**
     * Picks the backend query in downloadPdf: 0 uses the SelterixLiquidacionesDocumento query id
     * with idunica, and any other value uses SelterixSuministrosFacturasDocumento with numero and
     * serie. Because it is static, the value is shared by every instance.
     */
    public static int queryMode = 0;
    private String pdfUrl;
    private File pdfFile;
    private MenuItem downloadItem;
    /**
     * Holds the invoice code exactly as it came in the intent; downloadPdf's local variable of the
     * same name gets the edits, and the save action builds its own name from this field.
     */
    private String facturaCodigo;
    private BroadcastReceiver onComplete;
    /**
     * Set in the PDFView load callback and read when the menu is built after the PDF is already
     * showing.
     */
    private boolean pdfLoaded;

    public FacturasVerActivity() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
    }

    /**
     * Returns true only for "EXCEPTION" or "ERROR"; "OK" and any other status count as success. A
     * missing status makes getString throw JSONException to the caller.
     */
    private boolean isErrorResponse(JSONObject response) throws JSONException {
        String status = response.getString("status");
        switch (status) {
            case "OK":
                return false;
            case "EXCEPTION":
            case "ERROR":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none. For "a.b.pdf" the lazy prefix
     * backtracks until the part after the matched dot contains no dot, giving "pdf" rather than
     * "b.pdf".
     */
    private String getFileExtension(String pathUrl) {
        String result = "";
        Pattern pattern = Pattern.compile("^.*?\\.([^\\.]*)$");
        Matcher g = pattern.matcher(pathUrl);
        if (g.matches() && g.groupCount() > 0) {
            result = g.group(1);
        }
        return result;
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Factura " + getIntent().getExtras().getString("facturacodigo"));
        downloadPdf();
    }

    /**
     * Clears the AppUtils active and enabled flags and puts the loading fragment into fl_load. It
     * also stores that fragment as AppUtils.appState, which the download receiver calls
     * hideContent on and the error path calls showError on.
     */
    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * Children are deleted first so each directory is empty when its own delete runs. Each attempt
     * is logged with the outcome as both tag and message.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File file : children) {
                deleteRecursive(file);
            }
        }
        if (fileOrDirectory.exists()) {
            String mensaje = "not delete dir";
            if (fileOrDirectory.delete()) mensaje = "delete dir";
            Log.i(mensaje, mensaje);
        }
    }

    public void downloadPdf() {
        try {
            getIntent().getExtras().getString("facturacodigo");
            facturaCodigo = getIntent().getExtras().getString("facturacodigo");

            if (queryMode == 0) {
                pdfUrl = RequestParams.backendUrl("https://api.invoices.example/api-service/provider/queries?token=") + SessionHolder.instance.session.user.token + "&idquery=" + SessionHolder.instance.session.user.queryIds.get("SelterixLiquidacionesDocumento") + "&idunica=" + SessionHolder.instance.appState.userData.codigoUnica + "&idfactura=" + getIntent().getExtras().getString("idfactura") + "&idempresa=" + SessionHolder.instance.login.profile.idempresa;
                // The token value is masked in the log, e.g. "token=abc&idquery=" becomes
                // "token=***&idquery=".
                Log.e("mURL1", pdfUrl.replaceAll("token=[^&]*", "token=***"));

            } else {
                pdfUrl = RequestParams.backendUrl("https://api.invoices.example/api-service/provider/queries?token=") + SessionHolder.instance.session.user.token + "&idquery=" + SessionHolder.instance.session.user.queryIds.get("SelterixSuministrosFacturasDocumento") + "&idfactura=" + getIntent().getExtras().getString("idfactura") + "&idempresa=" + SessionHolder.instance.login.profile.idempresa + "&numero=" + getIntent().getExtras().getString("facturanumero") + "&serie=" + getIntent().getExtras().getString("facturaserie");
                Log.e("mURL2", pdfUrl.replaceAll("token=[^&]*", "token=***"));
            }


            String facturaCodigo = getIntent().getExtras().getString("facturacodigo");

            // Slashes become dashes so the code forms a single file name, and a random suffix from
            // 1 to 9999 is appended: "A/12" may become "A-12c4821.pdf".
            facturaCodigo = facturaCodigo.replaceAll("/", "-");

            int rn = new Random().nextInt(9999) + 1;
            facturaCodigo += "c" + rn;
            final String fileName = facturaCodigo + ".pdf";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Points at the same folder and name given to setDestinationInExternalFilesDir
                // below, so loadPdf and the share action open the file DownloadManager writes.
                pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);

                final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // A one-element array lets the anonymous receiver read the id that is assigned
                // after registration; until enqueue returns it holds -1.
                final long[] enqueuedId = {-1};

                // Shows the PDF once the DownloadManager reports the download as finished
                onComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctxt, Intent intent) {
                        // Completion broadcasts for other downloads are ignored by comparing their
                        // id with the one enqueued here.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueuedId[0]) return;
                        // The receiver unregisters on the completion broadcast of its own download,
                        // so only one completion is handled.
                        ctxt.unregisterReceiver(this);
                        if (onComplete == this) onComplete = null;
                        Log.e("tempfile3", "Descarga completada.");
                        // The loading view is hidden whatever the status, so paused, pending,
                        // running or failed downloads leave the screen without a PDF and only log
                        // a line.
                        AppUtils.appState.hideContent();
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                        if (cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                    Log.e("tempfile", "PAUSED");
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    Log.e("tempfile", "PENDING");
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    Log.e("tempfile", "RUNNING");
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    Log.e("tempfile", "SUCCESSFUL");
                                    loadPdf(pdfFile);
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    Log.e("tempfile", "FAILED");
                                    break;
                            }
                        }
                        cursor.close();
                    }
                };

                // Registering before enqueue means a completion that arrives quickly is still
                // received.
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                enqueuedId[0] = downloadManager.enqueue(request);

            } else {
                // Without DownloadManager nothing is downloaded. A file with the same name at the storage
                // root is handed to an external viewer, and the case where no viewer exists is
                // ignored.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent target = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                }
            }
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

    public void disableFileUriDeathPolicy() {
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
     * Returns true when WRITE_EXTERNAL_STORAGE is granted or the platform is below M. Otherwise it
     * starts the runtime request with request code 1 and returns false at once, before the user
     * answers.
     */
    public boolean checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * The path must have an extension, or this only logs. The save and share items are made
     * visible on load only if the menu already exists; otherwise onCreateOptionsMenu shows them
     * because the PDF has loaded.
     */
    public void loadPdf(File pdfFile) {
        try {
            if (!getFileExtension(pdfFile.getAbsolutePath()).equals("")) {
                PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
                PDFView.Configurator pdfViewConfigurator = pdfView.fromFile(pdfFile);
                pdfViewConfigurator.defaultPage(1);
                pdfViewConfigurator.showMinimap(false);
                pdfViewConfigurator.enableSwipe(true);

                pdfViewConfigurator.onLoad(new OnLoadCompleteListener() {

                    @Override
                    public void loadComplete(int nbPages) {
                        pdfLoaded = true;
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
                            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
                        }
                    }
                });
                pdfViewConfigurator.onPageChange(new OnPageChangeListener() {

                    @Override
                    public void onPageChanged(int page, int pageCount) {

                    }
                });
                pdfViewConfigurator.load();
            } else {
                Log.e(TAG, "Ha ocurrido un error en loadPDF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        Log.e("res", "bien");
        Log.e("tempfile0", o.toString());
        boolean isErrorResponse = false;
        try {
            FileInputStream fstream = new FileInputStream(o.toString());
            FileOutputStream fsalida = new FileOutputStream(o.toString());

            ObjectOutputStream out = new ObjectOutputStream(fsalida);

        } catch (Exception e) {
        }
        // The response is parsed as JSON only on Android N and later. Below N, or when it is not a
        // String or not valid JSON, it counts as success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (o instanceof String) {
                try {
                    isErrorResponse = isErrorResponse(new JSONObject((String) o));
                } catch (JSONException e) {
                    e.printStackTrace();
                    isErrorResponse = false;
                }
            } else {
                isErrorResponse = false;
            }
        }
        // A non-error response runs downloadPdf again, which enqueues a new download under a new
        // random name.
        if (!isErrorResponse) {
            downloadPdf();
        } else {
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
            // Deletes the file pdfFile points to, which is the one from the latest downloadPdf
            // call.
            if (pdfFile != null) {
                deleteRecursive(pdfFile);
            }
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
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        // The receiver sets onComplete to null after it unregisters itself, so this only
        // unregisters one that is still waiting. Unregistering twice would throw
        // IllegalArgumentException.
        if (onComplete != null) {
            unregisterReceiver(onComplete);
            onComplete = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_and_download, menu);
        optionsMenu = menu;
        downloadItem = menu.getItem(0);
        // Covers the PDF finishing before the menu exists; the load callback covers the reverse
        // order.
        if (pdfLoaded) {
            optionsMenu.findItem(R.id.menuGuardar).setVisible(true);
            optionsMenu.findItem(R.id.menu_action_share).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case R.id.menuGuardar:
                    if (checkWritePermission()) {
                        // Save downloads pdfUrl again through AppUtils.downloadFile instead of
                        // copying pdfFile. The name comes from the field without the random
                        // suffix, so "A/12" gives "A-12copia.pdf". When checkWritePermission had
                        // to ask, this tap saves nothing and the user must choose save again.
                        AppUtils.downloadFile(this, pdfUrl, facturaCodigo.replaceAll("/", "-") + "copia.pdf", Environment.DIRECTORY_DOWNLOADS);
                    }
                    return true;
                case R.id.menu_action_share:
                    // Sharing needs the downloaded file to exist; before the download succeeds
                    // this item does nothing.
                    if ((pdfFile != null) && (pdfFile.isFile())) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        disableFileUriDeathPolicy();

                        Intent share = new Intent();
                        Uri uri = Uri.fromFile(pdfFile);

                        share.putExtra(Intent.EXTRA_TITLE, getString(R.string.soy_de_unica));
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soy_de_unica) + " - idfactura");
                        share.setAction(Intent.ACTION_SEND);

                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        share.setType("application/*");
                        startActivity(Intent.createChooser(share, getString(R.string.compartir_con)));
                    }
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns true, including unknown items and caught exceptions, so
        // super.onOptionsItemSelected is never reached.
        return true;
    }


}
