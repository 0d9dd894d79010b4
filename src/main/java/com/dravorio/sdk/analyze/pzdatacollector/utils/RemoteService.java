package com.dravorio.sdk.analyze.pzdatacollector.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Uploads data to the log server and returns the response body.
 */
public interface RemoteService {

    /**
     * data is sent as its text: a batch of event lines, or one JSON object.
     */
    String performRequest(String endpointUrl, Object data, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException;

    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
