package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login behaviour (see com.facebook.FacebookSdk).
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
