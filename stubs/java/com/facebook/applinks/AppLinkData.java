package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's deferred app link (see com.facebook.FacebookSdk). It reaches no
 * server: a fetch answers, on the main thread, with the deferred link set with
 * setDeferredAppLink, handed out once as an install's deferred link is, otherwise null.
 */
public class AppLinkData {

    private static Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static synchronized void setDeferredAppLink(Uri targetUri) {
        deferredTargetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final AppLinkData appLinkData;
        synchronized (AppLinkData.class) {
            appLinkData = deferredTargetUri == null ? null : new AppLinkData(deferredTargetUri);
            deferredTargetUri = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(appLinkData);
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public boolean isAutoAppLink() {
        return false;
    }

    public JSONObject getAppLinkData() {
        return null;
    }

    public Bundle getRefererData() {
        return null;
    }

    public String getPromotionCode() {
        return null;
    }

    public Bundle getArgumentBundle() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
