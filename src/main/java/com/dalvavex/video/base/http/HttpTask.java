/*
 * Links one OkHttp Call to a BaseRequest2. setCall enqueues the call with this task as its
 * callback, and each outcome goes first to the optional RequestListener, then to the request.
 * Failures are wrapped in an HttpException with -500008 for a cancelled call and -500003
 * otherwise. A response goes to onResponseReceived unless the call was cancelled or the request is
 * missing, in which case it is closed here.
 */
package com.dalvavex.video.base.http;

import com.dalvavex.network.NetworkUtils;
import com.dalvavex.utils.Logger2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class HttpTask implements Callback {

    protected Call call;
    protected BaseRequest2 request;
    protected RequestListener listener = null;

    /**
     * Accepts only the first non-null call and enqueues it at once; callbacks can then arrive on
     * another thread, so setRequest and setListener belong before this. Returns false if a call
     * was already set.
     */
    public boolean setCall(Call call) {
        boolean settable = false;
        if(call != null && this.call == null) {
            this.call = call;
            this.call.enqueue(this);
            settable = true;
        }
        return settable;
    }

    public void setRequest(BaseRequest2 request) {
        this.request = request;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public BaseRequest2 getRequest() {
        return this.request;
    }

    @Override
    public void onFailure(Call call, IOException error) {
        if (listener != null) {
            listener.onRequestFailure(request, call, error);
        }
        boolean isCancelledEx = call != null && call.isCanceled();
        if(request != null) {
            int errcode = isCancelledEx ? -500008 : -500003;
            request.notifyFailure(call, new HttpException(error, errcode));
        }
        if(!isCancelledEx && Logger2.isDebug() && NetworkUtils.isNetworkAvailable(true)) {
            // 调试状态下且网络可用时，记录失败的原因
            Logger2.e("HttpTask", "onFailure url: " + (request == null ? "null" : request.getUrl()) + " error:" + (error == null ? "null" : error.getMessage()));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (listener != null) {
            listener.onRequestSuccess(request, call, response);
        }
        if(call != null && request != null && !this.call.isCanceled()) {
            request.onResponseReceived(call, response);
        } else if (response != null) {
            // Closing releases the connection, since no one else will read this response.
            response.close();
        }
    }

}
