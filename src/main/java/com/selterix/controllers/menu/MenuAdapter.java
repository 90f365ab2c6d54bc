/*
 * Fills a grid-style RecyclerView with one tile per menu entry, plus one extra footer row at the
 * end that leads to settings. Each tile shows its title and an image loaded with Picasso into a
 * square sized from the list's current width, so the same adapter serves both a two-column and a
 * three-column layout. A click on any row goes through the view holder to openMenuItem. That
 * method picks the screen from the session user's type, the entry's type and the reference of the
 * session menu item at the same index. Session state from SessionHolder is read on every footer
 * creation and every click, and it must be loaded before the list is shown.
 */
package com.selterix.controllers.menu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;
import com.selterix.controllers.Encuestas.EncuestasActivity;
import com.selterix.controllers.EnvasesQR.EnvasesQRResumenActivity;
import com.selterix.controllers.IdeasMejora.IdeasMejoraActivity;
import com.selterix.controllers.MovimientosEnvases.MovimientosEnvasesActivity;
import com.selterix.controllers.actividad.ActividadResumenActivity;
import com.selterix.controllers.acuerdoNatursur.AcuerdoActivity;
import com.selterix.controllers.ajustes.AjustesActivity;
import com.selterix.controllers.ajustes.WebViewActivity;
import com.selterix.controllers.albaranesAsociaciones.AlbaranesAsociacionesResumenActivity;
import com.selterix.controllers.albaranesSubasta.AlbaranesSubastaResumenActivity;
import com.selterix.controllers.application.AppDelegate;
import com.selterix.controllers.calendarioPago.CalendarioPagoActivity;
import com.selterix.controllers.clasificaciones.ClasificacionesResumenActivity;
import com.selterix.controllers.colectivosVip.colectivosVipActivity;
import com.selterix.controllers.cuentasContables.CuentasContablesResumenActivity;
import com.selterix.controllers.dat.DatResumenActivity;
import com.selterix.controllers.facturasLiquidaciones.FacturasLiquidacionesResumenActivity;
import com.selterix.controllers.facturasSuministros.FacturasSuministrosResumenActivity;
import com.selterix.controllers.fichajes.FichajesResumenActivity;
import com.selterix.controllers.fichajespendientes.FichajesPendientesResumenActivity;
import com.selterix.controllers.gestionEnvases.GestionEnvasesResumenActivity;
import com.selterix.controllers.noticias.NoticiasActivity;
import com.selterix.controllers.pagosCobros.PagosCobrosResumenActivity;
import com.selterix.controllers.pendienteFacturar.PendienteFacturarResumenActivity;
import com.selterix.controllers.preciosOrientativos.PreciosOrientativosResumenActivity;
import com.selterix.controllers.previsiones.PrevisionesResumenActivity;
import com.selterix.controllers.rea.ReaResumenActivity;
import com.selterix.controllers.recepciones.RecepcionesResumenActivity;
import com.selterix.controllers.recepcionesCoopaman.RecepcionesCoopamanResumenActivity;
import com.selterix.controllers.registroHorario.RegistroHorarioActivity;
import com.selterix.controllers.rendimientos.RendimientosResumenActivity;
import com.selterix.controllers.subastasPrecios.SubastasPreciosActivity;
import com.selterix.controllers.suministros.SuministrosResumenActivity;
import com.selterix.controllers.suministrosGasolinera.SuministrosGasolineraResumenActivity;
import com.selterix.controllers.trabajadoresAvisos.TrabajadoresAvisoActivity;

