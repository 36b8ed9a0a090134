/*
 * Observer of each raw OkHttp outcome, told before the request handles it.
 */
package com.dalvavex.video.base.http;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

public interface RequestListener {

    void onRequestSuccess(BaseRequest2 request, Call call, Response response);

    void onRequestFailure(BaseRequest2 request, Call call, IOException error);

}
