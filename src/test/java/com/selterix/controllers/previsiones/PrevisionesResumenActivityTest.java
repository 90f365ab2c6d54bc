/*
 * Walks the forecast flow for a member. The path runs from the product list to a product's days,
 * the group's members for a day, a quantity screen, a schedule choice and an association choice.
 * It ends in an INSERT to the forms endpoint and a return to the days. Other tests switch the
 * profile to a single member, whose day tap skips the members list, and then delete a forecast,
 * reject bad quantities, and handle a network failure. Further tests cover a phone call on a
 * locked day, refused sends for a read-only user, opening from a notification, and the crop
 * picker, which resets one static AppState field and reads another after the tap.
 */
package com.selterix.controllers.previsiones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.ajustes.PerfilActivity;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import farm.records.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Products -> days -> [members] -> quantity -> schedule -> [association] -> INSERT; delete; crop picker. */
@Config(qualifiers = "h2000dp")
public class PrevisionesResumenActivityTest extends AppCase {

    /**
     * Blocks until the newest toast has exactly this text, for messages that arrive after an
     * asynchronous reply.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the products screen from the menu's forecast tile.
     */
    private static PrevisionesResumenActivity products(MenuActivity menu) {
        click(menu, "Previsiones");
        return next(PrevisionesResumenActivity.class);
    }

    /**
     * Opens the product list, then the days of the named product.
     */
    private static PrevisionesDiariasActivity days(MenuActivity menu, String product) {
        click(products(menu), product);
        return next(PrevisionesDiariasActivity.class);
    }

    /**
     * The quantity field of a quantity screen, whose text the tests read and replace directly.
     */
    private static EditText quantity(Activity cantidad) {
        return cantidad.findViewById(R.id.etpccantidad);
    }

