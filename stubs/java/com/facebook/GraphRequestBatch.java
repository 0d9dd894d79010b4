package com.facebook;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's request batch (see FacebookSdk).
 */
public class GraphRequestBatch {

    final List<GraphRequest> requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = Arrays.asList(requests);
    }
}
