/*
 * Lists the session's companies as a two-column grid with a header, filtered by the logged-in
 * user's type. initViews sets the bar title to that type and fills the list through
 * loadCooperativas before building the adapter. The adapter gets the same ArrayList object, so it
 * needs no copy. The layout manager makes position 0 (the header) span both columns. The home
 * arrow goes through the normal back action.
 */
package com.selterix.controllers.menuCooperativa;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;

import app.core.session.SessionHolder;
import app.main.model.Company;

import java.util.ArrayList;

public class MenuCooperativaActivity extends AppCompatActivity {
  private RecyclerView recyclerView;
  private ProgressBar progressBar;

  private ArrayList<Company> cooperativas;
  private MenuCooperativaAdapter adapter;

  private void initViews(){
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(SessionHolder.instance.appState.user.userType);
    cooperativas = new ArrayList<>();

    // Runs before the adapter is created. The adapter keeps a reference to this same list, so what
    // is added here is what it shows.
    loadCooperativas();

    progressBar = findViewById(R.id.pbmenucooperativa);

    recyclerView = findViewById(R.id.rv_menucooperativa);
    adapter = new MenuCooperativaAdapter(this, cooperativas, recyclerView);
    recyclerView.setAdapter(adapter);

    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    // la cabecera ocupa las dos columnas
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Header takes both columns and each company one. For example, 3 companies give the rows:
        // header, (1, 2), (3).
        return position == 0 ? 2 : 1;
      }
    });
    recyclerView.setLayoutManager(gridLayoutManager);
    adapter.notifyDataSetChanged();
    progressBar.setVisibility(View.GONE);
  }

  private void loadCooperativas(){
    if(cooperativas!=null || !cooperativas.isEmpty())
      cooperativas.clear();
    // "Socio" keeps companies whose partnersActive is "1", and "Empleado" keeps those whose
    // workersActive is "1". Any other user type leaves the list empty, so only the header is
    // shown. The two checks cannot both match one user type, so no company is added twice.
    if(SessionHolder.instance.appState.user.userType.equals("Socio")){
      for(int i = 0; i< SessionHolder.instance.state.session.companies.size(); i++){
        Log.e("EMPRESA:", SessionHolder.instance.state.session.companies.get(i).code);
        Log.e("EMPRESA ACTIVA:", SessionHolder.instance.state.session.companies.get(i).partnersActive);
        if(SessionHolder.instance.state.session.companies.get(i).partnersActive.equals("1")){
          cooperativas.add(SessionHolder.instance.state.session.companies.get(i));
        }
      }
    }
    if(SessionHolder.instance.appState.user.userType.equals("Empleado")){
      for(int i = 0; i< SessionHolder.instance.state.session.companies.size(); i++){
        if(SessionHolder.instance.state.session.companies.get(i).workersActive.equals("1")){
          cooperativas.add(SessionHolder.instance.state.session.companies.get(i));
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu_cooperativa);
    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()){
      // The arrow enabled in initViews is handled like the system back button.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return  super.onOptionsItemSelected(item);
    }
  }

}
