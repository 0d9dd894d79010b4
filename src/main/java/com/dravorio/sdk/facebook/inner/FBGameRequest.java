/*
 * Shows Facebook game request dialogs and reports their outcome to a caller-supplied listener as a
 * code and message. Both invite and request build a callback that maps success to 0, cancel to
 * 41002, and error to 41003 with the SDK's message. They register that callback on the shared
 * callback manager and show the dialog, first initializing FBBase with this instance's friends
 * flag if that has not happened yet. Results travel through onActivityResult in FBBase, so the
 * host has to forward them there.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.dravorio.sdk.facebook.PZFacebookHelper;

import java.util.List;

public class FBGameRequest extends FBBase {

    /**
     * Created lazily under a class lock; the private constructor keeps this the only instance.
     */
    private static FBGameRequest _instance;

    private FBGameRequest() {
    }

    public static FBGameRequest getInstance() {
        if (_instance == null) {
            synchronized (FBGameRequest.class) {
                if (_instance == null) {
                    _instance = new FBGameRequest();
                }
            }
        }
        return _instance;
    }

    public void invite(Activity activity, String title, String messages, final PZFacebookHelper.FBGameRequestListener listener) {
        Log.i(TAG, "Call invite. title=" + title + ", messages=" + messages);
        FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (listener != null) {
                    listener.requestCallback(0, "Invite successful !");
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    // 41002 is the same code FBBase reports for a cancelled login.
                    listener.requestCallback(41002, "Invite cancel !");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.requestCallback(41003, error.getMessage());
                }
            }
        };
        // Created before the initialized check, but registered only once mCallbackManager exists.
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        if (initialized) {
            gameRequestDialog.registerCallback(mCallbackManager, callback);
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(messages)
                    .build();
            // When the dialog cannot be shown, nothing happens and the listener is never called.
            if (GameRequestDialog.canShow()) {
                gameRequestDialog.show(content);
            }
        } else {
            // Initializes first because registerCallback needs the static callback manager that
            // initialize creates.
            super.initialize(activity, isNeedFriendsPermissions);
            gameRequestDialog.registerCallback(mCallbackManager, callback);
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(messages)
                    .build();
            if (GameRequestDialog.canShow()) {
                gameRequestDialog.show(content);
            }
        }
    }


    /**
     * Unlike invite, this also passes a data string and a filter code, which execute builds into
     * the content.
     */
    public void request(Activity activity, String title, String messages, String data, List<String> recipients, int filter, final PZFacebookHelper.FBGameRequestListener listener) {
        Log.i(TAG, "Call invite. title=" + title + ", messages=" + messages + ", data=" + data + ", recipients=" + recipients + ", filterType=" + filter);
        FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (listener != null) {
                    listener.requestCallback(0, "request successful !");
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.requestCallback(41002, "request cancel !");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.requestCallback(41003, error.getMessage());
                }
            }
        };
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        if (initialized) {
            gameRequestDialog.registerCallback(mCallbackManager, callback);
            // Both branches end the same way; only the uninitialized one creates the callback
            // manager first.
            execute(title, messages, data, filter, gameRequestDialog);
        } else {
            super.initialize(activity, isNeedFriendsPermissions);
            gameRequestDialog.registerCallback(mCallbackManager, callback);
            execute(title, messages, data, filter, gameRequestDialog);
        }
    }

    /**
     * 邀请
     *
     * @param title
     * @param messages
     * @param data
     * @param filter
     * @param gameRequestDialog
     */
    private void execute(String title, String messages, String data, int filter, GameRequestDialog gameRequestDialog) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(messages)
                .setData(data);
        // Filter 1 limits the picker to people who use the app, and 2 to those who don't; any
        // other value, such as 0, leaves the filter unset.
        if (filter == 1) {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);
        } else if (filter == 2) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        if (GameRequestDialog.canShow()) {
            gameRequestDialog.show(builder.build());
        }
    }

    /**
     * None of this class's methods start a login, and any login result reaching this override is
     * dropped.
     */
    @Override
    protected void handleLoginFinish(int code, String msg, AccessToken accessToken) {

    }
}
