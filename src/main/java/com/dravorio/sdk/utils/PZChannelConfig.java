/*
 * Loads pz_channel.properties from the class path lazily and only once, using double-checked
 * locking on the volatile instance. A missing file or a read error leaves the settings empty, so
 * every getter then returns its default. The named getters all go through getSetting with "" as
 * the default.
 */
package com.dravorio.sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's channel and analytics settings, read once from pz_channel.properties on the class
 * path.
 */
public class PZChannelConfig {

    private static final String SETTINGS_FILE = "pz_channel.properties";
    private static volatile PZChannelConfig instance;
    private final Properties settings = new Properties();

    private PZChannelConfig() {
        // getResourceAsStream returns null when the file is not on the class path, and the
        // settings then stay empty.
        try (InputStream in = PZChannelConfig.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            // The error is printed, not thrown, so getInstance still returns an instance.
            e.printStackTrace();
        }
    }

    public static PZChannelConfig getInstance() {
        if (instance == null) {
            synchronized (PZChannelConfig.class) {
                if (instance == null) {
                    instance = new PZChannelConfig();
                }
            }
        }
        return instance;
    }

    /**
     * A setting by its key, or defaultValue when the file does not hold it.
     */
    public String getSetting(String key, String defaultValue) {
        // Both values and defaults are trimmed, so " 20 " becomes "20" before callers such as
        // getFlushBulkSize parse it.
        return settings.getProperty(key, defaultValue).trim();
    }

    public String getGameId() {
        return getSetting("game_id", "");
    }

    public String getChannel() {
        return getSetting("channel", "");
    }

    public String getTag_MBI() {
        return getSetting("tag_mbi", "");
    }

    public String getKey_MBI() {
        return getSetting("key_mbi", "");
    }

    public String getUrl_MBI() {
        return getSetting("url_mbi", "");
    }
}
