/*
 * Checks the fiscal data screen: its title year, the query it sends, and the per-member blocks of
 * base, tax and total. The expected year and the restar parameter are computed from today's date,
 * so the assertions hold whenever the test runs.
 */
package com.selterix.controllers.rea;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.selterix.AppCase;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

public class ReaResumenActivityTest extends AppCase {

    @Test
    public void fiscalDataOfTheYearTheCampaignGives() {
        click(loginSocio(), "Datos fiscales");
        ReaResumenActivity rea = next(ReaResumenActivity.class);
        waitFor(() -> texts(rea).contains("Hermanos Garcia Sc"));
        // Campaign 2024/2025: from September the year of its end, before it the year of its start.
        Calendar today = Calendar.getInstance();
        // Months after August map to 2025, so October gives 2025 and March gives 2024.
        int year = today.get(Calendar.MONTH) + 1 > 8 ? 2025 : 2024;
        assertEquals("Datos Fiscales - " + year, rea.getActionBar().getTitle());
        Map<String, String> sent = lastRequest("provider/queries").params;
        // restar is the current year minus that year; in March 2025 it is 2025 - 2024 = 1.
        assertEquals(asList("1305", "7,12", String.valueOf(today.get(Calendar.YEAR) - year)),
                asList(sent.get("idquery"), sent.get("proveedores"), sent.get("restar")));
        // The slice ends with the eight texts after the second member's name, down to its third
        // zero amount.
        assertEquals(asList("Ana Garcia Lopez", "00123", "Socio", "Base imponible", "IVA", "Total", "12.450,30 €",
                "1.494,04 €", "13.944,34 €", "Hermanos Garcia Sc", "00456", "Agrupación", "Base imponible", "IVA", "Total",
                "0,00 €", "0,00 €", "0,00 €"),
                texts(rea).subList(texts(rea).indexOf("Ana Garcia Lopez"), texts(rea).indexOf("Hermanos Garcia Sc") + 9));
        // Zero amounts are greyed out.
        assertNotEquals(0xFFD7D7D7, ((TextView) withText(rea.getWindow().getDecorView(), "12.450,30 €")).getCurrentTextColor());
        // A zero amount is drawn in the grey 0xFFD7D7D7.
        assertEquals(0xFFD7D7D7, ((TextView) withText(rea.getWindow().getDecorView(), "0,00 €")).getCurrentTextColor());
    }
}
