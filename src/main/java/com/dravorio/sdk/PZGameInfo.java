/*
 * Holds language, game version and resource version. They are fixed in the constructor and kept
 * exactly as given, null included.
 */
package com.dravorio.sdk;

/**
 * What a game hands to PZAppData.setGameInfo.
 */
public class PZGameInfo {
    private final String gameLanguage;
    private final String gameVersion;
    private final String resVersion;

    /**
     * No checks: empty or null values are stored as they are.
     */
    public PZGameInfo(String gameLanguage, String gameVersion, String resVersion) {
        this.gameLanguage = gameLanguage;
        this.gameVersion = gameVersion;
        this.resVersion = resVersion;
    }

    public String getGameLanguage() {
        return gameLanguage;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }
}
