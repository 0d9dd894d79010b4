package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt here; see
 * com.facebook.FacebookSdk). It keeps the settings and the permissions asked for; no sign-in
 * happens, so no result comes back. logOut clears the current access token.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior;
    private DefaultAudience defaultAudience;
    private Collection<String> requestedPermissions;

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.requestedPermissions = permissions;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
