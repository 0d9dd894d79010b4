/*
 * Drives PZWebViewHelper.showWebView from a Robolectric GameActivity and checks each way a page
 * can be shown and closed: as a dialog, as PZWebViewActivity, or as WebViewActivity, which is used
 * when no type is passed. The tests find views by tag and fire clicks, key events or WebViewClient
 * callbacks. Through Robolectric shadows they read the loaded URL, the reload count and the
 * started intents. Every close reports a code and a message, which the callbacks append to closes
 * as "code message", so a whole sequence is checked as one string.
 */
package com.dravorio.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dravorio.sdk.example.GameActivity;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static final String URL = "https://example.org/a";
    /**
     * JUnit builds a new test instance for each test, so each test gets its own GameActivity with
     * no started intents and an empty closes list.
     */
    private final Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    private final List<String> closes = new ArrayList<>();

    /**
     * Checks that the helper started the given screen, then builds that activity from the very
     * intent the helper started so it sees what the helper put there. It idles the main looper so
     * queued setup such as the page load has run before the test looks.
     */
    private <T extends Activity> ActivityController<T> show(int type, Class<T> screen) {
        PZWebViewHelper.getInstance().showWebView(game, URL, type, (code, message) -> closes.add(code + " " + message));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Relies on the layout tagging its WebView "webView"; findViewWithTag gives null when no view
     * has the tag.
     */
    private static WebView webView(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag("webView");
    }

    private static void click(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void dialogLoadsTheUrlAndReportsHowItCloses() {
        PZWebViewHelper.getInstance().showWebView(game, URL, PZWebViewHelper.TYPE_DIALOG, (code, message) -> closes.add(code + " " + message));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.getWindow().getDecorView().findViewWithTag("webView");
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        ((WebViewDialog) shadowOf(webView).getJavascriptInterface("AndroidWebView")).close("{\"code\":7,\"message\":\"done\"}");
        assertFalse(dialog.isShowing());

        PZWebViewHelper.getInstance().showWebView(game, URL, PZWebViewHelper.TYPE_DIALOG, (code, message) -> closes.add(code + " " + message));
        shadowOf(Looper.getMainLooper()).idle();
        // The close button reports code 0 with "User close webView !", the second expected entry.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();

        PZWebViewHelper.getInstance().showWebView(game, URL, PZWebViewHelper.TYPE_DIALOG, (code, message) -> closes.add(code + " " + message));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        // A full back press, down then up; this path closes the dialog and reports 0 with "close
        // WebView !", the third entry.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals("[7 done, 0 User close webView !, 0 close WebView !]", closes.toString());
    }

    @Test
    public void pzWebViewActivityLoadsRefreshesTurnsAndCloses() {
        ActivityController<PZWebViewActivity> controller = show(PZWebViewHelper.TYPE_ACTIVITY, PZWebViewActivity.class);
        PZWebViewActivity activity = controller.get();
        WebView webView = webView(activity);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        ImageButton refresh = activity.getWindow().getDecorView().findViewWithTag("refresh");
        // Fires onPageStarted by hand so the refresh button shows the stop icon. While it shows
        // stop, a click doesn't reload: the count stays 0 and the icon returns to refresh. Only
        // the second click reloads.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        assertEquals(WebViewResID.drawable_webview_btn_stop, shadowOf(refresh.getDrawable()).getCreatedFromResId());
        refresh.performClick();
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertEquals(WebViewResID.drawable_webview_btn_refresh, shadowOf(refresh.getDrawable()).getCreatedFromResId());
        refresh.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Copies the current configuration and changes only its orientation, so
        // configurationChange applies the landscape layout.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewWithTag("titleBar").getVisibility());
        // Visibility is checked on the landscape buttons' parents, the containers this test
        // expects to appear, while the title bar is gone.
        assertEquals(View.VISIBLE, ((View) root.findViewWithTag("landMore").getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) root.findViewWithTag("landOpenByBrowser").getParent()).getVisibility());
        // Open by browser starts an ACTION_VIEW intent for the URL that was shown.
        click(activity, "landOpenByBrowser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());

        // Back finishes the activity and reports a single entry, 0 with "close WebView !".
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("[0 close WebView !]", closes.toString());
    }

    @Test
    public void webViewActivityIsTheDefaultAndSharesTheOpenedUrl() {
        // This overload passes no type, and the intent it starts targets WebViewActivity.
        PZWebViewHelper.getInstance().showWebView(game, URL, (code, message) -> closes.add(code + " " + message));
        Intent started = shadowOf(game).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());

        click(activity, "refresh");
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        click(activity, "more");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.ACTION, share.getAction());
        assertEquals(URL, share.getStringExtra("link"));

        click(activity, "close");
        assertTrue(activity.isFinishing());
        assertEquals("[0 close WebView !]", closes.toString());
    }

    @Test
    public void emptyUrlOtherSchemesAndBareCloseJson() {
        // An empty URL starts no activity and reports 10002 "Url is empty !" right away.
        PZWebViewHelper.getInstance().showWebView(game, "", (code, message) -> closes.add(code + " " + message));
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        PZWebViewActivity activity = show(PZWebViewHelper.TYPE_ACTIVITY, PZWebViewActivity.class).get();
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "https://example.org/b"));
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "myapp://x"));
        Intent handedOff = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOff.getAction());
        assertEquals("myapp://x", handedOff.getDataString());
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());

        // JSON with neither code nor message still closes, reporting code 0 and an empty message,
        // the "0 " entry.
        activity.close("{}");
        assertTrue(activity.isFinishing());
        assertEquals("[10002 Url is empty !, 0 ]", closes.toString());
    }
}
