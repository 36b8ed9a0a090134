/*
 * Holds retry counts keyed by a request's hashCode. A count can be read only once: getRetryCount
 * removes it, so a later lookup for the same request returns 0.
 */
package com.dalvavex.video.base.http.interceptor;

import okhttp3.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求重试次数记录
 */
public class RetryCountTracker {

    Map<Integer, Integer> retryCounts = new ConcurrentHashMap<Integer, Integer>();

    public void setRetryCount(Request request, int count) {
        if (request != null) {
            // Zero drops the entry instead of storing it, since a missing entry already reads as
            // 0.
            if (count == 0) {
                retryCounts.remove(request.hashCode());
            } else {
                retryCounts.put(request.hashCode(), count);
            }
        }
    }

    public int getRetryCount(Request request) {
        if (request != null) {
            Integer value = retryCounts.get(request.hashCode());
            if (value != null) {
                retryCounts.remove(request.hashCode());
            }

            return value == null ? 0 : value;
        }

        return 0;
    }
}
