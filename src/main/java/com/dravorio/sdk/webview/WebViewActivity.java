/*
 * A browser activity that loads the "url" intent extra into a WebView and shows back, forward,
 * refresh, more and close buttons, all handled by onClick. It needs WebViewResID.init to have run
 * before it starts, because every layout, drawable and style it uses comes from those fields. Each
 * finished page updates whether back and forward are enabled. Links with non-web schemes are
 * started as browsable intents instead of being loaded. The back key, the close button and a page
 * calling close(json) through the "AndroidWebView" bridge all end in close, which reports to the
 * listener held by PZWebViewHelper and then finishes the activity.
 */
package com.dravorio.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The "url" extra exactly as received. It is used for the first load and for the more button,
     * even after the user has navigated away. The sheet actions use the WebView's current URL
     * instead.
     */
    private String mOriginalUrl;

    private WebView mWebView;
    private ImageButton mBackward;
    private ImageButton mForward;
    private ImageButton mRefresh;
    private ImageButton mMore;
    private View mReturnApp;
    private Dialog mMoreDlg;
    private GridView mGridView;
    private Button mCancel;
    private SimpleAdapter mAdapter;
    private ArrayList<HashMap<String, Serializable>> mItemArrayList;
    /**
     * Holds landscape or portrait. Any other orientation value, such as undefined, is stored as
     * portrait.
     */
    private int mWebViewOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape goes full screen by setting FLAG_FULLSCREEN. Every other orientation clears
        // the flag so the status bar shows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // If WebViewResID.init has not resolved this layout, the id is still 0 and the inflate
        // throws.
        View view = View.inflate(this, WebViewResID.layout_webview_activity_auror, null);
        setContentView(view);
        // onInitView must run first, because initWebView and the button-state check use the views
        // it finds.
        onInitView(view);
        initWebView();

        mOriginalUrl = getIntent().getStringExtra("url");
        onLoadUrl();
        // No page has loaded yet because the load is only posted, so both arrows start disabled.
        // onPageFinished updates them afterwards.
        changeBackForwardBtnState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same rule as onCreate. This callback only runs when the activity handles
        // configuration changes itself; otherwise the activity is recreated and onCreate applies
        // the rule.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Views are found by tag, not id, so the layout must carry the tags "webView", "backward",
     * "forward", "refresh", "more" and "close". A missing tag gives null and the listener call
     * throws. These same strings are the cases onClick switches on.
     */
    private void onInitView(View view) {
        mWebView = view.findViewWithTag("webView");

        mBackward = view.findViewWithTag("backward");
        mBackward.setOnClickListener(this);

        mForward = view.findViewWithTag("forward");
        mForward.setOnClickListener(this);

        mRefresh = view.findViewWithTag("refresh");
        mRefresh.setOnClickListener(this);

        mMore = view.findViewWithTag("more");
        mMore.setOnClickListener(this);

        mReturnApp = view.findViewWithTag("close");
        mReturnApp.setOnClickListener(this);
    }

    /**
     * Binds each map's "icon" to the item image and its "title" to the item text. "itemId" is not
     * bound; onItemClick reads it back. mGridView must already be set, as initMoreDlg does first.
     */
    private void initGridView() {
        mItemArrayList= new ArrayList<>();
        mAdapter= new SimpleAdapter(WebViewActivity.this, mItemArrayList,
                WebViewResID.layout_webview_sheet_grid_item,
                new String[] { "icon", "title" },
                new int[] { WebViewResID.sheet_grid_item_image, WebViewResID.sheet_grid_item_text });
        // A transparent selector, so tapping a cell draws no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * The dialog is built on the first call and reused after that, and every call refreshes the
     * items. If the dialog has no window the method returns early, before the grid, adapter and
     * cancel button are set up.
     */
    private void initMoreDlg() {
        if (mMoreDlg == null) {
            mMoreDlg = new Dialog(this, WebViewResID.style_sheet_dialog_theme);
            mMoreDlg.setContentView(WebViewResID.layout_webview_sheet_dialog);
            // A tap outside does not close the sheet; the cancel button or choosing an item does.
            mMoreDlg.setCanceledOnTouchOutside(false);

            Window window = mMoreDlg.getWindow();
            if(window == null) {
                return;
            }

            // Full width, anchored to the bottom, with the activity behind dimmed to half.
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added below.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width= WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity= Gravity.BOTTOM;
            lp.dimAmount=0.5f;

            window.setAttributes(lp);
            window.setWindowAnimations(WebViewResID.style_sheet_dialog_animation);
            window.setBackgroundDrawableResource(WebViewResID.color_sheet_dialog_background);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            mGridView = mMoreDlg.findViewById(WebViewResID.sheet_grid_view);
            initGridView();

            mCancel = mMoreDlg.findViewById(WebViewResID.sheet_cancel_button);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMoreDlg != null && mMoreDlg.isShowing()) mMoreDlg.dismiss();
                }
            });
        }
        updateItemArrayList();
    }

    /**
     * Refills the existing list instead of replacing it, because the adapter holds this same
     * instance; notifyDataSetChanged then redraws the grid. With getShareItems this yields two
     * maps, with itemId "shareToFacebook" and then "openByBrowser".
     */
    private void updateItemArrayList() {
        mItemArrayList.clear();
        ArrayList<ShareItem> shareItems = getShareItems();
        for (byte i = 0; i < shareItems.size(); i++) {
            HashMap<String, Serializable> map= new HashMap<String, Serializable>();
            map.put("icon", shareItems.get(i).iconId);
            map.put("title", shareItems.get(i).title);
            map.put("itemId", shareItems.get(i).itemId);
            mItemArrayList.add(map);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Installs the clients, settings and JavaScript bridge. mWebView must already be found, and
     * this must run before the first load so the settings apply to it.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                changeBackForwardBtnState();
            }

            // The checks are prefix checks, so any scheme that starts with http, file or ftp stays
            // in the WebView, and https is already covered by http. A URL without "://", such as a
            // mailto: or tel: form, also falls through to the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("[PZSDK PZWebViewActivity]", "loading url:" + url);

                // Non-web schemes are handed to other apps as browsable intents
                if (url.contains("://") && !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("file") && !url.startsWith("ftp")) {
                    try {
                        Intent intent;
                        // URI_INTENT_SCHEME turns an intent: URI into the intent it describes. Any
                        // other scheme becomes a VIEW intent with that URI as its data.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector means only
                        // activities that accept browsable links can receive it, whatever the URI
                        // names.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        // Pages loaded from file URLs may not read other file URLs or content from any other
        // origin.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here only close, to page scripts
        // as window.AndroidWebView.
        mWebView.addJavascriptInterface(this, "AndroidWebView");
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        // 获取cookie管理器
        CookieManager cookieManager = CookieManager.getInstance();
        // 设置支持cookie
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置第三方cookie
            cookieManager.setAcceptThirdPartyCookies( mWebView, true );
        }
    }

    private void onLoadUrl() {
        // Nothing loads when the extra is absent, blank or the literal text "null", and the page
        // stays empty. The load is posted, so it runs after onCreate has finished.
        if (mOriginalUrl == null || mOriginalUrl.trim().equals("")  || mOriginalUrl.trim().equals("null")) {
            Logger.d("[PZSDK PZWebViewActivity], mOriginalUrl is empty !");
        } else {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mOriginalUrl);
                }
            });
        }
    }

    /**
     * Back does not step through WebView history; it closes. The default handling finishes the
     * activity. close then reports code 0 and "close WebView !" to the listener and calls finish.
     * The close button routes here too, so both report the same thing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("message", "close WebView !");
            close(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag must be a non-null String: a non-String tag throws ClassCastException, and
        // switching on null throws NullPointerException. A tag with no matching case does nothing.
        Logger.i("Click view's tag: " + v.getTag());

        switch ((String)v.getTag()) {
            case "backward":
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case "forward":
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case "refresh":
                if (mWebView != null) {
                    mWebView.reload();
                }
                break;
            case "close":
                onBackPressed();
                break;
            case "more":
                // Shares mOriginalUrl through PZFacebookHelper, not the page now shown.
                PZFacebookHelper.getInstance().shareLink(this, mOriginalUrl, "", null);
                break;
        }
    }


    /**
     * Called from page script on a WebView background thread, or from onBackPressed on the UI
     * thread. A body such as {"code":2,"message":"done"} reports 2 and "done"; missing keys report
     * 0 and "". If the JSON does not parse, the listener is skipped, but the activity still
     * finishes.
     */
    @JavascriptInterface
    public void close(String json) {
        Logger.d("PZWebViewHelper close: json=" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (PZWebViewHelper.getInstance().getWebViewListener() != null) {
                PZWebViewHelper.getInstance().getWebViewListener().onWebViewClose(jsonObject.optInt("code"), jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Copies the WebView's history state onto the arrows. onClick checks canGoBack and
     * canGoForward again anyway.
     */
    private void changeBackForwardBtnState() {
        if (mWebView.canGoForward()) {
            mForward.setEnabled(true);
        } else {
            mForward.setEnabled(false);
        }

        if (mWebView.canGoBack()) {
            mBackward.setEnabled(true);
        } else {
            mBackward.setEnabled(false);
        }
    }

    /**
     * Tracks whether the refresh button shows its stop icon. doAfterStartLoading sets it and
     * doAfterStop clears it, each together with the matching icon.
     */
    private boolean refreshing = false;

    private void doAfterStartLoading() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_stop);
        refreshing = true;
    }

    private void doAfterStop() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_refresh);
        refreshing = false;
    }

    /**
     * Two fixed entries in display order; onItemClick matches their itemId strings. The "" format
     * argument is only used if the string resource has a placeholder.
     */
    private ArrayList<ShareItem> getShareItems() {
        ArrayList<ShareItem> shareItemArrayList = new ArrayList<>();
        shareItemArrayList.add(new ShareItem(WebViewResID.drawable_share_to_facebook, getString(WebViewResID.str_share_to_facebook, ""), "shareToFacebook"));
        shareItemArrayList.add(new ShareItem(WebViewResID.drawable_open_by_browser, getString(WebViewResID.str_open_by_browser, ""), "openByBrowser"));

        return shareItemArrayList;
    }

    /**
     * One sheet entry. updateItemArrayList copies its fields into a map under the keys "icon",
     * "title" and "itemId".
     */
    private static class ShareItem {
        private String itemId;
        public String title;
        private int iconId;
        ShareItem(int iconId, String title, String itemId) {
            this.itemId = itemId;
            this.iconId = iconId;
            this.title = title;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The unchecked cast still works because the only value read is itemId, which is stored as
        // a String.
        String itemId = ((HashMap<String, String>) parent.getItemAtPosition(position)).get("itemId");
        Logger.d("parent=" + parent + ", view=" + view + ", position=" + position + ", id=" + id + ", itemId=" + itemId);
        // An unknown itemId does nothing, but the sheet is still dismissed.
        if ("shareToFacebook".equals(itemId)) {
            shareToFacebook();
        } else if ("openByBrowser".equals(itemId)) {
            openByBrowser();
        }
        if (mMoreDlg != null && mMoreDlg.isShowing()) {
            mMoreDlg.dismiss();
        }
    }

    /**
     * Shares the page now shown, unlike the more button. If the current URL is null or empty,
     * nothing is shared.
     */
    private void shareToFacebook() {
        try {
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                PZFacebookHelper.getInstance().shareLink(this, url, "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the current URL in whichever app handles VIEW for it. If no app does, startActivity
     * throws ActivityNotFoundException, which is caught and logged.
     */
    private void openByBrowser() {
        try {
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below KitKat only the navigation bar is hidden, and it comes back on the next touch. From
     * KitKat, IMMERSIVE_STICKY keeps both the navigation and status bars hidden, and a swipe shows
     * them only briefly.
     */
    protected void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            //for new api versions.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
