package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's token tracker (see FacebookSdk): while tracking, it hears of
 * each change of the current access token.
 */
public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void notifyChange(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }

    public boolean isTracking() {
        return trackers.contains(this);
    }

    public void startTracking() {
        if (!isTracking()) {
            trackers.add(this);
        }
    }

    public void stopTracking() {
        trackers.remove(this);
    }
}
