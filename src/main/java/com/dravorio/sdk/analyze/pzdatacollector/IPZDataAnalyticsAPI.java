package com.dravorio.sdk.analyze.pzdatacollector;

import org.json.JSONObject;

/**
 * What a game calls on PZAnalyticsSDK.
 */
public interface IPZDataAnalyticsAPI {

    void track(String eventName, JSONObject properties);

    void track(String eventName);

    void flush();
}
