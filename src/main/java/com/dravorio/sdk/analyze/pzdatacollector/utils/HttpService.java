/*
 * Opens the url and POSTs String.valueOf(data) as UTF-8 text. On status 200 it returns the whole
 * body, decoded as UTF-8; any other status throws ServiceUnavailableException. Network failures
 * surface as IOException, and the finally block disconnects on every path.
 */
package com.dravorio.sdk.analyze.pzdatacollector.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * POSTs the data; the body comes back on 200, any other status is ServiceUnavailableException.
 */
public class HttpService implements RemoteService {

    /**
     * Used for both the connect timeout and the read timeout: 15 s each.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    @Override
    public String performRequest(String endpointUrl, Object data, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpointUrl).openConnection();
        try {
            // The factory is applied only to https connections; with null the default factory
            // stays.
            if (socketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // String.valueOf turns null data into the text "null"; try-with-resources closes
                // the stream before the response is read.
                out.write(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            }
            // Blocks until the server answers; the call also sends the request if it has not gone
            // yet.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new ServiceUnavailableException("Service unavailable with response code: " + responseCode);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
