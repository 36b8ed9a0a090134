/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.plugin.base.network.HttpResponse: the answer
 * to a synchronous SDK request, made from the OkHttp response; the app reads nothing of it.
 */
package com.qihoo.livecloud.plugin.base.network;

import okhttp3.Response;

public class HttpResponse {
    public HttpResponse(Response response) {
    }
}
