/*
 * Robolectric tests of the Facebook wrappers. Invites, game requests and link shares start a
 * dialog activity, and the result the game forwards becomes a code and message for the callback: 0
 * for OK, 41002 for cancel, 41003 for any other result code. Friend lookup first checks for a
 * token and the user_friends permission, then maps the stubbed Graph answer into FBFriendInfo
 * items. Each call that starts a dialog must be followed by answer, which takes the next started
 * activity.
 */
package com.dravorio.sdk.facebook.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravorio.sdk.example.GameActivity;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private final Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
    /**
     * Collects "code message" strings in the order the callbacks fire.
     */
    private final List<String> results = new ArrayList<>();

    /** The dialog the SDK started, answered as Facebook would, and forwarded by the game. */
    private Intent answer(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(started.intent, resultCode, new Intent());
        return started.intent;
    }

    @Test
    public void gameRequestsReportTheForwardedResult() {
        FBGameRequest request = FBGameRequest.getInstance();
        request.initialize(game, false);
        request.invite(game, "t", "m", (code, msg) -> results.add(code + " " + msg));
        assertEquals(GameRequestDialog.ACTION, answer(Activity.RESULT_OK).getAction());
        request.invite(game, "t", "m", (code, msg) -> results.add(code + " " + msg));
        answer(Activity.RESULT_CANCELED);
        request.request(game, "t", "m", "data", Arrays.asList("u1"), 1, (code, msg) -> results.add(code + " " + msg));
        // RESULT_FIRST_USER is 1, reported as 41003 with that code in the message.
        Intent asked = answer(Activity.RESULT_FIRST_USER);
        // The request puts its data string in the intent and sets the filters extra to APP_USERS.
        assertEquals("APP_USERS", asked.getStringExtra("filters"));
        assertEquals("data", asked.getStringExtra("data"));
        assertEquals("[0 Invite successful !, 41002 Invite cancel !, 41003 Facebook dialog failed with result code 1]",
                results.toString());
    }

    @Test
    public void gameRequestsBeforeInitializeMakeTheCallbackManagerFirst() {
        // Resetting the static state shows that invite creates the callback manager itself when
        // initialize was never called.
        FBBase.initialized = false;
        FBBase.mCallbackManager = null;
        FBGameRequest.getInstance().invite(game, "Raid", "Join my raid", (code, msg) -> results.add(code + " " + msg));
        answer(Activity.RESULT_OK);
        FBBase.initialized = false;
        FBBase.mCallbackManager = null;
        // Request does the same, accepts a null recipient list, and uses its own cancel message.
        FBGameRequest.getInstance().request(game, "t", "m", "d", null, 0, (code, msg) -> results.add(code + " " + msg));
        answer(Activity.RESULT_CANCELED);
        assertEquals("[0 Invite successful !, 41002 request cancel !]", results.toString());
    }

    @Test
    public void friendsComeFromTheGraphAnswerAfterTokenAndPermissionChecks() throws Exception {
        List<List<PZFacebookHelper.FBFriendInfo>> lists = new ArrayList<>();
        PZFacebookHelper.FBFriendListener listener = (code, msg, friends) -> {
            results.add(code + " " + msg);
            lists.add(friends);
        };
        // No token gives 41006 and a token without user_friends gives 41007; the Graph is not
        // asked in either case.
        AccessToken.setCurrentAccessToken(null);
        FBGetFriends.getInstance().getFriends(game, listener);
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "me", Collections.singleton("public_profile")));
        FBGetFriends.getInstance().getFriends(game, listener);

        AccessToken.setCurrentAccessToken(new AccessToken("t2", "me", Arrays.asList("public_profile", "user_friends")));
        // Bob has no picture and is left out, so only Ann and Cy come back, each with the
        // picture's data.url as avatar.
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", "https://img/1"));
        GraphRequest.setResponse("me/friends", new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "Ann").put("picture", picture))
                .put(new JSONObject().put("id", "2").put("name", "Bob"))
                .put(new JSONObject().put("id", "3").put("name", "Cy").put("picture", picture))));
        FBGetFriends.getInstance().getFriends(game, listener);
        // The Graph answer is handled on the main looper, so the looper is idled before the next
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        // A null stubbed response makes the lookup fail, reported as 41005 with the path.
        GraphRequest.setResponse("me/friends", null);
        FBGetFriends.getInstance().getFriends(game, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[41006 Facebook not connect !, 41007 Facebook: Permission denied, 0 Acquire friends successful !,"
                + " 41005 Facebook can't be reached: me/friends]", results.toString());
        List<PZFacebookHelper.FBFriendInfo> friends = lists.get(2);
        assertEquals(2, friends.size());
        assertEquals("1 Ann https://img/1", friends.get(0).getId() + " " + friends.get(0).getName() + " " + friends.get(0).getAvatar());
        assertEquals("3 Cy https://img/1", friends.get(1).getId() + " " + friends.get(1).getName() + " " + friends.get(1).getAvatar());
    }

    @Test
    public void fanPageOpensByIdAndReleaseLogsOut() {
        FBGameRequest.getInstance().initialize(game, false);
        FBGameRequest.getInstance().openFanPage(game, "page", "123");
        assertEquals("fb://page/123", shadowOf(game).getNextStartedActivity().getDataString());
        FBGameRequest.getInstance().openFanPage(game, "page", "");
        assertNull(shadowOf(game).getNextStartedActivity());

        AccessToken.setCurrentAccessToken(new AccessToken("t3", "me", Collections.singleton("public_profile")));
        // Release logs out, which clears the current access token.
        FBGameRequest.getInstance().release();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareLinkAsksToShareAndReportsTheForwardedResult() {
        // The share dialog carries the URL as its link extra; OK and cancel map to 0 and 41002.
        PZFacebookHelper.getInstance().shareLink(game, "https://example.org/s", "q", (code, msg) -> results.add(code + " " + msg));
        Intent asked = answer(Activity.RESULT_OK);
        assertEquals(ShareDialog.ACTION, asked.getAction());
        assertEquals("https://example.org/s", asked.getStringExtra("link"));
        PZFacebookHelper.getInstance().shareLink(game, "https://example.org/s", "q", (code, msg) -> results.add(code + " " + msg));
        answer(Activity.RESULT_CANCELED);
        assertEquals("[0 Share successful !, 41002 Share cancel !]", results.toString());
    }
}
