/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.network.LiveCloudHttpParam: the query
 * parameters of an SDK request.
 */
package com.qihoo.livecloud.network;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveCloudHttpParam {
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public void setParameter(Map<String, String> params) {
        parameters.clear();
        if (params != null) {
            parameters.putAll(params);
        }
    }

    public Map<String, String> getParameter() {
        return parameters;
    }
}
