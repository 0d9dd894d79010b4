package com.dravorio.sdk.Listener;

/**
 * Receives each deep link that DeepLinkWrapper delivers, once.
 */
public interface DeepLinkListener {
    void onDeepLinkData(String data);
}
