/*
 * Checks the improvement ideas screen. A member's idea is sent as an INSERT form with the member
 * code, the text and today's date at midnight; a toast confirms it and the field empties. For a
 * worker whose profile lacks the form's query, the server's ERROR keeps the text and shows no
 * toast. A reply that cannot be read, passed straight to onResponse, shows the error toast.
 */
package com.selterix.controllers.IdeasMejora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.api.FormsRequest;
import app.http.RequestParams;

import com.selterix.AppCase;
import com.selterix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An improvement idea is sent as a form; OK clears the text. */
public class IdeasMejoraActivityTest extends AppCase {

    @Test
    public void memberSendsAnIdeaAndTheTextIsCleared() {
        click(loginSocio(), "Ideas de mejora");
        IdeasMejoraActivity ideas = next(IdeasMejoraActivity.class);
        EditText texto = ideas.findViewById(R.id.edDescripcion);
        texto.setText("Poner sombra en la zona de descarga");
        click(ideas, "Enviar");
        waitFor(() -> "Mensaje enviado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", texto.getText().toString());
        assertEquals(View.GONE, ideas.findViewById(R.id.pbload).getVisibility());
        // The expected date is computed when the assertion runs, so it matches only if the form
        // was sent on the same day.
        assertTrue(sent("provider/forms", "token", token(), "idaction", "INSERT", "idquery", "1705", "codigo", "43072500123",
                "descripcion", "Poner sombra en la zona de descarga",
                "fecha", new SimpleDateFormat("yyyyMMdd").format(new Date()) + " 00:00:00"));
    }

    @Test
    public void serverErrorKeepsTheTextAndAnUnreadableReplyGivesTheErrorToast() {
        // The worker's profile lacks the form's reference: the server answers ERROR and nothing is shown.
        click(login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1"), "Ideas de mejora");
        IdeasMejoraActivity ideas = next(IdeasMejoraActivity.class);
        EditText texto = ideas.findViewById(R.id.edDescripcion);
        texto.setText("Fichar desde el móvil");
        // ShadowToast keeps earlier toasts, so counting them before the send is how the test
        // proves no new one appeared.
        int toasts = ShadowToast.shownToastCount();
        click(ideas, "Enviar");
        // The progress bar hides once the reply is handled, which marks the end of the request.
        waitFor(() -> ideas.findViewById(R.id.pbload).getVisibility() == View.GONE);
        assertTrue(sent("provider/forms", "token", token(), "idquery", "null", "codigo", "43072507001"));
        assertEquals("Fichar desde el móvil", texto.getText().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The FormsRequest caller makes onResponse treat the HTML text as a forms reply, which it
        // then cannot read.
        RequestParams reply = new RequestParams();
        reply.setCaller(new FormsRequest());
        ideas.onResponse(reply, "<html>Internal Server Error</html>");
        assertEquals("Ha ocurrido un error", ShadowToast.getTextOfLatestToast());
    }
}
