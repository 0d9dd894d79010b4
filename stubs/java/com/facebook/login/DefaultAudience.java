package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login audience (see com.facebook.FacebookSdk).
 */
public enum DefaultAudience {
    ONLY_ME,
    FRIENDS
}
