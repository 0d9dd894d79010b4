package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt here; see
 * com.facebook.FacebookSdk). No sign-in happens, so no result comes back; logOut clears the
 * current access token.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
