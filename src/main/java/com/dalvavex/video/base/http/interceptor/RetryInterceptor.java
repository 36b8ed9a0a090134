package com.dalvavex.video.base.http.interceptor;

import android.os.Looper;

import com.dalvavex.net.NetworkUtils;

import d.ac;
import d.ae;
import d.w;

import java.io.IOException;

public class RetryInterceptor implements w {

    private static final RetryInterceptor instance = new RetryInterceptor();

    protected RetryCountTracker retryCounter = new RetryCountTracker();

    public static RetryInterceptor getInstance() {
        return instance;
    }

    @Override
    public ae a(w.a_2 chain) throws IOException {
        ac request = chain.a();
        int retryCount = retryCounter.getRetryCount(request);   //默认网络请求失败不能重试，需检查是否有设置重试
        ae response = null;

        // Makes up to retryCount attempts. Exceptions here are swallowed, and an IOException is
        // followed by a pause. With a count of 0 the loop is skipped.
        int index = 0;
        while (index < retryCount) {
            try {
                response = chain.a(request);
            } catch (IOException e) {
                waitBeforeRetry();
            } catch (Exception e) {
                //其他异常不抛出
            }

            if (isSuccessful(response)) {
                break;
            }
            index++;
        }

        // One more attempt is made on failure, and its exceptions propagate. A count of 2
        // therefore means up to 3 calls.
        if (!isSuccessful(response)) {
            //最后一次仍然失败，再进行一次请求
            response = chain.a(chain.a());
        }

        return response;
    }

    public void setRetryCount(ac request, int count) {
        retryCounter.setRetryCount(request, count);
    }

    private boolean isSuccessful(ae response) {
        return response != null && response.d();
    }

    private void waitBeforeRetry() {
        // The 2-second pause happens only when connected and off the main thread. Otherwise the
        // next attempt follows at once.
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
