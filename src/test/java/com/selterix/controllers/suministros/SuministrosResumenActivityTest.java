/*
 * Checks a member's supplies-note list and the PDF viewer opened from one of its rows. The viewer
 * fetches the note's document through DownloadManager, and completeDownload finishes that
 * download. After it, the viewer either shows the saved file or, on failure, hides its progress
 * bar and has nothing to share.
 */
package com.selterix.controllers.suministros;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.Uri;

import com.selterix.AppCase;
import com.selterix.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Supplies notes -> the note's PDF through DownloadManager. */
@Config(qualifiers = "h2000dp")
public class SuministrosResumenActivityTest extends AppCase {

    /**
     * Waits for the last note's number so both rows are in before the tests read them.
     */
    private static SuministrosResumenActivity openList() {
        click(loginSocio(), "Suministros");
        SuministrosResumenActivity resumen = next(SuministrosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("AV-2024/0903"));
        return resumen;
    }

    @Test
    public void memberOpensASuppliesNotePdf() throws Exception {
        SuministrosResumenActivity resumen = openList();
        assertTrue(sent("provider/queries", "idquery", "1200", "proveedoressujeto", "3107", "almacen", "25",
                "inicam", "20240901", "fincam", "20250831"));
        // The total is the sum of the rows: 145,20€ + 1.020,00€ = 1.165,20€.
        assertEquals(asList("Mostrando 2 albaranes en total", "1.165,20€", "Del 01/09/2024 al 31/08/2025",
                "AV-2024/0871", "Ana García López", "05/11/2024", "145,20€",
                "AV-2024/0903", "Hermanos García SC", "19/11/2024", "1.020,00€"), texts(resumen).subList(0, 11));

        clickRow(resumen, "AV-2024/0871");
        AlbaranesVerActivity ver = next(AlbaranesVerActivity.class);
        assertEquals("Albaran AV-2024/0871", ver.getActionBar().getTitle());
        DownloadManager.Request request = completeDownload();
        Uri uri = shadowOf(request).getUri();
        // The download names the note by its id 5001, not by its number.
        assertEquals(asList("1201", "5001"), asList(uri.getQueryParameter("idquery"), uri.getQueryParameter("idalbaran")));
        File pdf = new File(shadowOf(request).getDestination().getPath());
        // The file name is the note number with its slash turned into a hyphen, then c, digits and
        // .pdf: AV-2024/0871 gives AV-2024-0871c followed by digits.
        assertTrue(pdf.getName().matches("AV-2024-0871c\\d+\\.pdf"));
        // The viewer's file field, read by reflection, must be the same file the download wrote.
        assertEquals(pdf, ReflectionHelpers.getField(ver.findViewById(R.id.pdfView), "file"));
    }

    @Test
    public void aNoteWithoutDocumentEndsTheWaitShowingNothing() throws Exception {
        clickRow(openList(), "AV-2024/0903");
        AlbaranesVerActivity ver = next(AlbaranesVerActivity.class);
        // The stand-in has no PDF for note 5002: the download fails, the loading view goes, no PDF is shown
        // and share has no file to hand on.
        assertTrue(ver.findViewById(R.id.pbload).isShown());
        assertEquals("5002", shadowOf(completeDownload()).getUri().getQueryParameter("idalbaran"));
        assertFalse(ver.findViewById(R.id.pbload).isShown());
        assertNull(ReflectionHelpers.getField(ver.findViewById(R.id.pdfView), "file"));
        // Earlier started activities are cleared, so a null below means share started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(ver).clickMenuItem(R.id.menu_action_share);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
