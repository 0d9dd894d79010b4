/*
 * Immutable pair of player id and server id, stored as given with no checks.
 */
package com.dravorio.sdk;

/**
 * What a game hands to PZAppData.setPlayer.
 */
public class PZPlayer {
    private final String playerId;
    private final String serverId;

    public PZPlayer(String playerId, String serverId) {
        this.playerId = playerId;
        this.serverId = serverId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getServerId() {
        return serverId;
    }
}
