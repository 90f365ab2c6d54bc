/*
 * Drives the container withdrawal module. A member without an order lands on the order form, adds
 * catalogue containers as lines, sends them and gets a QR screen whose image decodes to the order
 * id. A member who already has an order goes straight to its QR and can delete it. openForm and
 * add are shared steps, and the legend test reuses openForm. decodeQr reads the QR back from the
 * ImageView's bitmap with ZXing. Requests are checked through sent() against the parameters the
 * backend recorded.
 */
package com.selterix.controllers.EnvasesQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.core.session.SessionHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the catalogue and line lists lay out every row for the text lookups.
 */
@Config(qualifiers = "h4000dp")
public class EnvasesQRResumenActivityTest extends AppCase {

    /** The order form, reached from the menu tile when the member has no order yet. */
    public static EnvasesNuevoActivity openForm(MenuActivity menu) {
        click(menu, "Retirada de envases");
        // The summary screen opens first and then starts the form, so both screens are awaited in
        // that order.
        next(EnvasesQRResumenActivity.class);
        EnvasesNuevoActivity form = next(EnvasesNuevoActivity.class);
        // The catalogue arrives by query, so the form is returned only once a known container row
        // is drawn; add() relies on that row being there to tap.
        waitFor(() -> texts(form).contains("Caja de campo 20 kg"));
        return form;
    }

    /** Taps a container of the catalogue, types the quantity and adds it to the withdrawal list. */
    private static void add(EnvasesNuevoActivity form, String container, String quantity) {
        clickRow(form, container);
        ((EditText) form.findViewById(R.id.txt_envases_añadirCajas_cantidad)).setText(quantity);
        click(form, "Añadir");
    }

