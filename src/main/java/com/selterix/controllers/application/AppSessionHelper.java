/*
 * Navigation shortcuts that start each main screen from any Context, exposed through one shared
 * instance. Every intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from
 * a non-activity context such as the application context. All screens except login also add
 * CLEAR_TOP and CLEAR_TASK, so the target replaces the whole existing task and back leaves the app
 * instead of returning to earlier screens.
 */
package com.selterix.controllers.application;

import android.content.Context;
import android.content.Intent;

import com.selterix.controllers.clasificaciones.ClasificacionesResumenActivity;
import com.selterix.controllers.comunicados.ComunicadosActivity;
import com.selterix.controllers.login.LoginActivity;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.noticias.NoticiasActivity;
import com.selterix.controllers.notificaciones.NotificacionesActivity;
import com.selterix.controllers.previsiones.PrevisionesResumenActivity;
import com.selterix.controllers.principal.PrincipalActivity;
import com.selterix.controllers.recepciones.RecepcionesResumenActivity;
import com.selterix.controllers.subastasPrecios.SubastasPreciosActivity;

public class AppSessionHelper {
    /**
     * Stateless singleton; callers use INSTANCE instead of constructing their own.
     */
    public static final AppSessionHelper INSTANCE = new AppSessionHelper();

    /**
     * Unlike the other methods, login omits FLAG_ACTIVITY_CLEAR_TASK: with CLEAR_TOP, if a
     * LoginActivity is already in the task the activities above it are finished and it comes to
     * the front; otherwise a new instance starts on top of the existing stack.
     */
    public void openLogin(Context context) {
        context.startActivity(
                new Intent(context, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    public void openClasificaciones(Context context) {
        context.startActivity(
                new Intent(context, ClasificacionesResumenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    public void openComunicados(Context context) {
        context.startActivity(
                new Intent(context, ComunicadosActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    public void openPrincipal(Context context) {
        context.startActivity(
                new Intent(context, PrincipalActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    public void openMenu(Context context) {
        context.startActivity(
                new Intent(context, MenuActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    /**
     * Passes the fixed title "Noticias" under "mtitulo" and the caller's slug under "mslug"; the
     * receiving activity must read these same keys, and a null slug is passed through as is.
     */
    public void openNoticias(Context context, String slug) {
        context.startActivity(
                new Intent(context, NoticiasActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("mtitulo", "Noticias")
                        .putExtra("mslug", slug)
        );
    }

    public void openNotificaciones(Context context) {
        context.startActivity(
                new Intent(context, NotificacionesActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    public void openPrevisiones(Context context) {
        context.startActivity(
                new Intent(context, PrevisionesResumenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    public void openRecepciones(Context context) {
        context.startActivity(
                new Intent(context, RecepcionesResumenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

    public void openSubastasPrecios(Context context) {
        context.startActivity(
                new Intent(context, SubastasPreciosActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        );
    }

}
