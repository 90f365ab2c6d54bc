/*
 * Feeds the company grid: position 0 is a static header and each later position is one company, so
 * an adapter position is the list index plus one. Item rows load the company image with Picasso,
 * resized to a square half the RecyclerView's width. A tap stores the company code in the session
 * login profile and then opens login through AppSessionHelper. The list is the activity's own
 * ArrayList, shared by reference.
 */
package com.selterix.controllers.menuCooperativa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;

import app.core.session.SessionHolder;
import app.main.model.Company;

import com.selterix.controllers.application.AppSessionHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class MenuCooperativaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private ArrayList<Company> cooperativas;
  private RecyclerView recyclerView;

  /**
   * Recomputed on every bind from the current RecyclerView width, so the value set in the
   * constructor is only a starting value.
   */
  private int imageWidth;
  private int imageHeight;

  MenuCooperativaAdapter(Context context, ArrayList<Company> cooperativas, RecyclerView recyclerView) {
    this.context = context;
    this.cooperativas = cooperativas;
    this.recyclerView = recyclerView;
    this.imageWidth = 0;
  }

  @Override
  public int getItemCount() {
    // una posición extra para la cabecera
    return cooperativas.size()+1;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is the header and 1 is a company. onCreateViewHolder inflates a layout for each of
    // these two values.
    return position == 0 ? 0 : 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof MenuCooperativaAdapter.ItemViewHolder) {
      MenuCooperativaAdapter.ItemViewHolder itemViewHolder = (MenuCooperativaAdapter.ItemViewHolder) holder;
      // Skips the header slot: position 1 maps to list index 0.
      Company cooperativa = cooperativas.get(position - 1);
      // Half the width matches the two grid columns. For example, a 720 px wide list gives 360 by
      // 360 images.
      imageWidth = recyclerView.getWidth() / 2;
      imageHeight = imageWidth;
      // A failure while building the image request is only printed, so the title below is still
      // set.
      try {
        RequestCreator request = Picasso.with(context).load(cooperativa.image);
        request.placeholder(R.drawable.loadimage);
        request.error(R.drawable.loadimage);
        request.resize(imageWidth, imageHeight);
        request.into(itemViewHolder.image);
      }catch (Exception e){
        e.printStackTrace();
      }
      itemViewHolder.title.setText(cooperativa.name);
    }else if(holder instanceof MenuCooperativaAdapter.HeaderViewHolder){

    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_menu_cooperativa, parent, false);
      return new MenuCooperativaAdapter.ItemViewHolder(view);
    } else if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_menu_cooperativa, parent, false);
      return new MenuCooperativaAdapter.HeaderViewHolder(view);
    }
    // Only reached for a view type other than 0 or 1, which getItemViewType does not return.
    return null;
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView image;
    TextView title;
    public ItemViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.ivmenucooperativa_imagen);
      title = itemView.findViewById(R.id.tvmenucooperativa_titulo);
      itemView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
      // The adapter position still counts the header, and onItemClick removes it.
      onItemClick(v,getAdapterPosition());
    }
  }

  /**
   * The header layout needs no binding, so this holder keeps nothing.
   */
  private class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  public void onItemClick(View view, int position) {
    // A tap at position 2 selects list index 1. The code is stored in the session before login is
    // opened so that the login flow can read it.
    SessionHolder.instance.login.profile.idempresa = cooperativas.get(position -1).code;
    AppSessionHelper.INSTANCE.openLogin(view.getContext());
  }

}
