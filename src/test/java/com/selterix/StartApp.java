package com.selterix;

import com.selterix.controllers.principal.PrincipalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the backend stand-in with the sample data, then the manifest's
 * launcher under Robolectric; prints what the screen shows once the catalogue has arrived.
 */
public class StartApp extends AppCase {

    @Test
    public void start() {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        waitFor(() -> principal.findViewById(R.id.clsocio).hasOnClickListeners());
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port());
        System.out.println("PrincipalActivity shows:");
        for (String text : texts(principal)) {
            System.out.println("  " + text);
        }
    }
}
