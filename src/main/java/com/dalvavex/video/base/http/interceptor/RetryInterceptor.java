/*
 * OkHttp interceptor that retries a failed call as many times as was set for that request. The
 * count, set through setRetryCount, is used up on the first pass. The call always gets one more
 * attempt after the retries, so a count of 2 allows up to three attempts and a count of 0 allows
 * one.
 */
package com.dalvavex.video.base.http.interceptor;

import android.os.Looper;

import com.dalvavex.network.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {

    private static final RetryInterceptor instance = new RetryInterceptor();

    protected RetryCountTracker retryCounter = new RetryCountTracker();

    public static RetryInterceptor getInstance() {
        return instance;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int retryCount = retryCounter.getRetryCount(request);   //默认网络请求失败不能重试，需检查是否有设置重试
        Response response = null;

        int index = 0;
        while (index < retryCount) {
            try {
                // An IOException waits two seconds before the next try, but only off the main
                // thread and while the network is connected. Other exceptions are swallowed and
                // leave response null.
                response = chain.proceed(request);
            } catch (IOException e) {
                waitBeforeRetry();
            } catch (Exception e) {
                //其他异常不抛出
            }

            if (isSuccessful(response)) {
                break;
            }
            // Closes a failed response before trying again.
            if (response != null && response.body() != null) {
                response.close();
            }
            response = null;
            index++;
        }

        // This last attempt is not caught, so its IOException reaches the caller.
        if (!isSuccessful(response)) {
            //最后一次仍然失败，再进行一次请求
            response = chain.proceed(chain.request());
        }

        return response;
    }

    public void setRetryCount(Request request, int count) {
        retryCounter.setRetryCount(request, count);
    }

    private boolean isSuccessful(Response response) {
        return response != null && response.isSuccessful();
    }

    private void waitBeforeRetry() {
        if (NetworkUtils.isConnected(true)) {
            //非主线程
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
