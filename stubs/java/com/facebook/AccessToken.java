package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token (see FacebookSdk). The current token is whatever
 * was last set; each tracking AccessTokenTracker hears of every change.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyChange(oldAccessToken, accessToken);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
