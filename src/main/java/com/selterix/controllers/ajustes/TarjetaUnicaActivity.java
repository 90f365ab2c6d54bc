/*
 * Shows the user's club card, with the card number and full name taken from SessionHolder.
 * PerfilActivity's card button opens it. onCreate sets the layout and calls initViews, which sets
 * the toolbar, binds the two text views and calls showCardData. A failure inside showCardData is
 * only printed, and the views keep their layout text.
 */
package com.selterix.controllers.ajustes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import app.core.session.SessionHolder;

/**
 * Enseña la tarjeta del cliente
 */
public class TarjetaUnicaActivity extends AppCompatActivity
{
    
    private TextView tvnumerotarjeta;
    private TextView tvnombre;
    
    /**
     * Carga la tarjeta
     */
    private void initViews()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tarjeta Club Ejemplo");
        tvnumerotarjeta = (TextView) findViewById(R.id.tvcardnumero);
        tvnombre = (TextView) findViewById(R.id.tvcardnombre);

        
        try
        {
            // Wrapped in a try block because the code must have at least 6 characters for the
            // slicing below to work.
            showCardData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    
    /**
     * Mete los datos que necesitan en la tarjeta
     */
    private void showCardData()
    {
        SessionHolder sessionHolder = SessionHolder.instance;
        // The code is split into groups of 4, 2 and the rest: "12345678901" gives "1234 56 78901".
        // A code shorter than 6 characters throws, and initViews catches it.
        tvnumerotarjeta.setText(sessionHolder.appState.user.code.substring(0, 4) + " "
                + sessionHolder.appState.user.code.substring(4, 6) + " "
                + sessionHolder.appState.user.code.substring(6, sessionHolder.appState.user.code.length()));

        // Name and surname are joined with one space.
        tvnombre.setText(sessionHolder.session.user.name + " " + sessionHolder.appState.userData.apellidos);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarjeta_unica);
        initViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
}
