/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.plugin.base.network.HttpResponse: the answer
 * to a synchronous SDK request (OkHttp response: status, headers, body).
 */
package com.qihoo.livecloud.plugin.base.network;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResponse {
    private final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public int getCode() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public String getHeader(String name) {
        return response.header(name);
    }

    /** The body as text (read once), null when there is none. */
    public String getBodyString() throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
