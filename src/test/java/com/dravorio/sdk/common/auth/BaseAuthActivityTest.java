/*
 * Tests the sign-in activity base through GameSignInActivity. A SocialUser extra ends in success,
 * a missing one in cancel, and handleError in an error carrying the message. Each outcome goes to
 * the callback stored in AuthDataHolder, and the activity finishes. Destroying the activity clears
 * that callback. A second test round-trips SocialUser through a Parcel and checks its JSON form.
 */
package com.dravorio.sdk.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.dravorio.sdk.example.GameSignInActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseAuthActivityTest {

    private final List<String> calls = new ArrayList<>();
    private final AuthCallback callback = new AuthCallback() {
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onError(Throwable error) { calls.add("error " + error.getMessage()); }
        @Override public void onSuccess(SocialUser socialUser) { calls.add("success " + socialUser.userId); }
    };

    private static SocialUser user(String id) {
        SocialUser user = new SocialUser();
        user.userId = id;
        user.username = "ann";
        user.email = "ann@example.org";
        return user;
    }

    private ActivityController<GameSignInActivity> signIn(SocialUser user) {
        // Each sign-in installs a fresh AuthData, so the activity reports to this test's callback.
        AuthDataHolder.getInstance().facebookAuthData = new AuthData(callback);
        Intent intent = new Intent().putExtra("user", user);
        return Robolectric.buildActivity(GameSignInActivity.class, intent).create();
    }

    @Test
    public void signInScreenReportsEachOutcomeAndFinishes() {
        ActivityController<GameSignInActivity> success = signIn(user("u1"));
        assertTrue(success.get().isFinishing());
        // No user extra is reported as a cancel.
        signIn(null);
        ActivityController<GameSignInActivity> failing = signIn(user("u2"));
        failing.get().handleError(new IllegalStateException("boom"));
        assertEquals("[success u1, cancel, success u2, error boom]", calls.toString());

        failing.destroy();
        // Destroying the activity drops the callback from the held auth data.
        assertNull(AuthDataHolder.getInstance().facebookAuthData.getCallback());
    }

    @Test
    public void socialUserParcelsAndTurnsIntoJson() throws Exception {
        SocialUser user = user("u1");
        user.accessToken = "tok";
        user.avatar = "https://img/u1";
        user.tokenSecret = "secret";
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SocialUser copy = SocialUser.CREATOR.createFromParcel(parcel);
        // Equality, toString and the token secret must survive the parcel round trip, and the copy
        // constructor keeps the secret too.
        assertEquals(user, copy);
        assertEquals(user.toString(), copy.toString());
        assertEquals("secret", copy.tokenSecret);
        assertEquals("secret", new SocialUser(copy).tokenSecret);

        JSONObject json = copy.toJson();
        // JSON keys differ from the field names: userId becomes id and username becomes name, and
        // an unset full name adds no key.
        assertEquals("u1", json.getString("id"));
        assertEquals("ann", json.getString("name"));
        assertEquals("tok", json.getString("accessToken"));
        assertTrue(!json.has("fullName"));
    }
}
