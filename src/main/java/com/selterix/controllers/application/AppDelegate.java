/*
 * Application subclass that, at process start, saves the application context, registers itself for
 * activity lifecycle callbacks, installs a shared Picasso image loader and initializes the session
 * singleton. Static fields track the last started activity and whether an activity is resumed, and
 * static getters let any code read them.
 */
package com.selterix.controllers.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.core.session.SessionHolder;
import app.download.CacheDownloader;
import com.squareup.picasso.Picasso;

public class AppDelegate extends Application implements Application.ActivityLifecycleCallbacks {
    private static Context appContext;
    private static Activity currentActivity;
    private static boolean isResumed;

    private void configureLibraries() {
        final Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new CacheDownloader(this, Integer.MAX_VALUE));
        final Picasso loader = builder.build();
        loader.setIndicatorsEnabled(false);
        loader.setLoggingEnabled(false);
        // Picasso lets its singleton be set only once and throws if it already exists; here that
        // would be caught and logged below.
        Picasso.setSingletonInstance(loader);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isAppInForeground() {
        return isResumed;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // Clears only when the tracked activity is the one destroyed, since a later activity may
        // already have replaced it in onActivityStarted.
        if (currentActivity == a) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        isResumed = false;
    }

    @Override
    public void onActivityResumed(Activity a) {
        isResumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
        // Start marks the app as resumed too, before onActivityResumed runs.
        currentActivity = a;
        isResumed = true;
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appContext = getApplicationContext();
            registerActivityLifecycleCallbacks(this);
            configureLibraries();
            SessionHolder.instance.init();
            // The login attempt counter is reset on every process start; this depends on init()
            // having filled the session data.
            SessionHolder.instance.data.user.loginAttempts = 0;
        } catch (Exception e) {
            Log.e("AppDelegate", "El error es " + e.getMessage());
        }


    }
}
