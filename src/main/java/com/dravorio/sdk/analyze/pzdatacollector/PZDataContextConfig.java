/*
 * Keeps one instance per application context in a static map guarded by that map's lock. Settings
 * are read from PZChannelConfig on every call, so only the instance is cached.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;

import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage settings, one config per application context, from pz_channel.properties.
 */
class PZDataContextConfig {

    private static final Map<Context, PZDataContextConfig> sInstances = new HashMap<>();

    static PZDataContextConfig getInstance(Context context) {
        // Keyed by the application context, so every Activity of one app shares a config.
        Context appContext = context.getApplicationContext();
        synchronized (sInstances) {
            PZDataContextConfig config = sInstances.get(appContext);
            if (config == null) {
                config = new PZDataContextConfig();
                sInstances.put(appContext, config);
            }
            return config;
        }
    }

    /**
     * How long a stored event is kept, in milliseconds.
     */
    long getDataExpiration() {
        // The default 1296000000 ms is 15 days; a value that is not a number throws
        // NumberFormatException.
        return Long.parseLong(PZChannelConfig.getInstance().getSetting("data_expiration", "1296000000"));
    }

    int getMinimumDatabaseLimit() {
        return Integer.parseInt(PZChannelConfig.getInstance().getSetting("minimum_database_limit", "32"));
    }
}
