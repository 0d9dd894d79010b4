/*
 * Singleton that opens a URL in one of three hosts picked by a type constant: a WebViewDialog,
 * PZWebViewActivity or WebViewActivity. showWebView stores the caller's listener first, and
 * PZWebViewActivity.close later reads it through getWebViewListener. An empty URL instead reports
 * code 10002 at once and opens nothing. Each host is created inside runOnUiThread, and both
 * activity paths call WebViewResID.init before starting.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * WebView 辅助类：用于加载 WebView
 */

public class PZWebViewHelper {
    private static PZWebViewHelper _instance;
    private WebViewDialog mWebViewDialog;
    /**
     * Holds one listener at a time; each showWebView call replaces it, so a close reports to the
     * most recent caller.
     */
    private WebViewListener mWebViewListener;

    /**
     * Source retention means the IntDef only guides lint; at runtime any int is accepted, and an
     * unknown one opens nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_DIALOG, TYPE_ACTIVITY, TYPE_ACTIVITY_GAME})
    public @interface PZWebViewType {
    }

    public static final int TYPE_DIALOG = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_ACTIVITY_GAME = 3;

    private PZWebViewHelper() {
    }

    public static PZWebViewHelper getInstance() {
        if (_instance == null) {
            synchronized (PZWebViewHelper.class) {
                if (_instance == null) {
                    _instance = new PZWebViewHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * 默认使用 WebViewActivity
     */
    public void showWebView(final Activity activity, final String url, final WebViewListener listener) {
        // The short overload uses TYPE_ACTIVITY_GAME, which starts WebViewActivity rather than
        // PZWebViewActivity.
        showWebView(activity, url, TYPE_ACTIVITY_GAME, listener);
    }

    /**
     * 显示 WebView：可选择使用 PZWebViewActivity 和 普通 dialog。
     */
    public void showWebView(final Activity activity, final String url, @PZWebViewType final int type,
                            WebViewListener listener) {
        // Stored before the URL check, so the empty-URL error also reaches this listener.
        this.mWebViewListener = listener;
        if (TextUtils.isEmpty(url)) {
            Logger.e("Show WebView is Exception: url is empty !");
            if (mWebViewListener != null) {
                mWebViewListener.onWebViewClose(10002, "Url is empty !");
            }
            return;
        }
        switch (type) {
            case TYPE_DIALOG:
                showWebViewDialog(activity, url);
                break;
            case TYPE_ACTIVITY:
                showWebViewActivity(activity, url);
                break;
            case TYPE_ACTIVITY_GAME:
                showWebViewActivityGame(activity, url);
                break;
            default:
                break;
        }
    }

    //显示普通 WebViewDialog
    private void showWebViewDialog(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps only the latest dialog; each call replaces the reference.
                mWebViewDialog = new WebViewDialog(activity, url);
                mWebViewDialog.show();
            }
        });
    }

    //使用 PZWebViewActivity 显示 WebView
    private void showWebViewActivity(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewResID.init(activity);
                Intent intent = new Intent(activity, PZWebViewActivity.class);
                // "url" is the extra key PZWebViewActivity reads in onCreate.
                intent.putExtra("url", url);
                activity.startActivity(intent);//调用显示 webview
            }
        });
    }

    //使用 SDK 提供的WebViewActivity 显示 WebView
    private void showWebViewActivityGame(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewResID.init(activity);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);//调用显示 webview
            }
        });
    }

    /**
     * Package-private so PZWebViewActivity.close can reach the stored listener; it returns null
     * when none was given.
     */
    WebViewListener getWebViewListener() {
        return mWebViewListener;
    }

    public interface WebViewListener {
        void onWebViewClose(int code, String message);
    }
}
