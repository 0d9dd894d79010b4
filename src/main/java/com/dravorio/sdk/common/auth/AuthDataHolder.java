package com.dravorio.sdk.common.auth;

/**
 * Holds all data needed to successfully authenticate using social networks
 */
public class AuthDataHolder {
    public AuthData facebookAuthData;
    public AuthData googleAuthData;
    public AuthData twitterAuthData;

    private AuthDataHolder() {
    }

    /**
     * Created eagerly as a single shared instance. Each network has its own public slot, and
     * callers write to it directly.
     */
    private static final AuthDataHolder instance = new AuthDataHolder();

    public static AuthDataHolder getInstance() {
        return instance;
    }
}
