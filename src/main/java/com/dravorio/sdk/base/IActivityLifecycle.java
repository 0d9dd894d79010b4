/*
 * Twelve callbacks that mirror the Activity methods of the same names. The first seven take the
 * Activity; the rest take only what the Activity received.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The host Activity callbacks that BaseAppLifecycle forwards to each registered listener.
 */
public interface IActivityLifecycle {

    void onCreate(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Takes no arguments; GameActivity calls it before super.onBackPressed.
     */
    void onBackPressed();
}
