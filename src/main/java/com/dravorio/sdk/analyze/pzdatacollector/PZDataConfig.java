package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * One config per application context and token. The upload settings come from
 * pz_channel.properties, through PZChannelConfig.
 */
public class PZDataConfig {

    private static final Map<Context, Map<String, PZDataConfig>> sInstances = new HashMap<>();

    final Context mContext;
    final String mToken;
    private final Set<String> mDisabledEvents = new HashSet<>();

    private PZDataConfig(Context context, String token) {
        mContext = context;
        mToken = token;
        String disabled = PZChannelConfig.getInstance().getSetting("disabled_events", "");
        if (!TextUtils.isEmpty(disabled)) {
            for (String event : disabled.split(",")) {
                mDisabledEvents.add(event.trim());
            }
        }
    }

    /**
     * Makes the config for this application context and token on first use and keeps it. The
     * server url is taken from the settings, so the last argument is not kept.
     */
    static PZDataConfig getInstance(Context context, String token, String url) {
        Context appContext = context.getApplicationContext();
        synchronized (sInstances) {
            Map<String, PZDataConfig> configs = sInstances.get(appContext);
            if (configs == null) {
                configs = new HashMap<>();
                sInstances.put(appContext, configs);
            }
            PZDataConfig config = configs.get(token);
            if (config == null) {
                config = new PZDataConfig(appContext, token);
                configs.put(token, config);
            }
            return config;
        }
    }

    /**
     * The kept config, or null when none was made for this context and token.
     */
    static PZDataConfig getInstance(Context context, String token) {
        synchronized (sInstances) {
            Map<String, PZDataConfig> configs = sInstances.get(context.getApplicationContext());
            return configs == null ? null : configs.get(token);
        }
    }

    boolean isDisabledEvent(String eventName) {
        return mDisabledEvents.contains(eventName);
    }

    int getFlushBulkSize() {
        return Integer.parseInt(PZChannelConfig.getInstance().getSetting("flush_bulk_size", "20"));
    }

    /**
     * In milliseconds.
     */
    int getFlushInterval() {
        return Integer.parseInt(PZChannelConfig.getInstance().getSetting("flush_interval", "15000"));
    }

    SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
