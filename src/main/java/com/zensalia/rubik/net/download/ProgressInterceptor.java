/*
 * OkHttp interceptor that replaces each response body with a ProgressResponseBody reporting to one
 * listener.
 */
package com.zensalia.rubik.net.download;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class ProgressInterceptor implements Interceptor {
    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Only the body is swapped; status and headers of the proceeded response are kept.
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }
}
