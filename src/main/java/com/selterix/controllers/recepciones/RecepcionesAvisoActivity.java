/*
 * Shows one quality notice for a delivery note, with every value taken from the launching intent's
 * extras. onCreate inflates the layout and then calls initViews. initViews binds the five text
 * views and calls enlaceadorDeDatos to fill them. The Up arrow in the action bar returns to the
 * previous screen the same way the back button does.
 */
package com.selterix.controllers.recepciones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import org.apache.commons.lang3.text.WordUtils;

public class RecepcionesAvisoActivity extends AppCompatActivity {
    TextView numberView;
    TextView dateView;
    TextView productView;
    TextView fincaView;
    TextView avisoView;


    /**
     * Must run after setContentView, because findViewById looks up views in the inflated layout.
     * getSupportActionBar is assumed to be non-null here.
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Aviso");
        numberView = findViewById(R.id.aaalbaranNumber);
        dateView = findViewById(R.id.aafecha);
        productView = findViewById(R.id.aaproducto);
        fincaView = findViewById(R.id.aafinca);
        avisoView = findViewById(R.id.aaaviso);
        enlaceadorDeDatos();
    }

    private void enlaceadorDeDatos() {
        numberView.setText(getIntent().getStringExtra("alnumero"));
        dateView.setText(getIntent().getStringExtra("calidadavisofecha"));
        String aux=getIntent().getStringExtra("articulonombre");
        // The "articulonombre" extra must be present, or toLowerCase throws. The name is
        // lower-cased and then title-cased, so "TOMATE CHERRY" becomes "Tomate Cherry".
        productView.setText(WordUtils.capitalize(aux.toLowerCase()));
        fincaView.setText("Finca " + getIntent().getStringExtra("albaranfinca"));
        avisoView.setText(getIntent().getStringExtra("calidadavisomensaje"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recepciones_aviso);
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow is handled as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
