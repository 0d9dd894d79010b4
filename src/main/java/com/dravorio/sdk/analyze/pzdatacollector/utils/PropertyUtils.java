package com.dravorio.sdk.analyze.pzdatacollector.utils;

import com.dravorio.sdk.utils.Logger;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyUtils {

    private static final String TAG = "PZData.PropertyUtils";
    /**
     * An English letter first, then letters, digits and '_', 50 characters at most.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{0,49}$");

    public static boolean isInvalidName(String name) {
        return name == null || !NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Null is valid. Otherwise each key must be a valid name and each value a string, number,
     * boolean, JSONObject or JSONArray.
     */
    public static boolean checkProperty(JSONObject properties) {
        if (properties == null) {
            return true;
        }
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (isInvalidName(key)) {
                Logger.d(TAG, "Property name [" + key + "] is invalid.");
                return false;
            }
            Object value = properties.opt(key);
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof JSONArray)) {
                Logger.d(TAG, "Property value of [" + key + "] is invalid: " + value);
                return false;
            }
        }
        return true;
    }
}