    private static String decodeQr(EnvasesGeneraQRActivity qr) throws Exception {
        // The ARGB pixels are copied row by row with the width as stride; for example, a 300x300
        // image fills 90000 ints. RGBLuminanceSource converts them to luminance for the QR reader.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imQR)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void memberOrdersAWithdrawalAndGetsItsQr() throws Exception {
        MenuActivity menu = loginSocio();
        EnvasesNuevoActivity form = openForm(menu);
        String token = SessionHolder.instance.session.user.token;
        // The form's data comes from two queries, each checked for the token and its own
        // parameters.
        assertTrue(sent("provider/queries", "token", token, "idquery", "329", "idproveedor", "7"));
        assertTrue(sent("provider/queries", "token", token, "idquery", "1402", "codigo", "43072500123"));
        assertTrue(texts(form).containsAll(Arrays.asList("Ana García López", "CJ-20 - Verde", "CJ-PL")));

        add(form, "Caja de campo 20 kg", "5");
        ((EditText) form.findViewById(R.id.ed_Buscar)).setText("palet");
        waitFor(() -> texts(form).contains("Palet americano"));
        assertTrue(sent("provider/queries", "token", token, "idquery", "1403", "search", "palet"));
        clickRow(form, "Palet europeo");
        // Tapping a row opens the add panel with the container name, its code and a starting
        // quantity of 0.
        assertEquals(View.VISIBLE, form.findViewById(R.id.envases_cajas_panelconstraint).getVisibility());
        assertTrue(texts(form.findViewById(R.id.envases_cajas_panelconstraint)).containsAll(
                Arrays.asList("Palet europeo", "PAL-EU", "0")));
        ((EditText) form.findViewById(R.id.txt_envases_añadirCajas_cantidad)).setText("2");
        click(form, "Añadir");
        click(form, "Enviar");

        // The idQR extra ties this screen to the saved order: the second line's INSERT carries it,
        // and the QR image must decode to the same value.
        EnvasesGeneraQRActivity qr = next(EnvasesGeneraQRActivity.class);
        String idqr = qr.getIntent().getStringExtra("idQR");
        // Each line is saved as its own INSERT: container 501 with 5, and 502 with 2.
        assertTrue(sent("provider/forms", "token", token, "idquery", "1404", "idaction", "INSERT",
                "idproveedor", "7", "idenvase", "501", "cantidad", "5"));
        assertTrue(sent("provider/forms", "token", token, "idquery", "1404", "idaction", "INSERT",
                "idproveedor", "7", "idenvase", "502", "cantidad", "2", "idqr", idqr));
        assertEquals(idqr, decodeQr(qr));
        // The QR screen opens once, however many lines are saved; then the module opens that order's QR.
        deliverReplies();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // permission requests only
        }
        // With the order now saved, reopening the module skips the form and shows that order's QR.
        click(menu, "Retirada de envases");
        next(EnvasesQRResumenActivity.class);
        assertEquals(idqr, next(EnvasesGeneraQRActivity.class).getIntent().getStringExtra("idQR"));
    }

    @Test
    public void withdrawalLinesMergeAndLongPressRemovesAndAFailedSaveWarns() {
        EnvasesNuevoActivity form = openForm(loginSocio());
        ListView lines = form.findViewById(R.id.listaRetirada);
        add(form, "Caja de campo 20 kg", "5");
        add(form, "Caja plástico negra", "4");
        // A quantity that is no number is refused and leaves the lines as they were.
        add(form, "Caja de campo 20 kg", "");
        assertEquals("Introduce una cantidad válida", ShadowToast.getTextOfLatestToast());
        // The refused add changed nothing. There are still two lines, each shown as quantity, name
        // and code text.
        waitFor(() -> texts(lines).equals(Arrays.asList("5", "Caja de campo 20 kg", "CJ-20 - Verde", "4",
                "Caja plástico negra", "CJ-PL")));
        add(form, "Caja de campo 20 kg", "3");
        // The repeated container becomes one line with the summed quantity, at the end.
        waitFor(() -> lines.getChildCount() == 2);
        assertEquals(Arrays.asList("4", "Caja plástico negra", "CJ-PL", "8", "Caja de campo 20 kg", "CJ-20 - Verde"),
                texts(lines));
        // The listener is called directly on the first row, the plastic box line, which removes
        // it.
        lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(0), 0, 0);
        waitFor(() -> lines.getChildCount() == 1);
        assertEquals(Arrays.asList("8", "Caja de campo 20 kg", "CJ-20 - Verde"), texts(lines));

        // A save the server refuses (query not granted) is reported.
        SessionHolder.instance.session.user.queryIds.remove("SelterixEnvasesQR");
        click(form, "Enviar");
        waitFor(() -> "Ocurrió un error, no se ha podido guardar".equals(ShadowToast.getTextOfLatestToast()));
        // The merged line is what gets sent: container 501 with 8, which is 5 + 3.
        assertTrue(sent("provider/forms", "token", SessionHolder.instance.session.user.token, "idquery", "null",
                "idenvase", "501", "cantidad", "8"));
    }

    @Test
    public void anExistingOrderShowsItsQrAndCanBeDeleted() throws Exception {
        // Its only module is the first tile, whose title is in upper case.
        MenuActivity menu = login("Socio", "Cooperativa Valle Verde", "nuevo", "nuevo1");
        click(menu, "RETIRADA DE ENVASES");
        next(EnvasesQRResumenActivity.class);
        EnvasesGeneraQRActivity qr = next(EnvasesGeneraQRActivity.class);
        // This user's order already exists in the sample data, so the QR screen opens at once with
        // that order's id.
        assertEquals("1718000000", decodeQr(qr));

        // This menu item deletes the order here. The test waits for the screen to finish, then
        // checks the DELETE carrying the same idqr.
        shadowOf(qr).clickMenuItem(R.id.menu_action_prevision);
        waitFor(qr::isFinishing);
        assertTrue(sent("provider/forms", "token", SessionHolder.instance.session.user.token, "idquery", "1405",
                "idaction", "DELETE", "idqr", "1718000000"));
        // Deleted, the module opens the order form again.
        click(menu, "RETIRADA DE ENVASES");
        next(EnvasesQRResumenActivity.class);
        next(EnvasesNuevoActivity.class);
    }
}
