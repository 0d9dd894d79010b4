package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's share result holder (see com.facebook.FacebookSdk).
 */
public interface Sharer {

    class Result {
    }
}
