/*
 * Process-wide list of Interceptors that are run on a request in the order they were added. Each
 * one sees the changes made by the ones before it.
 */
package com.dalvavex.video.base.http.interceptor;

import com.dalvavex.video.base.http.BaseRequest2;

import java.util.LinkedList;
import java.util.List;

/**
 * 请求拦截器管理
 */
public class InterceptorManager {

    private static final InterceptorManager INSTANCE = new InterceptorManager();

    private final List<Interceptor> interceptors = new LinkedList<Interceptor>();

    public static InterceptorManager getInstance() {
        return INSTANCE;
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void runInterceptors(BaseRequest2 request) {
        for (Interceptor interceptor : interceptors) {
            interceptor.intercept(request);
        }
    }

    /**
     * Removes every interceptor; runInterceptors leaves requests unchanged until new ones are
     * added.
     */
    public void clear() {
        if (interceptors != null) {
            interceptors.clear();
        }
    }

}
