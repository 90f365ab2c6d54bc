/*
 * Shows news posts of one category as pages in a FlipView, fetched four at a time and loaded
 * further as the reader reaches the end. setupViews reads the title and category slug from the
 * intent, shows the loading overlay and asks for page 1. onResponse parses the JSON array into
 * HarvestRecord objects, drops any whose ID is already listed, and calls onNewsLoaded. The first
 * time, onNewsLoaded builds the flip layout; later it refreshes the adapter. The loading flag, set
 * in getNoticias and cleared on success or failure, keeps a single request in flight. A failed
 * request shows an error overlay, and tapping it restarts the activity with the same intent.
 */
package com.selterix.controllers.noticias;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;
import com.selterix.commons.utils.RawResourceReader;

import app.api.press.PostsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.SchedulerLauncher;
import farm.records.HarvestRecord;

import java.util.ArrayList;

import org.json.JSONArray;

import se.emilsjolander.flipview.FlipView;

public class NoticiasActivity extends AppCompatActivity implements NetworkListener, FlipView.OnFlipListener {

    private static final String TAG = NoticiasActivity.class.getName();
    /**
     * These are static, so values read by one instance stay visible to later ones. If the extras
     * are missing, the previous values remain.
     */
    private static String newsTitle;
    private static String categorySlug;
    /**
     * Set before each request and cleared in onNewsLoaded, in onResponse's failure path and in
     * onError. While it is true, getNoticias does nothing.
     */
    private Boolean loading = false;
    private FlipView flipView;
    private ArrayList<HarvestRecord> newsList;
    private NoticiasFlipAdapter adapter;
    /**
     * Last page reported by onFlippedToPage. The share action reads it, and it is 0 before any
     * flip.
     */
    private int currentPosition;
    private RelativeLayout loadingView;
    private RelativeLayout errorView;

    private void setupViews() {
        loadingView = (RelativeLayout) findViewById(R.id.viewcargando);
        errorView = (RelativeLayout) findViewById(R.id.viewfallado);

        showLoading();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // If getExtras() is null, the exception is swallowed and the title and slug keep their
            // previous values.
            newsTitle = getIntent().getExtras().getString("mtitulo");
            categorySlug = getIntent().getExtras().getString("mslug");
        }catch (Exception e){
            //la categoria(slug) no fue pasada como argumento
        }
        getSupportActionBar().setTitle(newsTitle);
        newsList = new ArrayList<>();

