/*
 * Reports how a social sign-in ended: cancelled, failed, or succeeded with a user.
 */
package com.dravorio.sdk.common.auth;

public interface AuthCallback {
    void onCancel();

    void onError(Throwable error);

    void onSuccess(SocialUser socialUser);
}
