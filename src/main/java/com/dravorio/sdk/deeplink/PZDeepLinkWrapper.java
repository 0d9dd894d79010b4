/*
 * Delivers deep-link strings to one listener, whether the link arrives in an activity's launch
 * intent, in a new intent, or later as a deferred app link fetched from the Facebook SDK. The
 * single instance registers itself with BaseAppLifecycle when first created, so it only sees
 * activities dispatched after getInstance is first called. A link that arrives with no listener
 * set waits in mData until setDeepLinkListener hands it over. Each delivery clears mData, so a
 * link is reported once.
 */
package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;

public class PZDeepLinkWrapper extends ActivityLifecycleAdapter {

    /**
     * Holds at most one pending link; a newer link replaces an undelivered older one.
     */
    private String mData = null;

    private PZDeepLinkListener mDeepLinkListener;

    public void setDeepLinkListener(PZDeepLinkListener deepLinkListener) {
        this.mDeepLinkListener = deepLinkListener;
        // Flushes a link that arrived before any listener existed; passing a null listener leaves
        // the link pending for a later call.
        if (!TextUtils.isEmpty(mData)) {
            if (mDeepLinkListener != null) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }
    }

    private PZDeepLinkWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    private static PZDeepLinkWrapper _instance;

    /**
     * getInstance has to be called before the launching activity's onCreate is dispatched, or the
     * link in its launch intent is never seen.
     */
    public static PZDeepLinkWrapper getInstance() {
        if (_instance == null) {
            synchronized (PZDeepLinkWrapper.class) {
                if (_instance == null) {
                    _instance = new PZDeepLinkWrapper();
                }
            }
        }
        return _instance;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // An empty data string is stored but never delivered, because every delivery path skips
        // empty values.
        if (activity.getIntent() != null && activity.getIntent().getDataString() != null) {
            // Overwrites any pending link when the intent carries data.
            mData = activity.getIntent().getDataString();
            Logger.d("onCreate data=" + mData + ", listener=" + mDeepLinkListener);
            if (mDeepLinkListener != null) {
                // 如果有注册deepLink回调, 则立即执行.
                if (!TextUtils.isEmpty(mData)) {
                    mDeepLinkListener.onDeepLinkData(mData);
                    mData = null;
                }
            }
        }

        // Runs on every onCreate dispatch, so each created activity initializes the Facebook SDK
        // again and starts a new deferred-link fetch.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        // The fetch completes asynchronously. The handler does nothing when no deferred link
        // exists, and when the link has no target URI it sets mData to null, dropping any link
        // still waiting for a listener.
        AppLinkData.fetchDeferredAppLinkData(
                activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null){
                            Logger.d("onDeferredAppLinkDataFetched isAutoAppLink="+appLinkData.isAutoAppLink()
                                    +"，getTargetUri="+appLinkData.getTargetUri()+", getAppLinkData=" +appLinkData.getAppLinkData()
                                    +", getRefererData" +appLinkData.getRefererData() +", getPromotionCode= " +appLinkData.getPromotionCode()
                                    +", getArgumentBundle=" +appLinkData.getArgumentBundle() +", getRef=" +appLinkData.getRef());
                            Uri url = appLinkData.getTargetUri();
                            mData = url != null ? url.toString() : null;
                            if (mDeepLinkListener != null) {
                                // 如果有注册deepLink回调, 则立即执行.
                                if (!TextUtils.isEmpty(mData)) {
                                    mDeepLinkListener.onDeepLinkData(mData);
                                    mData = null;
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces any pending link when the intent carries data.
        if (intent.getDataString() != null) {
            mData = intent.getDataString();
        }
        // A new intent without data reaches here with the pending link unchanged, and that link is
        // delivered now if a listener exists.
        Logger.d("onNewIntent data=" + mData + ", listener=" + mDeepLinkListener);
        if (mDeepLinkListener != null) {
            // 如果有注册deepLink回调, 则立即执行.
            if (!TextUtils.isEmpty(mData)) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Stays registered: the singleton holds no activity, and getInstance never registers it
        // again, so the game's other activities still bring their links here.
    }

    public interface PZDeepLinkListener {
        void onDeepLinkData(String data);
    }

}
