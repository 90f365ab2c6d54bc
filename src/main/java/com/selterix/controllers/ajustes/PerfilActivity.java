/*
 * Shows the logged-in user's profile as a list of socios with a header and, for "Socio" users, a
 * footer. onCreate calls setupViews, which puts the session user's name in the toolbar, binds the
 * list and calls loadAdapter. loadAdapter sets the PerfilAjustesAdapter on the session's socios
 * list, then builds the header and, for "Socio" users, the footer. The header shows the campaign,
 * avatar, name and place from SessionHolder and opens CampanaAjustesActivity; onRestart updates
 * the campaign label afterwards. The footer's switch writes the destrio flag into the session, and
 * its card button opens TarjetaUnicaActivity.
 */
package com.selterix.controllers.ajustes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.commons.utils.CircularImageView;

import app.core.session.SessionHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Enseña el perfil del usuario logeado
 */
public class PerfilActivity extends AppCompatActivity {

    private ListView listView;
    private TextView tvcampana;
    /**
     * Kept as a field so that the item click listener can ask it to redraw.
     */
    private PerfilAjustesAdapter adapter;

    /**
     * Modifica la toolbar para que tenga el nombre del usuario logeado y el botón de atrás, y carga la lista con su listener
     */
    private void setupViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(SessionHolder.instance.session.user.name);
        listView = (ListView) findViewById(R.id.lvseleccionarSocios);
        // The adapter, header and footer are set before the click listener. A click only calls
        // notifyDataSetChanged, so the list redraws its rows.
        loadAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * añade un footer a la listview en el que sale la tarjeta y el switch de destrio
     */
    private void addDestriosFooter() {
        // Inflated with the list as parent but not attached to it, then added as a footer that
        // cannot be selected, so taps on it are not list item clicks.
        ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_perfil, listView, false);
        listView.addFooterView(footer, null, false);
        LinearLayout linDestrios = (LinearLayout) footer.findViewById(R.id.linDestrios);
        SessionHolder sessionHolder = SessionHolder.instance;
        // loadAdapter calls this only for "Socio" users, so when called from there the GONE branch
        // does not run.
        if (sessionHolder.appState.user.userType.equals("Socio")) {
            linDestrios.setVisibility(View.VISIBLE);
            Switch swDestrio = (Switch) footer.findViewById(R.id.swDestrio);
            // The switch gets its starting state before the listener is attached, so this
            // setChecked does not write back to the session.
            swDestrio.setChecked(sessionHolder.appState.user.destrio);
            swDestrio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean destrio) {
                    // The new value is stored only in the session; no request is sent.
                    SessionHolder.instance.appState.user.destrio = destrio;
                }
            });
        } else
            linDestrios.setVisibility(View.GONE);

        // tarjetaClub must be exactly "1" for the card button to get its click handler. Otherwise
        // the card row and its divider lines are hidden.
        if (sessionHolder.appState.userData.tarjetaClub.equals("1")) {
            Button btarjeta = (Button) footer.findViewById(R.id.btarjeta);
            btarjeta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), TarjetaUnicaActivity.class));
                }
            });
        } else {
            footer.findViewById(R.id.view_linea2).setVisibility(View.GONE);
            ((LinearLayout) footer.findViewById(R.id.lltarjeta)).setVisibility(View.GONE);
            footer.findViewById(R.id.view_linea3).setVisibility(View.GONE);
        }
    }

    /**
     * Añade un header con el ususario, el a campaña y anade un listener a la campaña
     */
    private void addHeader() {
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_perfil, listView, false);

        SessionHolder sessionHolder = SessionHolder.instance;
        // Employees get an invisible divider, which still takes up its space. The locker row is
        // shown only when taquilla parses to a number above 0: "12" shows it, while null or "0" do
        // not. Text that is not a number throws, and the error is logged.
        if (sessionHolder.appState.user.userType.equals("Empleado")) {
            View view_linea = header.findViewById(R.id.view_linea);
            View linearTaquilla = header.findViewById(R.id.linearTaquilla);
            view_linea.setVisibility(View.INVISIBLE);
            try {
                String taquilla = sessionHolder.appState.user.taquilla;
                if (taquilla != null && Integer.parseInt(taquilla) > 0) {
                    linearTaquilla.setVisibility(View.VISIBLE);
                    TextView tvtaquilla = (TextView) header.findViewById(R.id.tvtaquilla);
                    tvtaquilla.setText(sessionHolder.appState.user.taquilla);
                }
            } catch (Exception e) {
                Log.e("ERROR TAQUILLA", e.getMessage());
            }
        }

        // Tapping the campaign opens its settings; onRestart updates the label when the user comes
        // back.
        FrameLayout flcampana = (FrameLayout) header.findViewById(R.id.flcampana);
        flcampana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CampanaAjustesActivity.class));
            }
        });
        tvcampana = (TextView) header.findViewById(R.id.tvcampanaActual);
        SessionHolder sessionHolder1 = SessionHolder.instance;
        // With no campaign name in the session, the label uses the name of the configured campaign
        // at selectedCampaignIndex, lowercased before WordUtils.capitalize.
        if (sessionHolder1.appState.userData.selectedCampaignIndex == null) sessionHolder1.appState.userData.selectedCampaignIndex = 0;
        // An index outside the campaigns list throws here, and addHeader does not catch it.
        if (sessionHolder1.state.settings.title.isEmpty())
            tvcampana.setText(WordUtils.capitalize(sessionHolder1.appState.campaignData.campaigns.get(sessionHolder1.appState.userData.selectedCampaignIndex).name.toLowerCase()));
        else
            tvcampana.setText(sessionHolder1.state.settings.title);
        CircularImageView havatar = (CircularImageView) header.findViewById(R.id.havatar);

        // The border width is read before the request, to use in the height passed to resize.
        int borderWidth = havatar.getBorderWidth();
        try {
            // The image request runs only when the user has an avatar. The height it gets adds the
            // border twice: a measured height of 100 with a border of 4 gives 108.
            if (!AppUtils.isBlankOrNullText(sessionHolder1.appState.userData.foto)) {
                RequestCreator request = Picasso.with(getApplicationContext()).load(sessionHolder1.appState.userData.foto);
                // Picasso shows the default avatar if the image cannot be loaded.
                request.error(R.drawable.ic_avatar_default);
                request.resize(havatar.getMeasuredWidth(), havatar.getMeasuredHeight() + 2 * (borderWidth));
                request.centerCrop();
                request.into(havatar);
            }
        } catch (Exception e) {

            Log.e("SociosAjustesavatar", e.getMessage());
        }

        TextView hnombre = (TextView) header.findViewById(R.id.hnombre);
        SessionHolder sessionHolder2 = SessionHolder.instance;
        // The space is added only when there is a first name. For example, name "ANA" and surname
        // "LOPEZ" give "ana lopez", which is shown as "Ana Lopez". When both are blank the view is
        // hidden.
        String nombre = (AppUtils.isBlankOrNullText(sessionHolder2.session.user.name)) ? "" : sessionHolder2.session.user.name;
        nombre += (AppUtils.isBlankOrNullText(nombre)) ? "" : " ";
        String apellido = (AppUtils.isBlankOrNullText(sessionHolder2.appState.userData.apellidos)) ? "" : sessionHolder2.appState.userData.apellidos;
        if (AppUtils.isBlankOrNullText(nombre) && AppUtils.isBlankOrNullText(apellido)) {
            hnombre.setVisibility(View.GONE);
        } else
            hnombre.setText(WordUtils.capitalize((nombre + apellido).toLowerCase()));

        TextView hdescripcion = (TextView) header.findViewById(R.id.hdescripcion);
        // Built the same way with a comma: town "ALZIRA" and province "VALENCIA" give "Alzira,
        // Valencia"; only a province gives "Valencia".
        String via = (AppUtils.isBlankOrNullText(sessionHolder2.appState.userData.poblacion)) ? "" : sessionHolder2.appState.userData.poblacion;
        via += (AppUtils.isBlankOrNullText(via)) ? "" : ", ";
        String localidad = (AppUtils.isBlankOrNullText(sessionHolder2.appState.userData.provincia)) ? "" : sessionHolder2.appState.userData.provincia;
        if (AppUtils.isBlankOrNullText(via) && AppUtils.isBlankOrNullText(localidad))
            hdescripcion.setVisibility(View.GONE);
        else
            hdescripcion.setText(WordUtils.capitalize((via + localidad).toLowerCase()));

        // Added as a header that cannot be selected, like the footer.
        listView.addHeaderView(header, null, false);
    }

    /**
     * carga el adaptador
     */
    private void loadAdapter() {
        SessionHolder sessionHolder = SessionHolder.instance;
        // The adapter shows the socios list held in the session data.
        adapter = new PerfilAjustesAdapter(PerfilActivity.this, sessionHolder.data.user.socios);
        listView.setAdapter(adapter);
        addHeader();
        // Only "Socio" users get the footer with the destrio switch and the card.
        if (sessionHolder.appState.user.userType.equals("Socio"))
            addDestriosFooter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so only the toolbar's home arrow is handled.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestart() {
        // The header is built once in onCreate, so this refreshes the campaign label when the
        // activity comes back, e.g. from CampanaAjustesActivity. A null selectedCampaignIndex is set to 0
        // in the session before the config lookup. Any exception is printed, and the label keeps
        // its old text.
        try {
            SessionHolder sessionHolderR = SessionHolder.instance;
            if (sessionHolderR.appState.userData.selectedCampaignIndex == null) sessionHolderR.appState.userData.selectedCampaignIndex = 0;
            if (sessionHolderR.state.settings.title.isEmpty())
                tvcampana.setText(WordUtils.capitalize(sessionHolderR.appState.campaignData.campaigns.get(sessionHolderR.appState.userData.selectedCampaignIndex).name.toLowerCase()));
            else
                tvcampana.setText(sessionHolderR.state.settings.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }
}
