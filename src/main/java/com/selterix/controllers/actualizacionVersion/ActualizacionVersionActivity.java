/*
 * Shows an update prompt: the message comes from the launching intent's "mensaje" extra, and the
 * button opens the intent's "url" extra with an ACTION_VIEW intent, so the system picks whichever
 * app handles that link.
 */
package com.selterix.controllers.actualizacionVersion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

public class ActualizacionVersionActivity extends AppCompatActivity  {
    private Button actualizarButton;
    private String url;

    private void initViews(){
        getSupportActionBar().setTitle("Actualizar");

        TextView mensaje =(TextView) findViewById(R.id.tvactualizacion_mensaje);
        mensaje.setText(getIntent().getStringExtra("mensaje"));

        actualizarButton = (Button)findViewById(R.id.b_actualizar);

        url = "";
        Intent intent = getIntent();
        url = intent.getStringExtra("url");



        // The listener reads the url field only when clicked, so it uses the value stored just
        // above; onCreate calls initViews after setContentView, so the views already exist.
        actualizarButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizacion_version);
        initViews();
    }
}
