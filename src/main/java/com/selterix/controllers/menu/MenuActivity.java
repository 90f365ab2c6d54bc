/*
 * Drives the home menu screen. On creation it shows any menu already stored in the session, then
 * runs a chain of network requests. Every reply arrives in onResponse, and each handler starts the
 * next request. For non-guests the chain is catalog query, profile, modules query, news
 * categories, notifications and announcements; guests go from the catalog query straight to news.
 * Three stages use QueriesRequest, so the requestStep field tells their replies apart, and the
 * static restoringFromSubquery flag can stop the chain after the modules stage. Parsed data lands
 * in the shared SessionHolder state, and restoreMenu copies the collected items there and builds
 * or refreshes the grid.
 */
package com.selterix.controllers.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.commons.utils.ServiceUtils;
import com.selterix.controllers.actualizacionVersion.ActualizacionVersionActivity;
import com.selterix.controllers.ajustes.PerfilActivity;
import com.selterix.controllers.application.AppDelegate;
import com.selterix.controllers.application.AppSessionHelper;
import com.selterix.controllers.comunicados.ComunicadosActivity;
import com.selterix.controllers.notificaciones.NotificacionesActivity;
import com.selterix.fcm.FcmRegistrationIntentService;

import app.api.NotificationsRequest;
import app.api.ProfileRequest;
import app.api.QueriesRequest;
import app.api.press.CategoriesRequest;
import app.loading.CatalogParser;
import app.core.model.AppState;
import app.core.model.CampaignData;
import app.core.model.MenuItemData;
import app.core.model.Proveedor;
import app.core.session.SessionHolder;
import app.core.model.UserData;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the NetworkListener for every request it starts, so onResponse and onError
 * receive all replies and must dispatch on params.isCaller.
 */
public class MenuActivity extends AppCompatActivity implements NetworkListener {

    // Set when the modules response carries no subqueries; skips the news request and the next menu refresh
    private static boolean restoringFromSubquery;
    private static final String TAG = MenuActivity.class.getName();
    /**
     * Static, so restoreMenu dismisses whichever dialog was last stored here. It stays null if
     * ProgressDialog.show never succeeded, which is why the dismiss is wrapped in a try.
     */
    public static ProgressDialog progressDialog = null;
    /**
     * Assigned only in onCreateOptionsMenu and only for non-guest users; the announcements handler
     * writes to it when that reply arrives.
     */
    private TextView comunicadosBadge;
    /**
     * Items gathered by the current request chain, modules first and then news; restoreMenu is the
     * only place that copies them into the session.
     */
    private ArrayList<MenuItemData> menuItems;
    /**
     * Maps each query_reference from the profile menu to its id_query; rebuilt on each OK profile
     * reply and then copied into the session queryIds.
     */
    private HashMap<String, Integer> queries;
    /**
     * Stage of the QueriesRequest chain: 0 expects the catalog reply, 1 the modules reply, and any
     * other value the announcements reply.
     */
    private int requestStep;
    /**
     * True when a progress dialog was opened because no stored menu existed; a stored menu and
     * onRestart both set it false.
     */
    private boolean showLoading;
    /**
     * True until restoreMenu has built the grid once; while it is true, onError also builds the
     * grid.
     */
    private boolean firstTime;
    /**
     * Set by onRestart and never cleared in this instance, so later campaign replies no longer
     * reset the date range.
     */
    private boolean restarted;
    private RecyclerView rvmenu;
    private MenuAdapter menuAdapter;
    /**
     * Span widths chosen on restoreMenu's first pass; the span lookup reads them on every layout
     * pass.
     */
    private int headerSpan;
    private int itemSpan;
    private int spanCount;
    private int footerSpan;
    private TextView notificacionesBadge;

    /**
     * Forces the selection to the first campaign and derives a month-aligned range from it.
     * startDate and endDate must be at least six characters long, with the year in the first four
     * and the month in the next two. fromDate is year + month + "01". toDate is the end year and
     * month followed by AppUtils.daysInMonth, so if that returns 30 the value ends in "30". The
     * method then blanks the settings title and marks the update as pending.
     */
    private void computeDateRange() {
        AppState state = SessionHolder.instance.appState;
        state.userData.selectedCampaignIndex = 0;
        AppState state1 = SessionHolder.instance.appState;
        String monthi = state1.campaignData.campaigns.get(state1.userData.selectedCampaignIndex).startDate.substring(4, 6);
        AppState state2 = SessionHolder.instance.appState;
        String yeari = state2.campaignData.campaigns.get(state2.userData.selectedCampaignIndex).startDate.substring(0, 4);
        SessionHolder.instance.appState.userData.fromDate = yeari + monthi + "01";
        AppState state3 = SessionHolder.instance.appState;
        String monthf = state3.campaignData.campaigns.get(state3.userData.selectedCampaignIndex).endDate.substring(4, 6);
        AppState state4 = SessionHolder.instance.appState;
        String yearf = state4.campaignData.campaigns.get(state4.userData.selectedCampaignIndex).endDate.substring(0, 4);
        // The end year is parsed so daysInMonth can take it into account; a non-numeric year or
        // month throws NumberFormatException, which reaches the catch in onResponse.
        int year = Integer.valueOf(yearf);
        int lastDay = AppUtils.daysInMonth(Integer.valueOf(monthf), year);
        SessionHolder.instance.appState.userData.toDate = yearf + monthf + lastDay;
        SessionHolder.instance.state.settings.title = "";
        SessionHolder.instance.appState.userData.pendingUpdate = true;
    }

