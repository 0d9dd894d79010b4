/*
 * Drives one SDK feature after another inside a single JUnit run under Robolectric: deep links and
 * the lifecycle, app data attributes, analytics uploads to a local LogServer, web views in dialog
 * and activity form, the loading dialog, a sign-in screen, Logger modes, and Facebook invite,
 * request, share, friends and fan page. The `game` field holds the GameActivity built first. Every
 * later step uses it as the context, and as the Activity whose started intents and results are
 * inspected. Order matters: each call that starts a Facebook screen must be followed by
 * answerFacebook, and idle() runs wherever a result is posted to the main looper.
 */
package com.dravorio.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;
import com.dravorio.sdk.common.auth.AuthCallback;
import com.dravorio.sdk.common.auth.AuthData;
import com.dravorio.sdk.common.auth.AuthDataHolder;
import com.dravorio.sdk.common.auth.SocialUser;
import com.dravorio.sdk.common.utils.DialogFactory;
import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.facebook.inner.FBGameRequest;
import com.dravorio.sdk.facebook.inner.FBGetFriends;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.webview.PZWebViewHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.applinks.AppLinkData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mbi.LogServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: Robolectric hosts a game whose Activity forwards its callbacks to the SDK; the game
 * calls each job once and prints what comes back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Set in run() before any helper is used; startedScreen and answerFacebook read it and would
     * throw NullPointerException if it were still null.
     */
    private Activity game;

    /**
     * The prefix keeps these lines apart from SDK log lines, which ShadowLog also sends to
     * System.out during the Logger section.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Runs every task queued on the main looper so far, so posted callbacks such as dialog shows
     * and listener deliveries finish before the next step prints.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host starts the screen the game asked for. */
    private Activity startedScreen() throws Exception {
        // Consumes the next intent the game started; if it started none this is null, and
        // getComponent throws.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // asSubclass throws ClassCastException when the started component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen is built with the same intent, so it sees the extras the SDK put there;
        // setup() drives it through create, start and resume.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The host answers the Facebook dialog the game started; the game forwards the result. */
    private void answerFacebook(int resultCode) {
        // Consumes the next start-for-result; `asked` keeps the intent so receiveResult can match
        // it to its request code.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        print("facebook was asked: " + asked.intent.getAction() + " " + asked.intent.getExtras());
        // Delivers the result to the game's onActivityResult, which GameActivity passes on to
        // FBGameRequest; the data intent is empty.
        shadowOf(game).receiveResult(asked.intent, resultCode, new Intent());
    }

    @Test
    public void run() throws Exception {
        // Lifecycle and deep links: the wrappers start before the launch Activity's onCreate.
        DeepLinkWrapper.initialize();
        // Registered before the Activity is built, so the listener is in place for any link read
        // while it is created.
        PZDeepLinkWrapper.getInstance().setDeepLinkListener(data -> print("PZDeepLinkWrapper link: " + data));
        AppLinkData.setDeferredAppLink(Uri.parse("game://deferred"));
        game = Robolectric.buildActivity(GameActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://launch"))).setup().get();
        // Read after setup(), which has already run onResume through GameActivity's forwarding.
        print("in foreground: " + GameActivity.lifecycle.isAppInForeground());
        // This listener is set only after the Activity exists; the idle() that follows runs any
        // delivery posted to the main looper.
        DeepLinkWrapper.setDeepLinkListener(data -> print("DeepLinkWrapper link: " + data));
        idle();

        // Device and app data.
        PZAppData appData = PZAppData.getInstance();
        // The game id comes from pz_channel.properties and is "" when the file has no game_id.
        appData.initialize(game, PZChannelConfig.getInstance().getGameId());
        appData.setGameInfo(new PZGameInfo("en", "1.2.0", "r5"));
        appData.setPlayer(new PZPlayer("p1", "s1"));
        print("app data: " + appData.toJSON());
        print("KPI attributes: " + appData.getKPIAttrs());
        print("MBI attributes: " + appData.getMBIAttrs());
        print("RUM attributes: " + appData.getRUMAttrs());

        // Analytics, uploaded to the MBI log server replacement.
        LogServer server = LogServer.start();
        PZAnalyticsSDK analytics = PZAnalyticsSDK.sharedInstance(game);
        // timeEvent is called before the level_up track, so that event can carry its timing.
        analytics.timeEvent("level_up");
        analytics.track("level_up", new JSONObject().put("properties", new JSONObject().put("level", 3)));
        analytics.track("login");
        analytics.flush();
        // Waits at most 100 × 100 ms = 10 s and stops early once the server holds the 2 tracked
        // events; a slower upload is printed with a smaller count and does not fail the run.
        for (int wait = 0; wait < 100 && server.received().size() < 2; wait++) {
            Thread.sleep(100);
        }
        print("log server received " + server.received().size() + " events");
        server.stop();

        // Web view: as a dialog, closed by its button; as each activity, closed by back and close.
        PZWebViewHelper.WebViewListener closed = (code, message) -> print("web view closed: " + code + " " + message);
        // Dialog form: idle() shows it, then the view tagged "close" is clicked to close it.
        PZWebViewHelper.getInstance().showWebView(game, "https://example.org/a", PZWebViewHelper.TYPE_DIALOG, closed);
        idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        // Activity form: startedScreen builds the web view screen that was started, and back
        // closes it.
        PZWebViewHelper.getInstance().showWebView(game, "https://example.org/b", PZWebViewHelper.TYPE_ACTIVITY, closed);
        startedScreen().onBackPressed();
        // With no type given, the next line treats the result as a started activity.
        PZWebViewHelper.getInstance().showWebView(game, "https://example.org/c", closed);
        startedScreen().getWindow().getDecorView().findViewWithTag("close").performClick();
        PZWebViewHelper.getInstance().showWebView(game, "", closed);

        // Loading dialog.
        Dialog loading = DialogFactory.createLoadingDialog(game);
        loading.show();
        // isCancelable is read from the shadow because Dialog does not expose it.
        print("loading dialog showing: " + loading.isShowing() + ", cancelable: " + shadowOf(loading).isCancelable());
        loading.dismiss();

        // Sign-in screen of the game's own.
        AuthDataHolder.getInstance().facebookAuthData = new AuthData(new AuthCallback() {
            @Override public void onCancel() { print("sign-in cancelled"); }
            @Override public void onError(Throwable error) { print("sign-in failed: " + error); }
            @Override public void onSuccess(SocialUser user) { print("signed in: " + user.toJson()); }
        });
        SocialUser user = new SocialUser();
        user.userId = "u1";
        user.username = "ann";
        // Only create() runs; its onCreate finds the "user" extra and calls handleSuccess, so
        // onSuccess prints user u1.
        Robolectric.buildActivity(GameSignInActivity.class, new Intent().putExtra("user", user)).create();

        // Logger, to the console and puzzle.log, to puzzle.log alone, then to the console alone.
        Logger.init(game);
        // Routes android.util.Log output to the console while the modes are tried; it is reset to
        // null afterwards.
        ShadowLog.stream = System.out;
        Logger.setLogMode(3);
        Logger.w("written to both");
        Logger.setLogMode(2);
        Logger.w("written to the file");
        Logger.setLogMode(1);
        Logger.w("written to the console");
        ShadowLog.stream = null;
        // Lets any file write posted to the main looper finish before puzzle.log is read.
        idle();
        // The file sits under the cache dir at puzzle/puzzle.log; a missing file makes
        // readAllLines throw.
        print("puzzle.log: " + Files.readAllLines(new File(game.getCacheDir(), "puzzle/puzzle.log").toPath()));

        // Facebook.
        PZFacebookHelper.FBGameRequestListener facebook = (code, msg) -> print("facebook: " + code + " " + msg);
        // The second argument is the friends-permission flag that FBBase.initialize takes.
        FBGameRequest.getInstance().initialize(game, true);
        FBGameRequest.getInstance().invite(game, "Join", "Play with me", facebook);
        answerFacebook(Activity.RESULT_OK);
        FBGameRequest.getInstance().request(game, "Gift", "A life", "life:1", Arrays.asList("f1"), 1, facebook);
        answerFacebook(Activity.RESULT_CANCELED);
        // shareLink's dialog registers on the shared callback manager, so the result forwarded
        // through FBGameRequest reaches it as well.
        PZFacebookHelper.getInstance().shareLink(game, "https://example.org/share", "", facebook);
        answerFacebook(Activity.RESULT_OK);
        // A current token with user_friends must exist before the friends query.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "me", Arrays.asList("public_profile", "user_friends")));
        // A canned response for the "me/friends" path: one friend, f1 "Bob", with a picture url.
        GraphRequest.setResponse("me/friends", new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("id", "f1").put("name", "Bob")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://example.org/bob.png"))))));
        // The listener reads friends.get(0), so an empty list would throw
        // IndexOutOfBoundsException.
        FBGetFriends.getInstance().getFriends(game, (code, msg, friends) ->
                print("friends: " + code + " " + msg + " " + friends.get(0).getName() + " " + friends.get(0).getAvatar()));
        // Runs the posted graph response so the friends listener fires before the fan page step.
        idle();
        FBGameRequest.getInstance().openFanPage(game, "dravorio", "123");
        // openFanPage starts an activity; its data uri is printed.
        print("fan page opened: " + shadowOf(game).getNextStartedActivity().getData());
        FBGameRequest.getInstance().release();
        // Shows whether release cleared the current access token.
        print("token after release: " + AccessToken.getCurrentAccessToken());
    }
}
