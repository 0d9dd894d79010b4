/*
 * Wraps one event's properties together with its name and the token of the SDK that created it.
 * get packs the name and properties into an object under the keys event and attrs.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import org.json.JSONException;
import org.json.JSONObject;

class DataDescription {
    private static final boolean SAVE_TO_DATABASE = true;
    public final JSONObject mProperties;
    final String mToken;
    String eventName;
    int loop_id;
    boolean saveData;

    DataDescription(PZAnalyticsSDK analyticsSDK, JSONObject properties) {
    	saveData = SAVE_TO_DATABASE;
        mProperties = properties;
        mToken = analyticsSDK.getToken();
    } 
    
    /**
     * Clears the save flag that the constructor sets to true by default.
     */
    void setNoCache() {
    	saveData = false;
    }

    public JSONObject get() {
        JSONObject result = new JSONObject();
        try {
            result.put("event", eventName);
            result.put("attrs", mProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
