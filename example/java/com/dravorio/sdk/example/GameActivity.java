/*
 * Each override calls super first and then the same method on the shared BaseAppLifecycle. The one
 * exception is onBackPressed, which tells the SDK before super. Activity results go to two places:
 * the lifecycle's listeners and FBGameRequest.
 */
package com.dravorio.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.facebook.inner.FBGameRequest;

/**
 * A game's Activity: it forwards its callbacks to the SDK's BaseAppLifecycle, and its activity
 * results to Facebook's callback manager.
 */
public class GameActivity extends Activity {

    /**
     * Static, so every GameActivity instance reports to one lifecycle, and ExampleGame can read
     * isAppInForeground without holding the Activity.
     */
    public static final BaseAppLifecycle lifecycle = new BaseAppLifecycle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.onCreate(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        lifecycle.onRestart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifecycle.onActivityResult(requestCode, resultCode, data);
        // Without this line, invite, request and share listeners never fire, because Facebook
        // reports through the callback manager only when results are passed to it.
        FBGameRequest.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Called before super because super.onBackPressed finishes the Activity by default, and
        // listeners should hear of back first.
        lifecycle.onBackPressed();
        super.onBackPressed();
    }
}
