/*
 * Robolectric tests of lifecycle forwarding and deep-link delivery. The first test registers a
 * recording listener with BaseAppLifecycle and drives a GameActivity through its lifecycle and the
 * callbacks it forwards. It checks that each event reaches the listener once, in order, and that
 * the foreground flag follows resume and pause. The other two tests check that DeepLinkWrapper and
 * PZDeepLinkWrapper hold the launch link until a listener is set, deliver later intents that carry
 * data, and skip intents without data; PZDeepLinkWrapper also delivers a deferred app link.
 */
package com.dravorio.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;

import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.example.GameActivity;
import com.facebook.applinks.AppLinkData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleDeepLinkTest {

    /**
     * Builds an ACTION_VIEW intent, with the string parsed as its data URI, or with no data when
     * the string is null.
     */
    private static Intent launch(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        return data == null ? intent : intent.setData(Uri.parse(data));
    }

    @Test
    public void forwardedCallbacksReachEachListenerOnceInOrder() {
        final List<String> calls = new ArrayList<>();
        IActivityLifecycle recorder = new ActivityLifecycleAdapter() {
            @Override public void onCreate(Activity a) { calls.add("create"); }
            @Override public void onStart(Activity a) { calls.add("start"); }
            @Override public void onResume(Activity a) { calls.add("resume"); }
            @Override public void onPause(Activity a) { calls.add("pause"); }
            @Override public void onStop(Activity a) { calls.add("stop"); }
            @Override public void onRestart(Activity a) { calls.add("restart"); }
            @Override public void onDestroy(Activity a) { calls.add("destroy"); }
            @Override public void onNewIntent(Intent i) { calls.add("newIntent"); }
            @Override public void onActivityResult(int req, int res, Intent d) { calls.add("result " + req); }
            @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) { calls.add("permissions " + req); }
            @Override public void onConfigurationChanged(Configuration c) { calls.add("configuration"); }
            @Override public void onBackPressed() { calls.add("back"); }
        };
        // The same listener is added twice, yet the expected list holds each event only once.
        BaseAppLifecycle.addActivityLifecycle(recorder);
        BaseAppLifecycle.addActivityLifecycle(recorder);
        try {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            assertTrue(GameActivity.lifecycle.isAppInForeground());
            // These callbacks are forwarded by hand through the activity's static lifecycle field.
            GameActivity.lifecycle.onNewIntent(launch(null));
            GameActivity.lifecycle.onActivityResult(7, Activity.RESULT_OK, null);
            GameActivity.lifecycle.onRequestPermissionsResult(8, new String[0], new int[0]);
            GameActivity.lifecycle.onConfigurationChanged(new Configuration());
            GameActivity.lifecycle.onBackPressed();
            controller.pause();
            // Pausing clears the foreground flag that resume set.
            assertFalse(GameActivity.lifecycle.isAppInForeground());
            // A restart is followed by a second start, which is why start appears twice in the
            // expected list.
            controller.stop().restart().destroy();
        } finally {
            // Removing the recorder in finally keeps it out of the static registry for other
            // tests.
            BaseAppLifecycle.removeActivityLifecycle(recorder);
        }
        assertEquals("[create, start, resume, newIntent, result 7, permissions 8, configuration, back, pause,"
                + " stop, restart, start, destroy]", calls.toString());
    }

    @Test
    public void deepLinkWrapperHoldsTheLaunchLinkUntilAListenerIsSet() {
        final List<String> links = new ArrayList<>();
        DeepLinkWrapper.initialize();
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, launch("game://launch")).create();
        // A second activity without data must not clear the held launch link.
        Robolectric.buildActivity(GameActivity.class, launch(null)).create();
        DeepLinkWrapper.setDeepLinkListener(links::add);
        // Setting the listener twice still delivers the held launch link only once.
        DeepLinkWrapper.setDeepLinkListener(links::add);
        controller.newIntent(launch("game://next"));
        // An intent without data delivers nothing.
        controller.newIntent(launch(null));
        controller.destroy();
        DeepLinkWrapper.setDeepLinkListener(null);
        assertEquals("[game://launch, game://next]", links.toString());
    }

    @Test
    public void pzDeepLinkWrapperDeliversLaunchNewIntentAndDeferredLinks() {
        final List<String> links = new ArrayList<>();
        // The deferred link is stubbed before the wrapper is created; the expected list shows it
        // after the launch link.
        AppLinkData.setDeferredAppLink(Uri.parse("game://deferred"));
        PZDeepLinkWrapper.getInstance();
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, launch("game://launch")).create();
        // A second activity without data, then destroyed, neither drops the pending link nor the wrapper.
        Robolectric.buildActivity(GameActivity.class, launch(null)).create().destroy();
        PZDeepLinkWrapper.getInstance().setDeepLinkListener(links::add);
        // Idling the main looper lets the deferred link reach the listener before the new intents
        // are sent.
        shadowOf(Looper.getMainLooper()).idle();
        controller.newIntent(launch("game://next"));
        controller.newIntent(launch(null));
        PZDeepLinkWrapper.getInstance().setDeepLinkListener(null);
        assertEquals("[game://launch, game://deferred, game://next]", links.toString());
    }
}
