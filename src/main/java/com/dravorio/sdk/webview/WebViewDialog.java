/*
 * A dialog that shows the URL given to its constructor in a WebView, with JavaScript on and the
 * "AndroidWebView" bridge. Its three exits are the tagged close image, the back key and a page
 * calling close(json). Each reports a code and message to the listener held by PZWebViewHelper,
 * then dismisses the dialog; close(json) reports only when its argument parses. It finds its
 * layout by name when created, not through WebViewResID.
 */
package com.dravorio.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.appcompat.R;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravorio.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Dialog {

    private String loadUrl;
    private WebView webView;
    private ImageView close;

    public WebViewDialog(Context context, String loadUrl) {
        // A non-floating AppCompat theme with no action bar, so the dialog fills the screen like
        // an activity.
        super(context, R.style.Theme_AppCompat_Light_NoActionBar);
        this.loadUrl = loadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up "pz_webview_dialog" in the app's own package at run time. If the layout is
        // absent, getIdentifier returns 0 and the inflate throws.
        int resId = getContext().getResources().getIdentifier(
                "pz_webview_dialog", "layout", getContext().getPackageName());
        View view = View.inflate(getContext(), resId, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        // onInitView must run first, because the other two calls use close and webView.
        onInitView(view);
        onInitEvent();
        onLoadUrl();
    }

    private void onInitView(View view) {
        close = view.findViewWithTag("close");
        webView = view.findViewWithTag("webView");
    }

    private void onInitEvent() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("User close webView !");
                if(PZWebViewHelper.getInstance().getWebViewListener() != null) {
                    PZWebViewHelper.getInstance().getWebViewListener().onWebViewClose(0, "User close webView !");
                }
                WebViewDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key closes the dialog as the activities' back does, and reports code 0.
        if(PZWebViewHelper.getInstance().getWebViewListener() != null) {
            PZWebViewHelper.getInstance().getWebViewListener().onWebViewClose(0, "close WebView !");
        }
        super.onBackPressed();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled","AddJavascriptInterface"})
    private void onLoadUrl() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "AndroidWebView");
        webView.setWebViewClient(new WebViewClient());
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(loadUrl);
            }
        });
    }

    /**
     * Same contract as WebViewActivity.close: code and message, defaulting to 0 and "", go to the
     * listener. A parse failure skips the listener, and dismiss runs either way.
     */
    @JavascriptInterface
    public void close(String json) {
        Logger.d("PZWebViewHelper close: json=" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(PZWebViewHelper.getInstance().getWebViewListener() != null){
                PZWebViewHelper.getInstance().getWebViewListener().onWebViewClose(jsonObject.optInt("code"), jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismiss();
    }
}
