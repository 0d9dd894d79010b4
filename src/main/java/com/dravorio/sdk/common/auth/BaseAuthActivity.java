/*
 * Base screen for social sign-in flows. A subclass supplies its AuthData and reports the result
 * through a handle method, which passes it to that data's callback and closes the screen. The
 * callback is cleared on destroy.
 */
package com.dravorio.sdk.common.auth;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseAuthActivity extends AppCompatActivity {

    protected abstract AuthData getAuthData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    // For custom child activity
    protected void handleCancel() {
        getAuthData().getCallback().onCancel();
        finish();
    }

    // For custom child activity
    protected void handleError(Throwable error) {
        getAuthData().getCallback().onError(error);
        finish();
    }

    // For custom child activity
    protected void handleSuccess(SocialUser user) {
        getAuthData().getCallback().onSuccess(user);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAuthData().clearCallback();
    }
}
