/*
 * Hosts an in-app browser. onCreate reads the "url" extra, finds the tagged views, configures the
 * WebView and posts the first load. The WebViewClient callbacks keep the title, the back/forward
 * enabled state and the refresh/stop button in step with page loads through the shared refreshing
 * flag. Screen orientation decides the fullscreen flag and which toolbar pieces show, both at
 * creation and on configuration changes. Closing from the back key, the return button or page
 * JavaScript calling AndroidWebView.close ends in close(), which reports a code and message to the
 * listener held by PZWebViewHelper and finishes the activity.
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
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PZWebViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private WebView mWebView;
    private RelativeLayout mTitleBar;
    private ImageButton mMore;
    private TextView mWebTitle;
    private LinearLayout mToolBar;
    private ImageButton mBackward;
    private ImageButton mForward;
    private ImageButton mRefresh;
    private ImageButton mLandMore;
    private ImageButton mLandOpenByBrowser;
    private View mReturnApp;
    private String mOriginalUrl;
    /**
     * Holds only ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, because any non-landscape value is
     * stored as portrait; initToolbarStatus reads it.
     */
    private int mWebViewOrientation;//当前屏幕状态
    /**
     * True from onPageStarted until onPageFinished or a manual stop; onClick uses it to decide
     * whether the refresh button reloads or stops.
     */
    private boolean refreshing = false;

    private Dialog mMoreDlg;
    private Button mCancel;
    private GridView mGridView;
    private SimpleAdapter mAdapter;
    /**
     * Backing list that mAdapter holds by reference; each map carries "icon", "title" and "itemId"
     * keys, so it is refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String, Serializable>> mItemArrayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据屏幕方向切换全屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // onInitView finds children by tag string, so the layout must carry every tag it asks for;
        // a missing one leaves a null field, and the setOnClickListener call on it throws.
        View rootView = View.inflate(this, WebViewResID.layout_webview_activity, null);
        setContentView(rootView);
        onInitView(rootView);
        // Must follow onInitView, since initWebView and initToolbarStatus both dereference the
        // fields it sets.
        initWebView();
        initToolbarStatus();

        // Same extra key that PZWebViewHelper puts; onLoadUrl ignores null, blank or literal
        // "null" values.
        mOriginalUrl = getIntent().getStringExtra("url");
        onLoadUrl();
        // The load is only posted at this point, so history is empty and both buttons start
        // disabled; onPageFinished updates them again.
        changeBackForwardBtnState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Runs only when the activity handles the change itself, so the WebView and its page are
        // kept; it repeats onCreate's branch so fullscreen and the toolbar follow the rotation.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        }
    }

    /**
     * The listeners route to onClick, which dispatches on these same tag strings, so a tag renamed
     * here must also be renamed there.
     */
    private void onInitView(View rootView) {
        mTitleBar = rootView.findViewWithTag("titleBar");
        mMore = rootView.findViewWithTag("more");
        mMore.setOnClickListener(this);
        mWebTitle = rootView.findViewWithTag("webTitle");
        mWebView = rootView.findViewWithTag("webView");

        mToolBar = rootView.findViewWithTag("toolbar");
        mBackward = rootView.findViewWithTag("backward");
        mBackward.setOnClickListener(this);
        mForward = rootView.findViewWithTag("forward");
        mForward.setOnClickListener(this);
        mRefresh = rootView.findViewWithTag("refresh");
        mRefresh.setOnClickListener(this);
        mLandMore = rootView.findViewWithTag("landMore");
        mLandMore.setOnClickListener(this);
        mLandOpenByBrowser = rootView.findViewWithTag("landOpenByBrowser");
        mLandOpenByBrowser.setOnClickListener(this);
        mReturnApp = rootView.findViewWithTag("return_app");
        mReturnApp.setOnClickListener(this);
    }

    /**
     * mGridView must already be set, as initMoreDlg does before calling this. SimpleAdapter maps
     * "icon" to the image view and "title" to the text view. "itemId" is not shown and is read
     * back in onItemClick. The ColorDrawable(0) selector is transparent, so tapped cells get no
     * highlight.
     */
    private void initGridView() {
        mItemArrayList = new ArrayList<>();
        mAdapter = new SimpleAdapter(this,
                mItemArrayList,
                WebViewResID.layout_webview_sheet_grid_item,
                new String[]{"icon", "title"},
                new int[]{WebViewResID.sheet_grid_item_image, WebViewResID.sheet_grid_item_text});
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Builds the bottom-sheet dialog only on the first call and reuses it afterwards; every call
     * still refills the grid items.
     */
    private void initMoreDlg() {
        if (null == mMoreDlg) {
            mMoreDlg = new Dialog(this, WebViewResID.style_sheet_dialog_theme);
            mMoreDlg.setContentView(WebViewResID.layout_webview_sheet_dialog);
            mMoreDlg.setCanceledOnTouchOutside(false);

            Window dlgWindow = mMoreDlg.getWindow();
            if (dlgWindow == null) return;
            WindowManager.LayoutParams lp = dlgWindow.getAttributes();
            // Full width, anchored to the bottom and with the content behind dimmed by half, so
            // the dialog shows as a sheet along the lower edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0.5f;
            dlgWindow.setAttributes(lp);
            dlgWindow.setWindowAnimations(WebViewResID.style_sheet_dialog_animation);
            dlgWindow.setBackgroundDrawableResource(WebViewResID.color_sheet_dialog_background);
            dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mGridView = mMoreDlg.findViewById(WebViewResID.sheet_grid_view);
            initGridView();
            mCancel = mMoreDlg.findViewById(WebViewResID.sheet_cancel_button);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only a showing dialog, so a repeated tap during the closing
                    // animation does nothing.
                    if (mMoreDlg != null && mMoreDlg.isShowing()) {
                        mMoreDlg.dismiss();
                    }
                }
            });
        }
        updateItemArrayList();
    }

    /**
     * Clears and refills the adapter's own list, then notifies it; for example, the two ShareItems
     * from getShareItems become two maps and two grid cells.
     */
    private void updateItemArrayList() {
        mItemArrayList.clear();
        ArrayList<ShareItem> shareItemArrayList = getShareItems();
        for (byte i = 0; i < shareItemArrayList.size(); i++) {
            HashMap<String, Serializable> map = new HashMap<>();
            map.put("icon", shareItemArrayList.get(i).iconId);
            map.put("title", shareItemArrayList.get(i).title);
            map.put("itemId", shareItemArrayList.get(i).itemId);
            mItemArrayList.add(map);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化工具栏的状态，显示和隐藏
     */
    private void initToolbarStatus() {
        if (mWebViewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBar.setVisibility(View.GONE);
            ((View) mLandMore.getParent()).setVisibility(View.VISIBLE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            ((View) mLandMore.getParent()).setVisibility(View.GONE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.GONE);
        }
        // The casts require the parent layout to supply MarginLayoutParams; any other params type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams titleBarLayoutParams = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
        titleBarLayoutParams.topMargin = 0;
        mTitleBar.setLayoutParams(titleBarLayoutParams);
        ViewGroup.MarginLayoutParams toolBarLayoutParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
        toolBarLayoutParams.bottomMargin = 0;
        mToolBar.setLayoutParams(toolBarLayoutParams);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // Both overrides only delegate to super; the visible title is set from the WebViewClient
        // callbacks below.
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
                // Switches the refresh button to its stop image and marks loading before the title
                // is read.
                doAfterStartLoading();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Navigation history has changed by now, so the back/forward enabled state is
                // recomputed before the button returns to refresh.
                changeBackForwardBtnState();
                doAfterStop();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("[PZSDK PZWebViewActivity]", "loading url:" + url);

                if (url.contains("://") && !url.startsWith("http") && !url.startsWith("https") &&
                        !url.startsWith("file") && !url.startsWith("ftp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // The default WebViewClient returns false here, so the WebView loads the URL
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        //规定 WebView 不支持 file
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //让 WebView 能够执行 javaScript
        webSettings.setJavaScriptEnabled(true);
        //把当前类的对象 this 与 js 中的变量 AndroidWebView 产生对应关系. 在 JS 中调用
        //AndroidWebView.close()， 会执行当前类的 close()。实现 js 调用 java 代码的功能
        mWebView.addJavascriptInterface(this, "AndroidWebView");
        //  设置 webView 可以放大缩小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // CookieManager is process-wide, so accepting cookies here affects every WebView;
        // third-party cookies are set per WebView and only exist from API 21, where they are off
        // by default.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    /**
     * Values are compared after trimming, so null, "", "  " and " null " all skip loading.
     */
    private void onLoadUrl() {
        if (mOriginalUrl == null || mOriginalUrl.trim().equals("") ||
                mOriginalUrl.trim().equals("null")) {
            Logger.d("[PZSDK PZWebViewActivity], mOriginalUrl is empty !");
            return;
        }
        // Posted to the WebView's queue, so the load starts after onCreate returns instead of
        // during it.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(mOriginalUrl);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; close then reports code 0 and calls
        // finish again.
        super.onBackPressed();
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", 0);
            resultJson.put("message", "close WebView !");
            close(resultJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tag string to a small code, then dispatches on that code; an unknown tag leaves -1
     * and matches no case. The cast requires every tag to be a String.
     */
    @Override
    public void onClick(View view) {
        Logger.i("Click view's tag: " + view.getTag());
        byte type = -1;
        String tag = (String) view.getTag();
        switch (tag) {
            case "backward":
                type = 0;
                break;
            case "forward":
                type = 1;
                break;
            case "refresh":
                type = 2;
                break;
            case "more":
                type = 3;
                break;
            case "landMore":
                type = 4;
                break;
            case "return_app":
                type = 5;
                break;
            case "landOpenByBrowser":
                type = 6;
                break;
        }
        switch (type) {
            //后退
            case 0:
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            //前进
            case 1:
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            //刷新
            case 2:
                if (mWebView != null) {
                    // While loading, the same button stops the page, and the button state is reset
                    // here directly.
                    if (!refreshing) {
                        mWebView.reload();
                    } else {
                        mWebView.stopLoading();
                        doAfterStop();
                    }
                }
                break;
            //查看更多
            case 3:
            case 4:
                // Both "more" buttons share mOriginalUrl, the URL the activity opened with,
                // whereas the grid's shareToFacebook shares the current page URL.
                PZFacebookHelper.getInstance().shareLink(this, mOriginalUrl, "", null);
                break;
            //返回游戏
            case 5:
                // Returning goes through onBackPressed, so the listener gets the same code 0
                // report as the back key.
                onBackPressed();
                break;
            case 6:
                openByBrowser();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid item is a map built by updateItemArrayList; its "itemId" is matched against
        // the ids from getShareItems. The dialog is dismissed after any item is tapped.
        HashMap itemMap = (HashMap) parent.getItemAtPosition(position);
        String itemId = (String) itemMap.get("itemId");
        Logger.d("parent=" + parent + ", view=" + view + ", position=" + position + ", id=" + id + ", itemId=" + itemId);
        if ("shareToFacebook".equals(itemId)) {
            shareToFacebook();
        } else if ("openByBrowser".equals(itemId)) {
            openByBrowser();
        }

        if (null != mMoreDlg && mMoreDlg.isShowing()) {
            mMoreDlg.dismiss();
        }
    }

    @JavascriptInterface //web与native通信
    public void close(String json) {
        Logger.d("PZWebViewHelper close: json=" + json);
        try {
            // Expects a JSON object; missing keys fall back to optInt's 0 and optString's "", so
            // '{"code":3}' reports (3, ""). Malformed JSON skips the listener, but the activity
            // still finishes.
            JSONObject resultJson = new JSONObject(json);
            // The listener is whichever one the last PZWebViewHelper.showWebView call stored; it
            // may be null.
            if (PZWebViewHelper.getInstance().getWebViewListener() != null) {
                PZWebViewHelper.getInstance().getWebViewListener().onWebViewClose
                        (
                                resultJson.optInt("code"),
                                resultJson.optString("message")
                        );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * 前进和后退按钮的状态
     */
    private void changeBackForwardBtnState() {
        // Mirrors the WebView's history into the buttons' enabled state; this is called after
        // creation and after each finished page.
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
     * 开始加载后的处理
     */
    private void doAfterStartLoading() {
        // Paired with doAfterStop; refreshing and the button image must change together, since
        // onClick reads refreshing to choose between reload and stop.
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_stop);
        refreshing = true;
    }

    /**
     * 加载完成或加载中断后的处理
     */
    private void doAfterStop() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_refresh);
        refreshing = false;
    }

    private ArrayList<ShareItem> getShareItems() {
        // Two fixed entries; their itemIds "shareToFacebook" and "openByBrowser" are the strings
        // onItemClick compares against.
        ArrayList<ShareItem> itemList = new ArrayList<>();
        itemList.add(new ShareItem(WebViewResID.drawable_share_to_facebook,
                getString(WebViewResID.str_share_to_facebook, ""), "shareToFacebook"));
        itemList.add(new ShareItem(WebViewResID.drawable_open_by_browser,
                getString(WebViewResID.str_open_by_browser, ""), "openByBrowser"));
        return itemList;
    }

    private void shareToFacebook() {
        try {
            // Uses the page currently shown, not mOriginalUrl; an empty URL does nothing, and
            // exceptions are printed.
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                PZFacebookHelper.getInstance().shareLink(this, url, "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openByBrowser() {
        try {
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // An ACTION_VIEW intent for the current URL lets the system choose a browser; if
                // no activity can handle it, the exception is caught and printed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value holder turned into grid maps; itemId links a cell back to its action in onItemClick.
     */
    private static class ShareItem {
        private int iconId;
        private String itemId;
        public String title;

        ShareItem(int iconId, String title, String itemId) {
            this.itemId = itemId;
            this.iconId = iconId;
            this.title = title;
        }
    }

    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
