/*
 * Shared base for the Facebook features: it sets up the SDK's login plumbing once, obtains a
 * usable access token, and reports the outcome through the subclass's handleLoginFinish.
 * initialize must run before acquireValidAccessToken. It creates the static callback manager that
 * login and dialogs register on, and that manager only sees results if the host activity forwards
 * onActivityResult here. Initialization state, the callback manager, the cached token and the
 * avatar size are static and shared by every subclass, while the friends flag, token tracker and
 * login callback belong to each instance.
 */
package com.dravorio.sdk.facebook.inner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.Collections;

public abstract class FBBase {

    protected static final String TAG = "pz_facebook";
    /**
     * Per instance, and overwritten by every initialize call, even one that finds the SDK already
     * initialized.
     */
    boolean isNeedFriendsPermissions = false;
    static boolean initialized = false;

    /**
     * Pixel size requested for friend avatars; FBGetFriends reads these values when it builds its
     * picture field.
     */
    static int avatarWidth = 50;
    static int avatarHeight = 50;

    static CallbackManager mCallbackManager;
    static AccessToken mAccessToken;

    public void setAvatarSize(int width, int height) {
        avatarWidth = width;
        avatarHeight = height;
    }

    public synchronized void initialize(Context context, boolean isNeedFriends) {
        // Logs the app's key hashes on every call, before the initialized check.
        facebookHashKey(context);

        this.isNeedFriendsPermissions = isNeedFriends;
        if (!initialized) {
            Log.d(TAG, "Execute init method. isNeedFriends=" + isNeedFriends);
            // Because initialized is static, only the instance whose initialize runs first starts
            // its tracker; later instances only log a warning.
            if (!mAccessTokenTracker.isTracking()) {
                mAccessTokenTracker.startTracking();
            }
            mCallbackManager = CallbackManager.Factory.create();
            mAccessToken = AccessToken.getCurrentAccessToken();
            initialized = true;
        } else {
            Log.w(TAG, "Facebook SDK already initialized. isNeedFriends=" + isNeedFriends);
        }
    }

    void acquireValidAccessToken(Activity activity, boolean isNeedFriends, boolean forceReLogin) {

        if (!initialized) {
            Log.d(TAG, "Call initialization first, then perform the operation.");
            handleLoginFinish(41004,
                              "Facebook: missing init SDK",
                              null);
            return;
        }

        // Re-reads the SDK's current token rather than relying on the cached one, so a token the
        // SDK has cleared leads to a new login.
        mAccessToken = AccessToken.getCurrentAccessToken();
        //app内已登录，直接返回token
        if (mAccessToken != null && !forceReLogin) {
            Log.d(TAG, "Current mAccessToken=" + mAccessToken + ", permissions=" + mAccessToken.getPermissions());
            // The recursive call passes forceReLogin true, which skips this branch, so the
            // recursion is one level deep and goes straight to a login that asks for user_friends.
            if (isNeedFriends && !mAccessToken.getPermissions().contains("user_friends")) {
                //登录时没有friends权限需要重新登录
                acquireValidAccessToken(activity, true, true);
            } else {
                handleLoginFinish(0,
                                  "Facebook login successful !",
                                  mAccessToken);
            }
        } else {
            //app内未登录，执行loginManager.logInWithReadPermissions
            Log.d(TAG, "mAccessToken is null or force reLogin, execute logInWithReadPermissions method.");
            Log.d(TAG, "activity=" + activity);
            // Nothing is reported from this branch; the result arrives later through
            // mFacebookCallback, once onActivityResult feeds it into mCallbackManager.
            final LoginManager loginManager = LoginManager.getInstance();
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            //设置回调
            loginManager.registerCallback(mCallbackManager, mFacebookCallback);
            //执行登录
            if (isNeedFriends) {
                loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
                loginManager.logInWithReadPermissions(activity, Collections.singletonList("user_friends"));
            } else {
                loginManager.setDefaultAudience(DefaultAudience.ONLY_ME);
                loginManager.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
            }
        }
    }

    protected abstract void handleLoginFinish(int code, String msg, AccessToken accessToken);

    /**
     * 监听当前AccessToken变化
     */
    private AccessTokenTracker mAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            mAccessToken = currentAccessToken;
        }
    };

    /**
     * 回调监听
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Caches the new token in the shared static field, then reports success with code 0,
            // the same code used when an existing token is reused.
            mAccessToken = loginResult.getAccessToken();
            Log.d(TAG, "facebook login success.");
            handleLoginFinish(0, "Facebook login successful !", mAccessToken);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook login cancel.");
            handleLoginFinish(41002, "Facebook login cancel.", null);
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "Facebook login error. error=" + error);
            handleLoginFinish(41001, "Facebook login failed. cause=" + error.getCause(), null);
        }
    };

    /**
     * Must be called from the host activity's onActivityResult; before initialize the manager is
     * null and the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开粉丝页
     *
     * @param activity
     * @param fan_page
     * @param fan_page_id
     */
    public void openFanPage(Activity activity, String fan_page, String fan_page_id) {
        if (!TextUtils.isEmpty(fan_page_id) && !TextUtils.isEmpty(fan_page)) {
            try {
                // Tries the native app page by its ID first; if starting it throws, for instance
                // when nothing handles the fb scheme, it opens the web page by its path instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fan_page_id)));
            } catch (Exception e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fan_page)));
            }
        } else {
            Log.w(TAG, "pagePath or pageId is empty ! pagePath: " + fan_page + ", pageId: " + fan_page_id);
        }
    }


    /**
     * 销毁时候调用
     */
    public synchronized void release() {
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
        LoginManager.getInstance().logOut();
    }

    @SuppressLint("PackageManagerGetSignatures")
    private void facebookHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Digests each signing certificate with SHA and Base64-encodes it; any failure
                // only logs a warning, so initialize carries on.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Log.w(TAG, "Acquire facebook hash key failed !");
        }
    }
}
