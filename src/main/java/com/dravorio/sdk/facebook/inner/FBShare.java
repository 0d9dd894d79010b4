/*
 * Keeps one instance and works with the initialized flag, the friends-permission flag and the
 * callback manager that it takes from FBBase. shareLink initializes FBBase on first use, registers
 * a new callback on a fresh ShareDialog, then shows the link content. The listener hears the
 * outcome only after onActivityResult reaches the callback manager.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dravorio.sdk.facebook.PZFacebookHelper;

/**
 * Singleton behind PZFacebookHelper.shareLink. Its share dialog reports through the shared
 * callback manager, so results arrive when onActivityResult is forwarded.
 */
public class FBShare extends FBBase {

    private static final FBShare _instance = new FBShare();

    private FBShare() {
    }

    public static FBShare getInstance() {
        return _instance;
    }

    /**
     * The listener may be null. It receives 0 on success, 41002 on cancel, or 41003 with the
     * Facebook error message.
     */
    public void shareLink(Activity activity, String link, String quote, final PZFacebookHelper.FBGameRequestListener listener) {
        Log.i(TAG, "Call shareLink. link=" + link + ", quote=" + quote);
        // Initializes only once and reuses this instance's current friends-permission setting.
        if (!initialized) {
            super.initialize(activity, isNeedFriendsPermissions);
        }
        // Each call makes its own dialog and callback, so each listener hears only its own share.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.requestCallback(0, "Share successful !");
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.requestCallback(41002, "Share cancel !");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.requestCallback(41003, error.getMessage());
                }
            }
        });
        // The link is parsed as given and the quote may be empty, as in the example's call.
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(quote)
                .build());
    }

    /**
     * Left empty: sharing does not act on login results.
     */
    @Override
    protected void handleLoginFinish(int code, String msg, AccessToken accessToken) {

    }
}
