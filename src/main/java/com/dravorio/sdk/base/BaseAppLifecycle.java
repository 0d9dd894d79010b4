/*
 * Fans out activity lifecycle and result callbacks from one host to every listener in a static,
 * process-wide list, logging each call first. The host calls the instance methods, and each one
 * forwards its arguments unchanged to the listeners in registration order. Listeners join and
 * leave through the static add and remove methods. Because the list is copy-on-write, a listener
 * may register or unregister itself during a dispatch without breaking the loop, and the change
 * applies from the next call. The instance also remembers the last activity it saw and whether one
 * is resumed.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dravorio.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseAppLifecycle implements IActivityLifecycle {

    /**
     * Static, so every instance dispatches to the same listeners; each loop iterates over a
     * snapshot taken when it begins.
     */
    protected static List<IActivityLifecycle> activityLifecycles = new CopyOnWriteArrayList<>();
    /**
     * 当前Activity
     */
    protected Activity mActivity;

    /**
     * Set by onResume and cleared by onPause; it starts false, so it reads false until the first
     * resume reaches this instance.
     */
    private boolean isAppInForeground = false;

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    @Override
    public void onCreate(Activity activity) {
        Logger.d("Execute onCreate method. activity=" + activity);
        // Only onCreate, onRestart, onStart and onResume update mActivity; pause, stop and destroy
        // leave it pointing at the last activity seen, even after that activity is destroyed.
        this.mActivity = activity;
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onCreate(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.d("Execute onRestart method. activity=" + activity);
        this.mActivity = activity;
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onRestart(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        Logger.d("Execute onStart method. activity=" + activity);
        this.mActivity = activity;
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        Logger.d("Execute onResume method. activity=" + activity);
        this.mActivity = activity;
        isAppInForeground = true;
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Logger.d("Execute onPause method. activity=" + activity);
        isAppInForeground = false;
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        Logger.d("Execute onStop method. activity=" + activity);
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onStop(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.d("Execute onNewIntent method. intent=" + intent);
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("Execute onActivityResult method. requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("Execute onRequestPermissionsResult method. requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("Execute onConfigurationChanged method. newConfig=" + newConfig);
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d("Execute onBackPressed method.");
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onBackPressed();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.d("Execute onDestroy method. activity=" + activity);
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onDestroy(activity);
        }
    }

    public static void addActivityLifecycle(IActivityLifecycle lifecycle) {
        // The contains check, which uses equals, keeps a listener from being added twice, so it
        // receives each event only once.
        if (!activityLifecycles.contains(lifecycle)) {
            activityLifecycles.add(lifecycle);
        }
    }

    public static void removeActivityLifecycle(IActivityLifecycle lifecycle) {
        // Removing an absent listener does nothing; because add blocks duplicates, one removal is
        // enough to stop all further events.
        if (activityLifecycles.contains(lifecycle)) {
            activityLifecycles.remove(lifecycle);
        }
    }
}
