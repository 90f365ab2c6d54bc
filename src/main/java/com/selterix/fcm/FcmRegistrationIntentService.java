package com.selterix.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Registers the device for push: asks for the instance id, which MenuActivity then sends to the
 * server as the profile bearer.
 */
public class FcmRegistrationIntentService extends IntentService {

    public static FcmRegistrationIntentService instance;

    public FcmRegistrationIntentService() {
        super("FcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i("FcmRegistration", token == null || token.isEmpty() ? "no instance id" : "instance id obtained");
    }
}