    /**
     * Publishes the collected items and shows them. An empty menuItems leaves the stored session
     * list untouched, so an empty fetch keeps the previous menu. The first call builds the grid
     * and an adapter over the session list itself, so later refreshes only need
     * notifyDataSetChanged. A call made while restoringFromSubquery is set only clears the flag
     * and does not refresh.
     */
    private void restoreMenu() {
        if (!menuItems.isEmpty()) {
            // Using clear and addAll keeps the same list object the adapter was given, rather than
            // replacing it.
            SessionHolder.instance.appState.userData.menuItems.clear();
            SessionHolder.instance.appState.userData.menuItems.addAll(menuItems);
        }
        if (firstTime) {
            firstTime = false;
            // Tablets get three columns, with a two-column first cell and a full-width last cell;
            // on phones both of those cells span the full two-column row.
            if (AppUtils.isTablet()) {
                spanCount = 3;
                headerSpan = 2;
                itemSpan = 1;
                footerSpan = 3;
            } else {
                spanCount = 2;
                headerSpan = 2;
                itemSpan = 1;
                footerSpan = 2;
            }
            menuAdapter = new MenuAdapter(this, SessionHolder.instance.appState.userData.menuItems, rvmenu,
                    AppUtils.isTablet());
            GridLayoutManager manager = new GridLayoutManager(this, spanCount);
            // First cell and the cell after the last menu item use their own span widths
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Worked case on a phone with five session items: position 0 spans 2,
                    // positions 1 to 4 span 1, and position 5 spans 2. The size is read at layout
                    // time, so the wide last cell follows the current list size.
                    if (position == 0) {
                        return headerSpan;
                    }
                    if (position == SessionHolder.instance.appState.userData.menuItems.size()) {
                        return footerSpan;
                    }
                    return itemSpan;
                }
            });
            rvmenu.setLayoutManager(manager);
            // Only when a dialog was opened does this save the session and dismiss the dialog; the
            // try absorbs a null dialog.
            if (showLoading) {
                SessionHolder.instance.save();
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The adapter is attached after the layout manager is set, and the grid becomes
            // visible only now because initViews hid it.
            rvmenu.setAdapter(menuAdapter);
            rvmenu.setVisibility(View.VISIBLE);
        } else if (restoringFromSubquery) {
            restoringFromSubquery = false;
        } else {
            // Later calls find the session list already refilled above, so they only redraw it and
            // persist it.
            menuAdapter.notifyDataSetChanged();
            SessionHolder.instance.save();
        }
    }

    /**
     * Asks for the user's module permissions, with an idquery taken from the session queryIds that
     * the profile reply filled, chosen by user type. Other user types send no idquery. A missing
     * key sends the text "null", because String.valueOf of a null Integer yields it. The reply is
     * handled at requestStep 1.
     */
    private void requestModulos() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        if (SessionHolder.instance.appState.user.userType.equals("Empleado")) {
            params.addParam("idquery", String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixPermisosTrabajadores")) + "");
        }
        if (SessionHolder.instance.appState.user.userType.equals("Socio")) {
            params.addParam("idquery", String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixPermisosSocios")) + "");
        }
        task.execute(params, (NetworkListener) this);
        Log.e("peticionmodulo", String.valueOf(params.getUrl()));
    }

    /**
     * Resets all chain state for this instance, including the static restoringFromSubquery that an
     * earlier instance may have left set, and hides the grid until restoreMenu shows it.
     */
    private void initViews() {
        menuItems = new ArrayList<>();
        queries = new HashMap<>();
        firstTime = true;
        requestStep = 0;
        showLoading = true;
        restarted = false;
        restoringFromSubquery = false;
        setupActionBar();

        rvmenu = (RecyclerView) findViewById(R.id.rvmenu);
        rvmenu.setVisibility(View.INVISIBLE);
    }

    /**
     * First stage of the chain. Resetting requestStep makes the reply count as the catalog
     * response, and the task receives CatalogParser.instance together with this listener.
     */
    private void requestCommons() {
        Log.i("peticionCommons", "cargando...");
        this.requestStep = 0;
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        params.addParam("token", "YOUR_API_TOKEN");
        params.addParam("idquery", 110);
        task.execute(params, CatalogParser.instance, this);
    }

    /**
     * Last stage: queries announcement groups between the first campaign's start and end. It needs
     * at least one campaign in the session, otherwise get(0) throws IndexOutOfBoundsException
     * before the request is sent.
     */
    private void requestComunicados() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixComunicadosGrupos")) + "");
        params.addParam("inicam", SessionHolder.instance.appState.campaignData.campaigns.get(0).startDate);
        params.addParam("fincam", SessionHolder.instance.appState.campaignData.campaigns.get(0).endDate);
        task.execute(params, (NetworkListener) this);
        Log.e("peticionComunicados", String.valueOf(params.getUrl()));
    }

    /**
     * Requests the news categories with empty params; onResponse matches the reply by
     * CategoriesRequest.
     */
    private void requestNoticias() {
        RequestParams params = new RequestParams();
        (new CategoriesRequest()).execute(params, this);
        Log.e("peticionMenuNoticias", String.valueOf(params.getUrl()) + params.getStringParams());
    }

    /**
     * Asks for page 0 of notifications, at most 25 per page; only the unread count of the reply is
     * used, to set the badge.
     */
    private void requestNotificaciones() {
        RequestParams params = new RequestParams();
        NetworkTask task = new NotificationsRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("page", 0);
        params.addParam("pagesize", 25);
        task.execute(params, this);
        Log.e("peticionNotificaciones", String.valueOf(params.getUrl()));
    }

    /**
     * Sends the session token, the push token as bearer, and a fixed revision string. If fetching
     * the push token throws, bearer stays empty and the request still goes out. The log shows only
     * whether a token was found, never the token itself.
     */
    private void requestProfile() {
        Log.i("peticionProfile", "cargando...");
        String bearer = "";

        try {
            bearer = getPushToken();
            Log.e("bearerfirebase", (bearer == null || bearer.isEmpty() ? "" : "***") + "<-");
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        NetworkTask task = new ProfileRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("bearer", bearer);
        params.addParam("revision", "4.05");
        task.execute(params, this);
    }

    /**
     * Shows the logo in place of a title. getSupportActionBar is dereferenced directly, so the
     * activity's theme has to provide an action bar.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_logoh);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Keeps the comma-separated proveedores string and the selected flags of socios in step. With
     * an empty string, the string is rebuilt from the selected socios in list order; for example,
     * selected ids 7 and 9 give "7,9", and the method returns without touching any flags.
     * Otherwise every socio whose id exactly equals an entry is marked selected, and flags that
     * are already true stay true.
     */
    private void restoreSelectedProviders() {
        SessionHolder.Member userData;
        String[] splitCommaArray;
        if (SessionHolder.instance.data.user.proveedores.isEmpty()) {
            SessionHolder.instance.data.user.proveedores = "";
            boolean firstTime01 = true;
            for (int i = 0; i < SessionHolder.instance.data.user.socios.size(); i++) {
                if (SessionHolder.instance.data.user.socios.get(i).selected) {
                    // firstTime01 keeps a leading comma out of the list.
                    if (firstTime01) {
                        firstTime01 = false;
                        SessionHolder.instance.data.user.proveedores = String.valueOf(SessionHolder.instance.data.user.socios.get(i).id);
                    } else {
                        String socioId = String.valueOf(SessionHolder.instance.data.user.socios.get(i).id);
                        userData = SessionHolder.instance.data.user;
                        userData.proveedores = userData.proveedores + "," + socioId;
                    }
                }
            }
            return;
        }
        splitCommaArray = SessionHolder.instance.data.user.proveedores.split(",");
        for (int j = 0; j < SessionHolder.instance.data.user.socios.size(); j++) {
            for (String id : splitCommaArray) {
                if (SessionHolder.instance.data.user.socios.get(j).id.equals(id)) {
                    SessionHolder.instance.data.user.socios.get(j).selected = Boolean.TRUE;
                }
            }
        }
    }

    /**
     * Replaces the static service instance, starts the registration service if it is not already
     * running, and returns the current Firebase instance ID token, which is null when no token has
     * been generated yet.
     */
    public String getPushToken() {
        FcmRegistrationIntentService.instance = new FcmRegistrationIntentService();
        if (!ServiceUtils.isServiceRunning(FcmRegistrationIntentService.class, this)) {
            startService(new Intent(this, FcmRegistrationIntentService.class));
        }
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Single entry point for every reply. The four blocks below are independent if statements,
     * each checking the request class through params.isCaller, and each handler starts the next
     * request, so the chain runs one request at a time.
     */
    @Override
    public void onResponse(RequestParams params, Object data) {
        Log.i("RESULTADO PERFIL:", data.toString());

        // Queries chain: commons -> profile/modules -> comunicados
        if (params.isCaller(QueriesRequest.class) && data instanceof String) {
            // Step 0 is the catalog reply; its body is not read here and only advances the chain.
            // Guests go straight to news, and others fetch the profile, whose handler then calls
            // requestModulos for step 1.
            if (requestStep == 0) {
                requestStep = 1;
                if (SessionHolder.instance.appState.user.userType.equals("Invitado")) {
                    requestNoticias();
                } else {
                    requestProfile();
                }
            } else if (requestStep == 1) {
                // Step 1 is the modules reply. requestStep moves to 2 before parsing, so the next
                // QueriesRequest reply is read as announcements even if parsing below fails.
                requestStep = 2;
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    if (jsonObject.getString("status").equals("OK")) {
                        // The menu is rebuilt from scratch only on an OK status; any other status
                        // leaves menuItems as it was and starts no further request.
                        menuItems.clear();
                        JSONArray jsonArray;
                        try {
                            // A missing annex or serie leaves jsonArray null; campaign and
                            // provider parsing is then skipped, but subqueries and profile fields
                            // are still read.
                            jsonArray = jsonObject.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonArray = null;
                        }

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                String type;
                                // Each serie entry is identified by its reference; entries without
                                // an extra array are skipped.
                                if (jsonArray.getJSONObject(i).has("reference") && !jsonArray.getJSONObject(i).isNull("reference")) {
                                    type = jsonArray.getJSONObject(i).getString("reference");
                                } else {
                                    type = "";
                                }

                                JSONArray annexExtra;
                                try {
                                    annexExtra = jsonArray.getJSONObject(i).getJSONArray("extra");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    annexExtra = null;
                                }

                                if (annexExtra != null) {
                                    int section = -1;
                                    // The hash only narrows the string and equals confirms it, so
                                    // section is 0 for UsuarioCampanas, 1 for UsuarioAgrupaciones
                                    // and -1 for anything else.
                                    switch (type.hashCode()) {
                                        case -1807415429:
                                            if (type.equals("UsuarioAgrupaciones")) {
                                                section = 1;
                                            }
                                            break;
                                        case -36432818:
                                            if (type.equals("UsuarioCampanas")) {
                                                section = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (section) {
                                        case 0:
                                            // The campaign list is replaced rather than merged, so
                                            // a reply with an empty extra array leaves no
                                            // campaigns, and the later get(0) calls would then
                                            // throw.
                                            SessionHolder.instance.appState.campaignData.campaigns.clear();
                                            for (int j = 0; j < annexExtra.length(); ++j) {
                                                CampaignData campaigndata = new CampaignData();
                                                if (annexExtra.getJSONObject(j).has("CampanasId") && !annexExtra.getJSONObject(j).isNull("CampanasId")) {
                                                    annexExtra.getJSONObject(j).getString("CampanasId");
                                                }
                                                if (annexExtra.getJSONObject(j).has("CampanasNombre") && !annexExtra.getJSONObject(j).isNull("CampanasNombre")) {
                                                    campaigndata.name = annexExtra.getJSONObject(j).getString("CampanasNombre");
                                                }
                                                if (annexExtra.getJSONObject(j).has("CampanasInicio") && !annexExtra.getJSONObject(j).isNull("CampanasInicio")) {
                                                    campaigndata.startDate = annexExtra.getJSONObject(j).getString("CampanasInicio");
                                                }
                                                if (annexExtra.getJSONObject(j).has("CampanasFinal") && !annexExtra.getJSONObject(j).isNull("CampanasFinal")) {
                                                    campaigndata.endDate = annexExtra.getJSONObject(j).getString("CampanasFinal");
                                                }
                                                SessionHolder.instance.appState.campaignData.campaigns.add(campaigndata);
                                            }
                                            UserData campaignUser = SessionHolder.instance.appState.userData;
                                            // A pending update resets the range to the first
                                            // campaign, but only before any onRestart. Otherwise
                                            // the previous selection is kept, and only a missing
                                            // index defaults to 0.
                                            if (campaignUser.pendingUpdate && !restarted) {
                                                computeDateRange();
                                            } else if (campaignUser.selectedCampaignIndex == null) {
                                                campaignUser.selectedCampaignIndex = 0;
                                            }
                                            // Runs after the campaign list and the selected index
                                            // are settled, whichever branch was taken.
                                            AppUtils.updateDateKeys();
                                            break;
                                        case 1:
                                            // Providers are rebuilt as well. A provider starts
                                            // selected only when ProveedorPrincipal is "1" and no
                                            // proveedores string is stored yet, so a saved
                                            // selection takes precedence; restoreSelectedProviders
                                            // reapplies it afterwards.
                                            SessionHolder.instance.data.user.socios.clear();
                                            for (int j = 0; j < annexExtra.length(); ++j) {
                                                String providerId;
                                                if (annexExtra.getJSONObject(j).has("IDProveedor") && !annexExtra.getJSONObject(j).isNull("IDProveedor")) {
                                                    providerId = String.valueOf(annexExtra.getJSONObject(j).getString("IDProveedor"));
                                                } else {
                                                    providerId = "";
                                                }

                                                String principalFlag;
                                                if (annexExtra.getJSONObject(j).has("ProveedorPrincipal") && !annexExtra.getJSONObject(j).isNull("ProveedorPrincipal")) {
                                                    principalFlag = annexExtra.getJSONObject(j).getString("ProveedorPrincipal");
                                                } else {
                                                    principalFlag = "";
                                                }

                                                boolean principal = SessionHolder.instance.data.user.proveedores.isEmpty() && principalFlag.equals("1");
                                                Proveedor proveedor = new Proveedor();
                                                proveedor.id = providerId;
                                                if (annexExtra.getJSONObject(j).has("ProveedorCodigo") && !annexExtra.getJSONObject(j).isNull("ProveedorCodigo")) {
                                                    proveedor.code = annexExtra.getJSONObject(j).getString("ProveedorCodigo");
                                                }
                                                if (annexExtra.getJSONObject(j).has("ProveedorNombre") && !annexExtra.getJSONObject(j).isNull("ProveedorNombre")) {
                                                    proveedor.name = annexExtra.getJSONObject(j).getString("ProveedorNombre");
                                                }
                                                if (annexExtra.getJSONObject(j).has("ProveedorIdentificador") && !annexExtra.getJSONObject(j).isNull("ProveedorIdentificador")) {
                                                    proveedor.identifier = annexExtra.getJSONObject(j).getString("ProveedorIdentificador");
                                                }
                                                proveedor.selected = principal;
                                                SessionHolder.instance.data.user.socios.add(proveedor);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }

                        // Only partners sync the provider string with the flags. If such a user
                        // has no stored string, the principal providers selected above become the
                        // new string.
                        if (SessionHolder.instance.appState.user.userType.equals("Socio")) {
                            restoreSelectedProviders();
                        }

                        JSONArray jsonArray2;
                        try {
                            // A reply without subqueries sets the static restoringFromSubquery,
                            // which stops the chain here: no news, notifications or announcements
                            // are requested. The next restoreMenu call, unless it is the first,
                            // then only clears the flag.
                            jsonArray2 = jsonObject.getJSONObject("results").getJSONArray("subqueries");
                        } catch (Exception e) {
                            restoringFromSubquery = true;
                            e.printStackTrace();
                            jsonArray2 = null;
                        }
                        if (jsonArray2 != null) {
                            for (int i3 = 0; i3 < jsonArray2.length(); ++i3) {
                                String reference;
                                if (jsonArray2.getJSONObject(i3).has("reference") && !jsonArray2.getJSONObject(i3).isNull("reference")) {
                                    reference = jsonArray2.getJSONObject(i3).getString("reference");
                                } else {
                                    reference = "";
                                }
                                // A subquery becomes a MODULO menu item only if its reference is
                                // non-empty, is not the literal text "null", and is known in
                                // queryIds from the profile menu. Its image is looked up in
                                // moduleImages by the same reference.
                                if (!reference.equals("null") && SessionHolder.instance.session.user.queryIds.containsKey(reference) && !reference.isEmpty()) {
                                    MenuItemData menuItemData = new MenuItemData();
                                    menuItemData.type = "MODULO";
                                    if (jsonArray2.getJSONObject(i3).has("id_query") && !jsonArray2.getJSONObject(i3).isNull("id_query")) {
                                        jsonArray2.getJSONObject(i3).getInt("id_query");
                                    }
                                    if (jsonArray2.getJSONObject(i3).has("title") && !jsonArray2.getJSONObject(i3).isNull("title")) {
                                        menuItemData.title = jsonArray2.getJSONObject(i3).getString("title");
                                    }
                                    menuItemData.reference = reference;
                                    menuItemData.image = SessionHolder.instance.state.session.moduleImages.get(reference);
                                    menuItems.add(menuItemData);
                                }
                            }
                        }

                        try {
                            // Profile fields come from annex.extra as a single object, unlike the
                            // per-serie extra arrays above. Where an employee key and a provider
                            // key fill the same field, the later check wins: TrabajadorEmpresa
                            // over AlmacenNombre, TrabajadorNombre over ProveedorNombre,
                            // TrabajadorApellidos over ProvedorApellidos, and TrabajadorEmail over
                            // ProveedorEmail. A single failure skips the remaining fields but
                            // keeps those already set.
                            JSONObject annexExtra = jsonObject.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                            UserData userData = SessionHolder.instance.appState.userData;
                            if (annexExtra.has("CodigoUnica") && !annexExtra.isNull("CodigoUnica")) {
                                userData.codigoUnica = annexExtra.getString("CodigoUnica");
                            }
                            if (annexExtra.has("IDProveedor") && !annexExtra.isNull("IDProveedor")) {
                                userData.idProveedor = annexExtra.getString("IDProveedor");
                            }
                            if (annexExtra.has("IdSujeto") && !annexExtra.isNull("IdSujeto")) {
                                // IdSujeto only seeds socioIds; an existing value is never
                                // overwritten.
                                if (SessionHolder.instance.data.user.socioIds.isEmpty()) {
                                    SessionHolder.instance.data.user.socioIds = annexExtra.getString("IdSujeto");
                                }
                            }
                            if (annexExtra.has("AlmacenCodigo") && !annexExtra.isNull("AlmacenCodigo")) {
                                SessionHolder.instance.session.user.warehouse = annexExtra.getString("AlmacenCodigo");
                            }
                            if (annexExtra.has("AlmacenNombre") && !annexExtra.isNull("AlmacenNombre")) {
                                userData.almacenNombre = annexExtra.getString("AlmacenNombre");
                            }
                            if (annexExtra.has("TrabajadorEmpresa") && !annexExtra.isNull("TrabajadorEmpresa")) {
                                userData.almacenNombre = annexExtra.getString("TrabajadorEmpresa");
                            }
                            if (annexExtra.has("ProveedorNombre") && !annexExtra.isNull("ProveedorNombre")) {
                                SessionHolder.instance.session.user.name = annexExtra.getString("ProveedorNombre");
                            }
                            if (annexExtra.has("TrabajadorNombre") && !annexExtra.isNull("TrabajadorNombre")) {
                                SessionHolder.instance.session.user.name = annexExtra.getString("TrabajadorNombre");
                            }
                            if (annexExtra.has("ProvedorApellidos") && !annexExtra.isNull("ProvedorApellidos")) {
                                userData.apellidos = annexExtra.getString("ProvedorApellidos");
                            }
                            if (annexExtra.has("TrabajadorDNI") && !annexExtra.isNull("TrabajadorDNI")) {
                                userData.trabajadorDni = annexExtra.getString("TrabajadorDNI");
                            }
                            if (annexExtra.has("ProveedorNIF") && !annexExtra.isNull("ProveedorNIF")) {
                                userData.proveedorNif = annexExtra.getString("ProveedorNIF");
                            }
                            if (annexExtra.has("TrabajadorTaquilla") && !annexExtra.isNull("TrabajadorTaquilla")) {
                                SessionHolder.instance.appState.user.taquilla = annexExtra.getString("TrabajadorTaquilla");
                            }
                            if (annexExtra.has("TrabajadorApellidos") && !annexExtra.isNull("TrabajadorApellidos")) {
                                userData.apellidos = annexExtra.getString("TrabajadorApellidos");
                            }
                            if (annexExtra.has("ProveedorEmail") && !annexExtra.isNull("ProveedorEmail")) {
                                userData.email = annexExtra.getString("ProveedorEmail");
                            }
                            if (annexExtra.has("TrabajadorEmail") && !annexExtra.isNull("TrabajadorEmail")) {
                                userData.email = annexExtra.getString("TrabajadorEmail");
                            }
                            if (annexExtra.has("ProveedorPoblacion") && !annexExtra.isNull("ProveedorPoblacion")) {
                                userData.poblacion = annexExtra.getString("ProveedorPoblacion");
                            }
                            if (annexExtra.has("ProveedorProvincia") && !annexExtra.isNull("ProveedorProvincia")) {
                                userData.provincia = annexExtra.getString("ProveedorProvincia");
                            }
                            if (annexExtra.has("ProveedorFoto") && !annexExtra.isNull("ProveedorFoto")) {
                                userData.foto = annexExtra.getString("ProveedorFoto");
                            }
                            if (annexExtra.has("ProveedorTelefono") && !annexExtra.isNull("ProveedorTelefono")) {
                                userData.telefono = annexExtra.getString("ProveedorTelefono");
                            }
                            if (annexExtra.has("TarjetaClubUnica") && !annexExtra.isNull("TarjetaClubUnica")) {
                                userData.tarjetaClub = annexExtra.getString("TarjetaClubUnica");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // News is requested only when subqueries were present; its handler then
                        // continues to notifications.
                        if (!restoringFromSubquery) {
                            requestNoticias();
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure ends the chain for this pass, with requestStep already at
                    // 2.
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // Any later QueriesRequest reply is the announcements reply, which ends the chain;
                // requestStep returns to 0 for the next run.
                requestStep = 0;
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    if (jsonObject.getString("status").equals("OK")) {
                        JSONArray jsonArray;
                        try {
                            jsonArray = jsonObject.getJSONObject("results").getJSONArray("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonArray = null;
                        }

                        if (jsonArray != null) {
                            int unseen = 0;
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                // An announcement counts as unseen when its row has FechaVisto
                                // present, non-null and empty. A missing row object throws, and
                                // the catch below then skips both the badge and restoreMenu.
                                if (jsonArray.getJSONObject(i).getJSONObject("row").has("FechaVisto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FechaVisto") && jsonArray.getJSONObject(i).getJSONObject("row").getString("FechaVisto").isEmpty()) {
                                    ++unseen;
                                }
                            }
                            // Badge rule: a count of 1 to 9 is shown as the number, 12 shows "+9",
                            // and 0 hides the badge.
                            if (unseen > 0 && unseen < 10) {
                                comunicadosBadge.setVisibility(View.VISIBLE);
                                comunicadosBadge.setText(String.valueOf(unseen));
                            } else if (unseen > 9) {
                                comunicadosBadge.setVisibility(View.VISIBLE);
                                comunicadosBadge.setText("+9");
                            } else {
                                comunicadosBadge.setVisibility(View.GONE);
                                comunicadosBadge.setText("");
                            }
                        }
                    }
                    // Runs for any reply that parses as JSON, OK status or not, so the menu
                    // gathered earlier in the chain is shown.
                    restoreMenu();
                } catch (Exception e) {
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // On OK, the query map is rebuilt from results.menu and copied into the session queryIds,
        // which both requestModulos and the subquery filter read. A missing menu keeps the old
        // ids, but modules are still requested.
        if (params.isCaller(ProfileRequest.class) && data instanceof String) {
            try {
                JSONObject version = new JSONObject((String) data);
                if (version.getString("status").equals("OK")) {
                    JSONArray jsonArray2 = null;
                    try {
                        jsonArray2 = version.getJSONObject("results").getJSONArray("menu");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (jsonArray2 != null) {
                        queries.clear();
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            // query_reference is required in every entry, and id_query in every
                            // entry whose reference passes the check. A missing required key
                            // throws and aborts the whole profile handling, so requestModulos is
                            // not called.
                            String query_reference = jsonArray2.getJSONObject(i).getString("query_reference");
                            if (!query_reference.equals("null") && !query_reference.isEmpty()) {
                                queries.put(query_reference, jsonArray2.getJSONObject(i).getInt("id_query"));
                            }
                        }
                        SessionHolder.instance.session.user.queryIds.clear();
                        SessionHolder.instance.session.user.queryIds.putAll(queries);
                    }
                    requestModulos();
                } else if (version.getString("status").equals("EXCEPTION")) {
                    int code = version.getInt("code");
                    // Code 901 ends the session: the session is cleared, this screen finishes, and
                    // the principal screen opens.
                    if (code == 901) {
                        try {
                            Toast.makeText(getApplicationContext(), "Error 901", Toast.LENGTH_SHORT).show();
                            SessionHolder.instance.clear();
                            finish();
                            AppSessionHelper.INSTANCE.openPrincipal(this.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == 903) {
                        String resource;
                        String annotation;
                        if (version.getJSONObject("results").getJSONObject("version").has("resource") && !version.getJSONObject("results").getJSONObject("version").isNull("resource")) {
                            resource = version.getJSONObject("results").getJSONObject("version").getString("resource");
                        } else {
                            resource = "";
                        }
                        if (version.getJSONObject("results").getJSONObject("version").has("annotation") && !version.getJSONObject("results").getJSONObject("version").isNull("annotation")) {
                            annotation = version.getJSONObject("results").getJSONObject("version").getString("annotation");
                        } else {
                            annotation = "";
                        }
                        Intent intent = new Intent(AppDelegate.getAppContext(), ActualizacionVersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("url", resource).putExtra("mensaje", annotation);
                        AppDelegate.getAppContext().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (params.isCaller(CategoriesRequest.class) && data instanceof String) {
            try {
                // Guests have no modules, so their menu consists only of news; for other users the
                // news items are appended after the modules from step 1.
                if (SessionHolder.instance.appState.user.userType.equals("Invitado")) {
                    menuItems.clear();
                }
                JSONArray array = new JSONArray((String) data);
                for (int i = 0; i < array.length(); ++i) {
                    // Each category is parsed in its own try, so one bad entry skips only that
                    // item.
                    try {
                        Log.i("NOTICIA:", array.getJSONObject(i).toString());
                        MenuItemData item = new MenuItemData();
                        item.type = "NOTICIA";
                        if (array.getJSONObject(i).has("name") && !array.getJSONObject(i).isNull("name")) {
                            item.title = array.getJSONObject(i).getString("name");
                        }
                        // The medium-size image of the last post is required. If any object along
                        // this path is missing, getJSONObject throws and the category is not
                        // added.
                        JSONObject obj = array.getJSONObject(i).getJSONObject("last_post").getJSONObject("featured_image").getJSONObject("attachment_meta").getJSONObject("sizes").getJSONObject("medium");
                        if (obj != null) {
                            if (obj.has("url") && !obj.isNull("url")) {
                                item.image = obj.getString("url");
                            }
                            if (array.getJSONObject(i).has("slug") && !array.getJSONObject(i).isNull("slug")) {
                                item.slug = array.getJSONObject(i).getString("slug");
                            }
                            menuItems.add(item);
                        }
                    } catch (Exception itemException) {
                        Log.e(TAG, "El error es " + itemException.getMessage());
                        itemException.printStackTrace();
                    }
                }
                // Guests end the chain here and show the menu; others go on to notifications,
                // whose handler requests announcements.
                if (SessionHolder.instance.appState.user.userType.equals("Invitado")) {
                    restoreMenu();
                } else {
                    requestNotificaciones();
                }
            } catch (Exception exception2) {
                Log.e(TAG, "El error es " + exception2.getMessage());
                exception2.printStackTrace();
            }
        }

        if (params.isCaller(NotificationsRequest.class) && data instanceof String) {
            try {
                JSONObject jobj = new JSONObject((String) data);
                if (jobj.getString("status").equals("OK")) {
                    int unread;
                    // unread defaults to 0, which hides the badge; the same 1 to 9 and "+9" rule
                    // applies as for announcements.
                    if (jobj.getJSONObject("results").has("unread") && !jobj.getJSONObject("results").isNull("unread")) {
                        unread = jobj.getJSONObject("results").getInt("unread");
                    } else {
                        unread = 0;
                    }

                    if (unread > 0 && unread < 10) {
                        notificacionesBadge.setVisibility(View.VISIBLE);
                        notificacionesBadge.setText(String.valueOf(unread));
                    } else if (unread > 9) {
                        notificacionesBadge.setVisibility(View.VISIBLE);
                        notificacionesBadge.setText("+9");
                    } else {
                        notificacionesBadge.setVisibility(View.GONE);
                        notificacionesBadge.setText("");
                    }
                }
            } catch (Exception exception2) {
                Log.e(TAG, "El error es " + exception2.getMessage());
            }
            // This call sits outside the try, so announcements are requested even when this reply
            // fails to parse, and the chain still reaches restoreMenu.
            requestComunicados();
        }
    }

    /**
     * An error at any stage stops the chain, since no next request is started; after the first
     * build, nothing refreshes until the next onRestart.
     */
    @Override
    public void onError(RequestParams requestParams, Exception exception) {
        exception.printStackTrace();
        // A failed first load still dismisses the dialog and shows whatever was collected.
        if (firstTime) {
            restoreMenu();
        }
    }

    /**
     * A stored menu is shown at once without a dialog and then refreshed by the chain. With no
     * stored menu, a blocking dialog is shown, which restoreMenu dismisses. requestCommons runs
     * last, after initViews has reset the chain state.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_menu);
        Log.i("USUARIO ID:", SessionHolder.instance.appState.userData.idProveedor + "-" + SessionHolder.instance.appState.userData.codigoUnica + "-");

        initViews();

        ArrayList<MenuItemData> storedItems = SessionHolder.instance.appState.userData.menuItems;
        if (storedItems != null && !storedItems.isEmpty()) {
            showLoading = false;
            restoreMenu();
        } else {
            try {
                // If showing the dialog throws, progressDialog keeps whatever value it held
                // before, and restoreMenu's try absorbs a failing dismiss.
                progressDialog = ProgressDialog.show(this, "", "Cargando...", true);
            } catch (Exception e) {
                Log.e("Error en el cargando", e.getMessage());
                e.printStackTrace();
            }
            showLoading = true;
        }
        requestCommons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (SessionHolder.instance.appState.user.userType.equals("Invitado")) {
            getMenuInflater().inflate(R.menu.menu_invitado, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_sociosyempleados, menu);

            MenuItem itemNotificaciones = menu.findItem(R.id.menuNotificaciones);
            MenuItemCompat.setActionView(itemNotificaciones, R.layout.menu_notificacion);
            View notificacionesView = MenuItemCompat.getActionView(itemNotificaciones);
            RelativeLayout notificacionesLayout = (RelativeLayout) notificacionesView;
            notificacionesBadge = (TextView) notificacionesLayout.findViewById(R.id.numeroNotificaciones);
            notificacionesBadge.setVisibility(View.GONE);
            ((ImageButton) notificacionesLayout.findViewById(R.id.botonNotificaciones)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), NotificacionesActivity.class));
                }
            });

            MenuItem itemComunicados = menu.findItem(R.id.menuComunicados);
            MenuItemCompat.setActionView(itemComunicados, R.layout.menu_comunicados);
            View comunicadosView = MenuItemCompat.getActionView(itemComunicados);
            RelativeLayout comunicadosLayout = (RelativeLayout) comunicadosView;
            comunicadosBadge = (TextView) comunicadosLayout.findViewById(R.id.numeroComunicados);
            comunicadosBadge.setVisibility(View.GONE);
            ((ImageButton) comunicadosLayout.findViewById(R.id.botonComunicados)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), ComunicadosActivity.class));
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Back sends the task to the background instead of
        // finishing, so this screen stays alive.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        moveTaskToBack(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        // The home button behaves like back and moves the task to the background.
        if (itemId != android.R.id.home) {
            switch (itemId) {
                case R.id.menuCerrarSession:
                    // Logout clears the shared session before finishing this screen and reopening
                    // the principal screen.
                    SessionHolder.instance.clear();
                    finish();
                    AppSessionHelper.INSTANCE.openPrincipal(this.getApplicationContext());
                    break;
                case R.id.menuitemPerfil:
                    try {
                        startActivity(new Intent(this.getApplicationContext(), PerfilActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    return super.onOptionsItemSelected(menuItem);
            }
        } else {
            moveTaskToBack(true);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        this.restarted = true;
        this.showLoading = false;
        this.requestStep = 0;
        requestCommons();
        super.onRestart();
    }
}
