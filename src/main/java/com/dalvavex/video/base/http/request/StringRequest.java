/*
 * Hands a response body to the callback as text. Without a callback nothing is read. A null
 * response fails with -500001, and a null body string fails with the code from resolveErrorCode
 * given -500002.
 */
package com.dalvavex.video.base.http.request;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.http.BaseRequest2;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.exception.PlayerException;

import okhttp3.Response;
import okhttp3.Call;

/**
 * String请求,返回字符串
 */
public class StringRequest extends BaseRequest2<String> {

    public StringRequest(String url, Object extra, ResponseCallback callback) {
        this(0, url, extra, callback);
    }

    public StringRequest(int method, String url, Object extra, ResponseCallback callback) {
        super(method, url, extra, callback);
    }

    @Override
    public void onResponseReceived(Call call, Response response) {
        if (callback == null) {
            return;
        }

        if (response == null) {
            handleFailure(call, new HttpException("", -500001));
            return;
        }

        try {
            String bodyStr = readBodyString(response);
            if (bodyStr == null) {
                handleFailure(call, new HttpException("", resolveErrorCode(response, -500002)));
            } else {
                deliverSuccess(call, bodyStr);
            }
        } catch (PlayerException retry) {
            Logger2.debug(TAG, "onResponse retryException, is trying retry request so ignore listener", retry);
            if (!retryWithSignedUrl()) {
                handleFailure(call, new HttpException("", resolveErrorCode(response, -500002)));
            }
        }
    }

}
