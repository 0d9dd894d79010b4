package com.dravorio.sdk.example;

import android.os.Bundle;

import com.dravorio.sdk.common.auth.AuthData;
import com.dravorio.sdk.common.auth.AuthDataHolder;
import com.dravorio.sdk.common.auth.BaseAuthActivity;
import com.dravorio.sdk.common.auth.SocialUser;

/**
 * A game's sign-in screen: it signs in the user handed in the "user" extra, or cancels without
 * one, and reports to the callback of the Facebook AuthData.
 */
public class GameSignInActivity extends BaseAuthActivity {

    @Override
    protected AuthData getAuthData() {
        return AuthDataHolder.getInstance().facebookAuthData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialUser user = getIntent().getParcelableExtra("user");
        if (user != null) {
            handleSuccess(user);
        } else {
            handleCancel();
        }
    }
}
