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

import app.session.Company;
import app.session.SessionHolder;

import java.util.ArrayList;

public class MenuCooperativaActivity extends AppCompatActivity {
  private RecyclerView recyclerView;
  private ProgressBar progressBar;

  private ArrayList<Company> cooperativas;
  private MenuCooperativaAdapter adapter;

  private void initViews(){
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(SessionHolder.instance.data.user.userType);
    cooperativas = new ArrayList<>();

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
    if(SessionHolder.instance.data.user.userType.equals("Socio")){
      for(int i = 0; i< SessionHolder.instance.data.user.companies.size(); i++){
        Log.e("EMPRESA:", SessionHolder.instance.data.user.companies.get(i).id);
        Log.e("EMPRESA ACTIVA:", SessionHolder.instance.data.user.companies.get(i).active);
        if(SessionHolder.instance.data.user.companies.get(i).active.equals("1")){
          cooperativas.add(SessionHolder.instance.data.user.companies.get(i));
        }
      }
    }
    if(SessionHolder.instance.data.user.userType.equals("Empleado")){
      for(int i = 0; i< SessionHolder.instance.data.user.companies.size(); i++){
        if(SessionHolder.instance.data.user.companies.get(i).employee.equals("1")){
          cooperativas.add(SessionHolder.instance.data.user.companies.get(i));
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
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return  super.onOptionsItemSelected(item);
    }
  }

}