import app.core.model.MenuItemData;
import app.core.session.SessionHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Adapter with two row kinds: menu tiles at positions 0 to items.size()-1, and a footer at
 * position items.size(), which is one past the last item.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Entries shown as tiles, indexed the same way as the session's menu items that openMenuItem
     * switches on.
     */
    private ArrayList<MenuItemData> items;
    /**
     * Used for dimension resources and as the Picasso context.
     */
    private Context context;
    /**
     * itemWidth and itemHeight are recomputed on every bind from the list width, and
     * placeholderRes is fixed in the constructor.
     */
    private int itemWidth, itemHeight, placeholderRes;
    /**
     * Read only for its width, which decides the tile size at bind time.
     */
    private RecyclerView recyclerView;
    /**
     * Selects the three-column sizing rule and the larger placeholder drawable.
     */
    private boolean useThreeColumns;

    /**
     * itemWidth stays 0 until the first bind computes it, and the placeholder drawable is chosen
     * once from the column mode.
     */
    MenuAdapter(Context context, ArrayList<MenuItemData> items, RecyclerView recyclerView, boolean threecolumns) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        this.useThreeColumns = threecolumns;
        this.itemWidth = 0;
        this.placeholderRes = R.drawable.loadimage;
        if(threecolumns)
            this.placeholderRes = R.drawable.loadimage1000;
    }

    /**
     * One more than the item count, so the footer row always exists, even when items is empty.
     */
    @Override
    public int getItemCount() {
        return this.items.size()+1;
    }

    /**
     * Returns 2 only for the footer index items.size() and 1 for every menu entry. With 5 items,
     * positions 0 to 4 are type 1 and position 5 is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position==this.items.size()?2:1;
    }

    /**
     * The footer is also built as a MenuViewHolder, so the position check is what keeps it from
     * being bound. Without it, items.get(items.size()) would throw.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof MenuViewHolder  && position < this.items.size()) {
            MenuViewHolder menuViewHolder = (MenuViewHolder)holder;
            // Margin is computed but not read in this method, and padding is used only in the
            // three-column width.
            final MenuItemData item = this.items.get(position);
            int padding = (int) this.context.getResources().getDimension(R.dimen.dp4);
            int margin = (int) this.context.getResources().getDimension(R.dimen.dp2);

            // Only the first tile gets an upper-cased title, and the rest keep the text as it
            // came.
            if(position == 0)
                menuViewHolder.titleView.setText(item.title.toUpperCase());
            else
                menuViewHolder.titleView.setText(item.title);


            // Three columns subtract the dp4 padding from each third, and two columns take a plain
            // half. For example, a 1080 px list with 8 px padding gives 360 - 8 = 352 px tiles,
            // while two columns give 540 px.
            if(this.useThreeColumns)
                this.itemWidth = this.recyclerView.getWidth()/3 - padding;
            else
                this.itemWidth = this.recyclerView.getWidth()/2;

            // Height equals width, so every tile image is square.
            this.itemHeight = this.itemWidth;

            // Setting both max and minimum height to the same value pins the image height before
            // Picasso delivers the bitmap.
            menuViewHolder.imageView.setMaxHeight(this.itemHeight);
            menuViewHolder.imageView.setMinimumHeight(this.itemHeight);

            // The placeholder is shown while loading and also when loading fails, and the bitmap
            // is resized to the computed square before it is set.
            try {
                RequestCreator request = Picasso.with(this.context).load(item.image);
                request.placeholder(this.placeholderRes);
                request.error(this.placeholderRes);
                request.resize(this.itemWidth, this.itemHeight);
                request.into(menuViewHolder.imageView);
            }
            catch (Exception e) {
                Log.e("ErrorMenuPicasso", e.getMessage());
            }
        }
        else if(holder instanceof FooterViewHolder) {

        }
    }

    /**
     * View type 1 inflates a menu tile and type 2 inflates the footer layout. Both are wrapped in
     * MenuViewHolder, so both get the click listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_menu, parent, false);
                viewHolder = new MenuViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_menu, parent, false);
                // the settings footer is hidden for guest sessions
                if (SessionHolder.instance.appState.user.userType.equals("Invitado")) {
                    // Besides GONE, the small fixed layout params shrink the row, and the footer
                    // cannot be clicked for guests.
                    view.setVisibility(View.GONE);
                    view.setLayoutParams(new ViewGroup.LayoutParams(12,12));
                }
                viewHolder = new MenuViewHolder(view);
                break;

        }
        return viewHolder;
    }

    /**
     * Looks up the image and title views by id and registers itself as the row's click listener.
     * The footer row gets the same treatment, but its views are never bound.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;
        public MenuViewHolder(View itemView) {
            super(itemView);
            ConstraintLayout clMenuItem = (ConstraintLayout) itemView.findViewById(R.id.clmenuitem);
            imageView = (ImageView) itemView.findViewById(R.id.ivmenuimage);
            titleView = (TextView) itemView.findViewById((R.id.tvmenutitulo));
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition gives the row's current index, which is items.size() for the footer.
         * Any exception raised while opening a screen is printed rather than crashing the click.
         */
        @Override
        public void onClick(View v) {
            try {
                openMenuItem(v, getAdapterPosition());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses which screen to open for the clicked position. A guest always opens the news screen,
     * and for other users the footer opens settings, a NOTICIA entry opens news, and any other
     * entry is matched by its session reference.
     */
    public void openMenuItem(View view, int position) {
        Intent activitysiguiente;

        SessionHolder s = SessionHolder.instance;
        // For guests the entry type and reference are not consulted. Every tile opens news with
        // that entry's title and slug.
        if (s.appState.user.userType.equals("Invitado")) {
            // Every intent in this method is built with the application context and started from
            // the clicked view's context.
            activitysiguiente = new Intent(AppDelegate.getAppContext(), NoticiasActivity.class);
            activitysiguiente.putExtra("mtitulo", this.items.get(position).title);
            activitysiguiente.putExtra("mslug", this.items.get(position).slug);

            view.getContext().startActivity(activitysiguiente);
        }
        else {
            // Only the footer index reaches this branch, because menu tiles are at lower
            // positions.
            if (position == this.items.size()) {
                activitysiguiente = new Intent(AppDelegate.getAppContext(), AjustesActivity.class);
                view.getContext().startActivity(activitysiguiente);
            }
            else {
                // Any type other than NOTICIA goes through the reference switch, including a
                // null-safe miss when the reference has no case.
                if (!this.items.get(position).type.equals("NOTICIA")) {
                    // The key is the reference of the session's menu item at the same index as items. A
                    // key with no matching case does nothing.
                    switch (s.appState.userData.menuItems.get(position).reference) {
                        // Each case below maps one reference string to one activity and starts it
                        // with no extras.
                        case "SelterixAsociacionesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), AlbaranesAsociacionesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixPrevisionesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), PrevisionesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixAlbaranesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), RecepcionesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixSuministrosResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), SuministrosResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixSuministrosGasolineraResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), SuministrosGasolineraResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixCoopamanRecepcionesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), RecepcionesCoopamanResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixTrabajadoresFichajesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), FichajesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixTrabajadoresFichajesPendientesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), FichajesPendientesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        // Opens a web page rather than a native screen, passing company and worker
                        // codes as the empresa and codigo query parameters and a fixed title.
                        case "SelterixTrabajadoresDesplazamientos":
                            try {
                                // company and worker codes are taken from fixed positions of the account code
                                String codEmp = String.format("%03d", Integer.valueOf(s.appState.user.code.substring(4, 6)));
                                // The worker code is the five characters at indexes 6 to 10, so
                                // the user code must be at least 11 characters long.
                                String codTra = s.appState.user.code.substring(6, 11);
                                activitysiguiente = new Intent(AppDelegate.getAppContext(), WebViewActivity.class);
                                activitysiguiente.putExtra("URL", "https://app.example/app/portal/ticajes/autorizacion/autorizacion.php?empresa=" + codEmp + "&codigo=" + codTra);
                                activitysiguiente.putExtra("Titulo", "Autorización Trabajadores");
                                view.getContext().startActivity(activitysiguiente);
                                Log.e("URL", "https://app.example/app/portal/ticajes/autorizacion/autorizacion.php?empresa=" + codEmp + "&codigo=" + codTra);
                            } catch (Exception ex) {
                                Toast.makeText(AppDelegate.getAppContext(), "Intentalo de nuevo", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "SelterixSuministrosFacturasResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), FacturasSuministrosResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixLiquidacionesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), FacturasLiquidacionesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixGestionEnvasesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), GestionEnvasesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixPendienteLiquidarResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), PendienteFacturarResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixRegistroHorario":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), RegistroHorarioActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixActividadResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), ActividadResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixCalendarioPagos":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), CalendarioPagoActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixDATResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), DatResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixRendimientosResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), RendimientosResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixREAResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), ReaResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixPreciosResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), PreciosOrientativosResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixAlbaranesSubastaResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), AlbaranesSubastaResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixMovimientosEnvases":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), MovimientosEnvasesActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixSubastaPreciosMediosFechas":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), SubastasPreciosActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixNatursurAcuerdo":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), AcuerdoActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixMuestreoResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), ClasificacionesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixTrabajadoresAvisos":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), TrabajadoresAvisoActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixPagosCobrosResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), PagosCobrosResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixCuentasContablesResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), CuentasContablesResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixClubResumen":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), colectivosVipActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixEnvasesQRExiste":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), EnvasesQRResumenActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixFormularioMejoraMenu":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), EncuestasActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                        case "SelterixIdeasMejoraMenu":
                            activitysiguiente = new Intent(AppDelegate.getAppContext(), IdeasMejoraActivity.class);
                            view.getContext().startActivity(activitysiguiente);
                            break;
                    }
                }
                else {
                    // News entries pass their own title and slug, the same extras the guest branch
                    // sends.
                    activitysiguiente = new Intent(AppDelegate.getAppContext(), NoticiasActivity.class);
                    activitysiguiente.putExtra("mtitulo", this.items.get(position).title);
                    activitysiguiente.putExtra("mslug", this.items.get(position).slug);

                    view.getContext().startActivity(activitysiguiente);
                }
            }
        }
    }
    /**
     * Holds no view of its own. onCreateViewHolder builds the footer as a MenuViewHolder instead.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder() {
            super(null);
        }
    }
}
