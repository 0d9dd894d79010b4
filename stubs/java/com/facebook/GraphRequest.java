package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph request (see FacebookSdk). It reaches no server: a request
 * is answered, on the main thread, by the body set for its path with setResponse, otherwise by an
 * error that Facebook can't be reached.
 */
public class GraphRequest {

    private static final Map<String, JSONObject> responses = new HashMap<>();

    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * The stand-in's answer for a graph path; null removes it.
     */
    public static void setResponse(String graphPath, JSONObject body) {
        responses.put(graphPath, body);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    public static void executeBatchAsync(final GraphRequestBatch batch) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : batch.requests) {
                    JSONObject body = responses.get(request.graphPath);
                    GraphResponse response = body != null ? new GraphResponse(body, null)
                            : new GraphResponse(null, new FacebookRequestError("Facebook can't be reached: " + request.graphPath));
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
