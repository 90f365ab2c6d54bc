/*
 * Checks the auction-price screens. These are a list of auction dates, the average prices of one
 * date opened by clicking it, the empty and failed answers for other dates, and an auction
 * notification that lands on the date list. Each date row opens
 * SubastasPreciosDiaProductoActivity, which shows the row text as its title and sends the date as
 * yyyyMMdd. Back from a list opened by the notification returns to the menu.
 */
package com.selterix.controllers.subastasPrecios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SubastasPreciosActivityTest extends AppCase {

    @Test
    public void auctionDatesOpenTheAveragePricesOfTheDay() throws Exception {
        click(loginSocio(), "Precios de subasta");
        SubastasPreciosActivity fechas = next(SubastasPreciosActivity.class);
        waitFor(() -> texts(fechas).contains("Fechas de las últimas subastas"));
        assertEquals("322", lastRequest("provider/queries").params.get("idquery"));
        // Dates older than a year show as the full date.
        String fecha = new SimpleDateFormat("EEE dd MMMM yyyy").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-10 18:00"));
        // The full date is built with the default locale, so the expected text follows whatever
        // locale the run uses.
        assertTrue(texts(fechas).containsAll(Arrays.asList("Subasta del 10 de mayo", fecha, "Subasta del 3 de mayo")));

        clickRow(fechas, "Subasta del 10 de mayo");
        SubastasPreciosDiaProductoActivity dia = next(SubastasPreciosDiaProductoActivity.class);
        waitFor(() -> texts(dia).contains("Precios medios de la subasta"));
        // Clicking the 10 May row sends the date 2024-05-10 as fecha 20240510.
        assertEquals("20240510", lastRequest("provider/queries").params.get("fecha"));
        assertEquals("1106", lastRequest("provider/queries").params.get("idquery"));
        assertEquals("Subasta del 10 de mayo", dia.getActionBar().getTitle());
        assertTrue(texts(dia).containsAll(Arrays.asList("Tomate Rama", "12.500kg", "0,45€", "0,62€", "0,80€",
                "Pimiento California Rojo", "3.200kg", "1,52€")));
    }

    @Test
    public void aDayWithoutPricesOrAFailedQueryShowsTheLoadingStates() {
        click(loginSocio(), "Precios de subasta");
        SubastasPreciosActivity fechas = next(SubastasPreciosActivity.class);
        // The 3 May date gets an answer with no rows and shows the empty message.
        clickRow(fechas, "Subasta del 3 de mayo");
        SubastasPreciosDiaProductoActivity vacio = next(SubastasPreciosDiaProductoActivity.class);
        waitFor(() -> texts(vacio).contains("No hay información."));

        // A date the server has no answer for is answered with status ERROR.
        clickRow(fechas, "Subasta del 26 de abril");
        // The date list activity is still held after a day was opened from it, so a second row of
        // it can be clicked.
        SubastasPreciosDiaProductoActivity error = next(SubastasPreciosDiaProductoActivity.class);
        waitFor(() -> texts(error).contains("Parece que algo ha fallado"));
    }

    @Test
    public void anAuctionNotificationOpensTheDatesAndBackGoesHome() {
        loginSocio();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class)
                .putExtra("reference", "SubastaPartidasPrecio").putExtra("resource", "r").putExtra("id_resource", "1");
        // setup drives the activity to resumed, so it acts on the notification extras put on the
        // intent above.
        Robolectric.buildActivity(PrincipalActivity.class, push).setup();
        SubastasPreciosActivity fechas = next(SubastasPreciosActivity.class);
        waitFor(() -> texts(fechas).contains("Subasta del 10 de mayo"));
        // Back from dates opened by a notification lands on the menu, not on PrincipalActivity.
        fechas.onBackPressed();
        next(MenuActivity.class);
    }
}
