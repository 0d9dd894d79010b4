package com.dravorio.sdk.common.auth;

/**
 * One social network's sign-in data: the callback that its BaseAuthActivity reports to.
 */
public class AuthData {
    private AuthCallback callback;

    public AuthData(AuthCallback callback) {
        this.callback = callback;
    }

    public AuthCallback getCallback() {
        return callback;
    }

    public void clearCallback() {
        callback = null;
    }
}
