package com.dalvavex.video.blur;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.StringRequest;
import com.dalvavex.video.base.net.UrlUtils;

/**
 * Sends a watch-time record (the JSON VideoStatHelper builds per watched video) to the server:
 * POST form "data" to MAIN hotrizon2/watchtime with the common parameters. The request is signed
 * like every other; the answer goes to the callback when one is given.
 */
public class AccountVerifier {

    private static final String TAG = "AccountVerifier";
    static final String PATH = "hotrizon2/watchtime";

    public static void requestSecretCheck(String json, ResponseCallback<String> callback) {
        final ResponseCallback<String> target = callback;
        String url = UrlUtils.appendCommonParams(UrlUtils.getBaseUrl() + PATH);
        StringRequest request = new StringRequest(1, url, url, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String body) {
                Logger2.debug(TAG, "watch time sent: " + body);
                if (target != null) {
                    target.onSuccess(body);
                }
            }

            @Override
            public void onFailure(HttpException error) {
                Logger2.debug(TAG, "watch time not sent: " + (error == null ? "" : error.getErrorCode()));
                if (target != null) {
                    target.onFailure(error);
                }
            }
        });
        request.addFormParam("data", json);
        HttpClient.enqueue(request);
    }
}
