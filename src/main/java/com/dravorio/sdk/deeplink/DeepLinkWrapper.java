package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;

/**
 * Keeps the deep link data of the launching intent until a listener is set to receive it.
 */
public class DeepLinkWrapper extends ActivityLifecycleAdapter {
    /**
     * Static fields hold the newest link not yet delivered. A link is cleared once a listener
     * receives it, so it is delivered at most once.
     */
    protected static String mData;
    protected static DeepLinkListener mDeepLinkListener;

    /**
     * The instance registers itself on construction, so initialize() does not need to keep a
     * reference.
     */
    protected DeepLinkWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public static void initialize() {
        new DeepLinkWrapper();
    }

    public static void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        mDeepLinkListener = deepLinkListener;
        // Delivers a link that arrived before any listener was set.
        if (!TextUtils.isEmpty(mData) && mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinkData(mData);
            mData = null;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (activity.getIntent() != null && activity.getIntent().getDataString() != null) {
            // Overwrites any pending link. A launch without data leaves a pending link in place.
            mData = activity.getIntent().getDataString();
            Logger.i("onCreate data=" + mData);
            if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the newest link is kept. Null data leaves a pending link in place.
        if (intent.getDataString() != null) {
            mData = intent.getDataString();
        }
        Logger.i("onNewIntent data=" + mData);
        if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
            mDeepLinkListener.onDeepLinkData(mData);
            mData = null;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        BaseAppLifecycle.removeActivityLifecycle(this);
    }
}