    @Test
    public void memberSendsAGroupMembersForecastWithScheduleAndAssociation() {
        PrevisionesResumenActivity resumen = products(loginSocio());
        has(resumen, "Tomate Cherry", "Pimiento California", "Calabacin");
        // Query 301 lists the products for the campaign and both provider ids, with the session
        // token.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "301", "inicam", "20240901",
                "fincam", "20250831", "proveedores", "7,12"));

        click(resumen, "Tomate Cherry");
        PrevisionesDiariasActivity diarias = next(PrevisionesDiariasActivity.class);
        // With two members only the user's own days are listed; a day without quantity offers "Enviar".
        has(diarias, "Lunes", "16/09/2024", "Mañana (8:00 - 14:00)", "Total previsión 12,500 kg", "1,500", "kg",
                "Martes", "Enviar");
        assertFalse(texts(diarias).contains("Viernes"));
        // The days query sends product id 101 and crop 0, as no crop has been picked.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1500", "idarticulo", "101",
                "idcultivo", "0", "proveedores", "7,12", "inicam", "20240901"));

        click(diarias, "Lunes");
        PrevisionesDiariasSociosActivity socios = next(PrevisionesDiariasSociosActivity.class);
        // Every member of the group with its quantity (none: 0) and the day's total 1500 + 800.
        has(socios, "16 September", "Tomate Cherry", "Hermanos García SC", "00456", "800", "Finca El Olivar SL", "0",
                "2,300");
        // The members query carries the login name, the product and the tapped day as yyyyMMdd.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1501", "username", "socio", "IDArticulo", "101",
                "proveedores", "7,12", "dia", "20240916"));

        click(socios, "00456");
        PrevisionesCantidadActivity cantidad = next(PrevisionesCantidadActivity.class);
        has(cantidad, "Monday, 16 September 2024", "Tomate Cherry");
        // The field starts with the member's existing quantity.
        assertEquals("800", quantity(cantidad).getText().toString());
        quantity(cantidad).setText("1250");
        // Typing 1250 displays with a thousands separator, yet the form below sends the plain
        // 1250.
        assertEquals("1,250", quantity(cantidad).getText().toString());
        click(cantidad, "Confirmar");

        PrevisionesHorarioActivity horario = next(PrevisionesHorarioActivity.class);
        clickRow(horario, "Tarde (15:00 - 20:00)");
        PrevisionesAsociacionActivity asociacion = next(PrevisionesAsociacionActivity.class);
        has(asociacion, "Sin asociación", "Asociación Hortícola Sur", "Bio Almería");
        clickRow(asociacion, "Asociación Hortícola Sur");
        // This older screen sends the user's own provider id and the member's id as AlmacenCodigo.
        waitFor(() -> sent("provider/forms", "token", token(), "idquery", "1502", "idaction", "INSERT",
                "IDProveedor", "7", "IDArticulo", "101", "PrevisionFechaCodigo", "20240916",
                "PrevisionCantidad", "1250", "AlmacenCodigo", "12", "IDUnidadesMedida", "1",
                "PrevisionHorarioCodigo", "T", "IDAsociacion", "31"));
        // After the send, the flow returns to the days screen.
        next(PrevisionesDiariasActivity.class);
        assertEquals("Prevision guardada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleMemberDeletesAForecastAndSendsANewOneWithoutAssociation() {
        MenuActivity menu = loginSocio();
        // Choosing the member's code in the profile screen leaves a single member, which changes
        // how the days screen behaves.
        shadowOf(menu).clickMenuItem(R.id.menuitemPerfil);
        click(next(PerfilActivity.class), "43072500456");
        PrevisionesDiariasActivity diarias = days(menu, "Tomate Cherry");
        // One member: every day the server gives is listed, a tap goes straight to the quantity.
        has(diarias, "Lunes", "Viernes");

        click(diarias, "Lunes");
        PrevisionesCantidadActivity existing = next(PrevisionesCantidadActivity.class);
        assertEquals("1,500", quantity(existing).getText().toString());
        // An existing forecast offers Eliminar as its menu item; a new one, below, offers
        // Cancelar.
        assertEquals("Eliminar", shadowOf(existing).getOptionsMenu().getItem(0).getTitle().toString());
        shadowOf(existing).clickMenuItem(R.id.menu_action_prevision);
        // The quantity screen finishes once the delete is accepted.
        waitFor(existing::isFinishing);
        // The DELETE names the provider, product, crop and day, but no quantity or schedule.
        assertTrue(sent("provider/forms", "token", token(), "idquery", "1502", "idaction", "DELETE",
                "IDProveedor", "7", "IDArticulo", "101", "idcultivo", "57", "PrevisionFechaCodigo", "20240916"));

        click(diarias, "Martes");
        PrevisionesCantidadActivity cantidad = next(PrevisionesCantidadActivity.class);
        // A day without a forecast opens with 0.
        assertEquals("0", quantity(cantidad).getText().toString());
        assertEquals("Cancelar", shadowOf(cantidad).getOptionsMenu().getItem(0).getTitle().toString());
        quantity(cantidad).setText("");
        click(cantidad, "Confirmar");
        // An empty field is refused with a toast.
        assertEquals("Introduce una cantidad válida", ShadowToast.getTextOfLatestToast());
        // A decimal quantity is refused too, not read as 125.
        ShadowToast.reset();
        quantity(cantidad).setText("12.5");
        click(cantidad, "Confirmar");
        assertEquals("Introduce una cantidad válida", ShadowToast.getTextOfLatestToast());
        quantity(cantidad).setText("2500");
        click(cantidad, "Confirmar");

        // Without associations the schedule tap sends at once, with "Sin asociación" (0).
        clickRow(next(PrevisionesHorarioActivity.class), "Mañana (8:00 - 14:00)");
        // This path sends the user's own provider 7 with warehouse 25, unlike the group path above
        // that sent the member's id as AlmacenCodigo; the morning row gives code M where the
        // afternoon gave T.
        waitFor(() -> sent("provider/forms", "token", token(), "idquery", "1502", "idaction", "INSERT",
                "IDProveedor", "7", "IDArticulo", "101", "idcultivo", "57", "PrevisionFechaCodigo", "20240917",
                "PrevisionCantidad", "2500", "AlmacenCodigo", "25", "IDUnidadesMedida", "1",
                "PrevisionHorarioCodigo", "M", "IDAsociacion", "0"));
        PrevisionesDiariasActivity after = next(PrevisionesDiariasActivity.class);
        assertEquals("Prevision guardada", ShadowToast.getTextOfLatestToast());
        // Monday's forecast is gone, so only Monday offers "Enviar"; Tuesday shows its quantity.
        has(after, "Lunes", "2,500");
        java.util.List<String> shown = texts(after);
        assertFalse(shown.contains("1,500"));
        // Enviar sits between Monday and Tuesday, so it belongs to Monday, and the next check
        // proves there is no second one.
        assertTrue(shown.indexOf("Lunes") < shown.indexOf("Enviar") && shown.indexOf("Enviar") < shown.indexOf("Martes"));
        assertEquals(shown.indexOf("Enviar"), shown.lastIndexOf("Enviar"));
    }

    @Test
    public void aSendThatCannotReachTheServerSaysSoAndReturnsToTheDays() {
        MenuActivity menu = loginSocio();
        shadowOf(menu).clickMenuItem(R.id.menuitemPerfil);
        click(next(PerfilActivity.class), "43072500456");
        click(days(menu, "Tomate Cherry"), "Martes");
        PrevisionesCantidadActivity cantidad = next(PrevisionesCantidadActivity.class);
        quantity(cantidad).setText("2500");
        click(cantidad, "Confirmar");
        PrevisionesHorarioActivity horario = next(PrevisionesHorarioActivity.class);
        // Nothing listens on this port: the send fails with a network error.
        System.setProperty("selterix.backend", "http://127.0.0.1:1");
        clickRow(horario, "Mañana (8:00 - 14:00)");
        // The failure toast follows the send attempt, so toast() waits for it.
        toast("No se ha podido guardar la previsión");
        // Even on failure, the flow returns to the days screen.
        next(PrevisionesDiariasActivity.class);
    }

    @Test
    public void aLockedDayOffersToCallTheBioOrTheOtherPhone() {
        PrevisionesDiariasActivity diarias = days(loginSocio(), "Tomate Cherry");
        click(diarias, "Miércoles");
        // Tapping a locked day shows a dialog whose message is the phone number to call.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cambia tu previsión", shadowOf(dialog).getTitle().toString());
        assertEquals("950000111", shadowOf(dialog).getMessage().toString());
        // The permission is granted and earlier starts are cleared, so the next started activity
        // is the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The positive button starts a direct call to the number shown.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:950000111", call.getDataString());

        click(diarias, "Jueves");
        // Another locked day shows a different number.
        assertEquals("950000222", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyDaysAndRefusedSubmissionsGiveTheirMessages() {
        // This user may read forecasts but not send them: the forms reference answers ERROR.
        // Its only module tile is drawn wide, in capitals.
        click(login("Socio", "Cooperativa Valle Verde", "consulta", "consulta1"), "PREVISIONES");
        PrevisionesResumenActivity resumen = next(PrevisionesResumenActivity.class);
        click(resumen, "Calabacin");
        // A product with no days answers with the empty state.
        has(next(PrevisionesDiariasActivity.class), "No hay información.");

        click(resumen, "Pimiento California");
        click(next(PrevisionesDiariasActivity.class), "Lunes");
        click(next(PrevisionesDiariasSociosActivity.class), "00456");
        PrevisionesCantidadActivity cantidad = next(PrevisionesCantidadActivity.class);
        // The server refuses the delete, so a toast appears and the screen stays open.
        shadowOf(cantidad).clickMenuItem(R.id.menu_action_prevision);
        toast("Ocurrió un error, no se ha podido borrar");
        assertFalse(cantidad.isFinishing());

        // A product without schedule is sent as soon as the quantity is confirmed.
        click(cantidad, "Confirmar");
        next(PrevisionesHorarioActivity.class);
        toast("No se ha podido guardar la previsión");
        // The refused INSERT still carries provider 12, product 102, the prefilled quantity 800
        // and unit 2.
        assertTrue(sent("provider/forms", "token", token(), "idaction", "INSERT", "IDProveedor", "12",
                "IDArticulo", "102", "PrevisionCantidad", "800", "IDUnidadesMedida", "2"));
        // The days screen then opens again.
        next(PrevisionesDiariasActivity.class);
    }

    @Test
    public void aForecastNotificationOpensTheProductsAndBackGoesHome() {
        loginSocio();
        // These extras are shaped as a notification would carry them, and the reference value
        // routes to the forecast products.
        start(PrincipalActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class)
                .putExtra("reference", "PrevisionesSocios").putExtra("resource", "Previsiones")
                .putExtra("id_resource", "9001"));
        PrevisionesResumenActivity resumen = next(PrevisionesResumenActivity.class);
        has(resumen, "Tomate Cherry");
        // Back from a screen opened this way leads to the menu.
        resumen.onBackPressed();
        next(MenuActivity.class);
    }

    @Test
    public void cropPickerShowsEachCropAndSetsTheCropOfTheForecast() {
        has(products(loginSocio()), "Tomate Cherry");
        // This is reset before the crop picker is started directly.
        AppState.articuloSeleccionado = 0;
        PrevisionesCultivoActivity cultivos = start(PrevisionesCultivoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrevisionesCultivoActivity.class)
                        .putExtra("idArticulo", "101").putExtra("nombreArt", "Tomate Cherry"));
        // Forecast share 50 of 150 = 33%; each crop shows its own planting date.
        has(cultivos, "Tomate Cherry", "GlobalGAP", "Finca 03 (El Cerro)", "Cultivado 12,000 m² / 15 de March",
                "Producción 150 kg", "33%", "Finca 04 (Los Llanos de la Vega Alta)", "Cultivado 8,500 m² / 02 de April",
                "Producción 4,000 kg", "0%");
        // Query 1503 lists the product's crops for the campaign.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1503", "idarticulo", "101",
                "proveedores", "7,12", "inicam", "20240901", "fincam", "20250831"));
        clickRow(cultivos, "Finca 04 (Los Llanos de la Vega Alta)");
        next(PrevisionesDiariasActivity.class);
        // Tapping the second crop stores its id, 58, in the static field and opens the days.
        assertEquals(58, AppState.idCultivo);
    }
}
