/*
 * Hook run over a BaseRequest2 that may change it in place, such as its url.
 */
package com.dalvavex.video.base.http.interceptor;

import com.dalvavex.video.base.http.BaseRequest2;

/**
 * 请求拦截器
 *
 */
public interface Interceptor {

    public void intercept(BaseRequest2 request);
}