        // With no view and no adapter yet, getNoticias requests page 1.
        getNoticias(null);
    }

    private void fetchPage(int page) {

        RequestParams params = new RequestParams();
        NetworkTask task = new PostsRequest();

        params.addParam("filter[category_name]", this.categorySlug);
        // Four per page matches the divisor used in getNoticias to work out the next page.
        params.addParam("filter[posts_per_page]", 4);
        params.addParam("page", page);

        // The reply arrives in onResponse or onError, because this activity is passed as the
        // listener.
        task.execute(params, this);

        android.util.Log.e("noticias",params.getUrl()+params.getStringParams());
    }

    public void refreshAdapter() {
        try {
            // The adapter was built on this same newsList, which onResponse has already extended,
            // so this call mainly refreshes the pages.
            adapter.addNews(newsList);
        } catch (Exception e) {
            //se ignora el error al recargar la pantalla
        }
    }

    public void setupFlipView() {
        try {
            // Replaces the layout set in onCreate with the one holding the FlipView.
            setContentView(R.layout.activity_noticias_flipboard_canales);
            // With a font scale of 1.5, for example, "23px !important" becomes "34.5px
            // !important". At scale 1.0 it becomes "23.0px !important".
            float fuente = getResources().getConfiguration().fontScale;

            // escala los tamaños de fuente de la plantilla según la configuración del usuario
            String parsed = RawResourceReader.readRawResource(R.raw.plantilla_html_canales, this);
            parsed = parsed.replaceAll("23px !important",(23*fuente)+ "px !important");
            parsed = parsed.replaceAll("15px !important",(15*fuente)+ "px !important");
            parsed = parsed.replaceAll("24px !important",(24*fuente)+ "px !important");
            parsed = parsed.replaceAll("30px !important",(30*fuente)+ "px !important");
            parsed = parsed.replaceAll("13px !important",(13*fuente)+ "px !important");

            // The activity title is passed as the channel name that fills the template's channel
            // placeholder.
            adapter = new NoticiasFlipAdapter(this, newsList, parsed, newsTitle);
            flipView = (FlipView) findViewById(R.id.flipboard);
            flipView.setOnFlipListener(this);
            flipView.setAdapter(adapter);

        } catch (Exception e) {
            //se ignora el error cargando el flipview
        }
    }

    public void onNewsLoaded() {
        // The first successful response builds the view, and each later one only refreshes it.
        if (adapter == null)
            setupFlipView();
        else
            refreshAdapter();

        loading = false;
    }

    protected void hideLoading(){
        if(loadingView.getVisibility() == View.VISIBLE) {
            // Fades out over 500 ms and then sets GONE, so the overlay stops covering the content.
            loadingView.animate().alpha(0.f).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    protected void showError(){
        // Acts only when the overlay is hidden, so a second error does not restart the fade.
        if(errorView.getVisibility() == View.GONE ) {
            errorView.setAlpha(0.f);
            errorView.setVisibility(View.VISIBLE);
            errorView.animate().alpha(1.f).setDuration(500).start();
        }
    }

    protected void showLoading(){
        if(loadingView.getVisibility() == View.GONE) {
            loadingView.setAlpha(0.f);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.animate().alpha(1.f).setDuration(500).start();
        }
    }

    @Override
    public void onFlippedToPage(FlipView view, int position, long id) {
        try {
            currentPosition = position;
            // al llegar a la última página se piden más noticias
            if (adapter.getCount() == (position + 1)) {
                getNoticias(view);
            }
        } catch (Exception e) {
            //se ignora el error al cambiar de posición
        }
    }

    @Override
    public void onResponse(RequestParams params, Object result) {
        hideLoading();
        try {
            String jsonString = (String) result;
            JSONArray news = new JSONArray(jsonString);

            for (int i = 0; i < news.length(); i++) {
                // A missing key, such as featured_image, throws and sends the whole batch to the
                // catch below. Records parsed before the failure stay in newsList, but the view is
                // not refreshed.
                HarvestRecord nuevaNoticia = new HarvestRecord(
                        news.getJSONObject(i).getInt("ID"),
                        news.getJSONObject(i).getString("title"),
                        news.getJSONObject(i).getString("date"),
                        news.getJSONObject(i).getString("content"),
                        news.getJSONObject(i).getString("link"),
                        news.getJSONObject(i).getJSONObject("featured_image").getString("source")
                );
                boolean exist = false;
                // Compares by ID, so a post that appears again on a later page is not added twice.
                for (int j = 0; j < newsList.size(); j++) {
                    if (newsList.get(j).getId() == nuevaNoticia.getId())
                        exist = true;
                }
                if (!exist) {
                    newsList.add(nuevaNoticia);
                }
            }
            onNewsLoaded();

        } catch (Exception e) {
            loading = false;
            hideLoading();
            showError();
            //error parseando la noticia
        }
    }

    @Override
    public void onError(RequestParams params, Exception exception) {
        hideLoading();
        showError();
        //AQUI SE MUESTRA EL LAYOUT DE ERROR
        android.util.Log.e(TAG + "error", params.getUrl());
        loading = false;
        android.util.Log.e(TAG + "el error es", String.valueOf(exception.getMessage()));
        // Restarts this screen with the same intent and no transition animation, which retries
        // from page 1.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                } catch (Exception e){
                    //error reloading activity
                }
            }
        });
    }

    public void getNoticias(View view) {
        try {
            if (!loading) {
                loading = true;
                int page = 1;
                // Integer division picks the next page: 8 records give page 3. 6 records give page
                // 2 again, and its repeated posts are then dropped by ID in onResponse.
                if (adapter != null || view != null)
                    page = 1 + newsList.size() / 4;

                for (int i = 0; i < newsList.size(); i++) {
                }
                fetchPage(page);

            }
        } catch (Exception e) {
            //error obteniendo las nuevas noticias
        }
    }

    @Override
    public void onBackPressed() {
        SchedulerLauncher.handleExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticias);
        this.setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.noticias_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_action_share:
                try {
                    // Shares the page last reported by onFlippedToPage as plain text: the title, a
                    // space and the link. If no adapter exists yet, the exception is caught and
                    // only printed.
                    HarvestRecord newsRecord = adapter.getItem(currentPosition);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, newsRecord.getTitle() + " " + newsRecord.getLink());
                    i.setType("text/plain");
                    startActivity(Intent.createChooser(i, "Compartir con"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
