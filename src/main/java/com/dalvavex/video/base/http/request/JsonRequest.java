/*
 * Reads a response body and parses it into a JSONObject for the callback; without a callback, the
 * response is not touched. A null response fails with -500001. Read and parse errors fail with the
 * code from resolveErrorCode given -500002. Both kinds of failure carry the url and the body text
 * read so far.
 */
package com.dalvavex.video.base.http.request;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.http.BaseRequest2;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.exception.PlayerException;

import okhttp3.Response;
import okhttp3.Call;

import org.json.JSONObject;

public class JsonRequest extends BaseRequest2<JSONObject> {
    private static final String TAG2 = JsonRequest.class.getSimpleName();

    public JsonRequest(String url, Object extra, ResponseCallback callback) {
        this(0, url, extra, callback);
    }

    public JsonRequest(int method, String url, Object extra, ResponseCallback callback) {
        super(method, url, extra, callback);
    }

    @Override
    public void onResponseReceived(final Call call, final Response response) {
        if (callback != null) {
            String url = "";
            // The url is used only to label errors; if getting it throws, errors carry an empty
            // url.
            try {
                url = call.request().url().url().toString();
            } catch (Exception e) {
                //ignore exception
            }
            // Stays empty when reading the body fails, so that error shows no body.
            String bodyStr = "";
            if (response == null) {
                handleFailure(call, new HttpException("", -500001, url, bodyStr));
                return;
            }
            try {
                bodyStr = readBodyString(response);

                Logger2.debug(TAG2, "bodyStr:" + bodyStr);
                JSONObject jsonRes = new JSONObject(bodyStr);
                if (jsonRes == null) {
                    handleFailure(call, new HttpException("", resolveErrorCode(response, -500002), url, bodyStr));
                } else {
                    deliverSuccess(call, jsonRes);
                }
            } catch (PlayerException retry) {
                Logger2.debug(TAG2, "parseJsonObj retryException, is trying retry request so ignore listener", retry);
                if (!retryWithSignedUrl()) {
                    handleFailure(call, new HttpException("", resolveErrorCode(response, -500002), url, bodyStr));
                }
            } catch (Exception e) {
                Logger2.debug(TAG2, "parseJsonObj error, request url:" + response.request().url().toString(), e);
                handleFailure(call, new HttpException("", resolveErrorCode(response, -500002), url, bodyStr));
            }
        }
    }
}
