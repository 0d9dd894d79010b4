package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in and social service that calls Facebook's servers, not
 * rebuilt here): it reaches no server. This file and the others under com.facebook hold only the
 * members the SDK's code calls.
 */
public final class FacebookSdk {

    /**
     * Nothing to set up: the stand-in needs no initialization.
     */
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
