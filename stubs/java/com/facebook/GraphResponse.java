package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph response (see FacebookSdk): a body or an error.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? error : jsonObject) + "}";
    }
}
