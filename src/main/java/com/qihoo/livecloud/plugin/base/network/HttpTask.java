/*
 * Bridges one OkHttp Call to an HttpRequest: enqueue starts the call with this task as its
 * callback, and OkHttp's response or IOException is passed to the stored request, with errors
 * wrapped in HttpError. The request should be set before enqueuing, since results that arrive with
 * no request are dropped.
 */
package com.qihoo.livecloud.plugin.base.network;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

public class HttpTask implements IHttpTask, Callback {
    protected HttpRequest mRequest;
    protected Call mCall;

    public HttpTask() {
    }

    /**
     * Accepts only the first non-null call; later calls return false and are not started.
     */
    public boolean enqueue(Call call) {
        if (call != null && mCall == null) {
            mCall = call;
            mCall.enqueue(this);
            return true;
        }
        return false;
    }

    public void setRequest(HttpRequest request) {
        mRequest = request;
    }

    public HttpRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (mRequest != null) {
            mRequest.onFailure(new HttpError(e));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (mRequest != null) {
            mRequest.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        // Does nothing before enqueue or after the call is already cancelled.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return mCall != null && mCall.isCanceled();
    }
}
