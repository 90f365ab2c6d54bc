/*
 * Logging in as a member to the menu starts FcmRegistrationIntentService. The profile request then
 * carries the Firebase instance-id token as bearer, along with revision 4.05.
 */
package com.selterix.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selterix.AppCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FcmRegistrationIntentServiceTest extends AppCase {

    @Test
    public void menuStartsTheRegistrationAndSendsTheInstanceIdAsBearer() {
        loginSocio();
        assertEquals(FcmRegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), lastRequest("provider/profile").params.get("bearer"));
        assertEquals("4.05", lastRequest("provider/profile").params.get("revision"));
    }
}
