/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.plugin.base.network.HttpRequest: one SDK
 * request as HttpClientNative sends it (url, tag, headers, method 0 GET / 1 POST with a byte, stream or
 * file body), answered through onResponse / onFailure on OkHttp's thread.
 */
package com.qihoo.livecloud.plugin.base.network;

import java.io.File;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpRequest {
    public static final int METHOD_GET = 0;

    public int mMethod = METHOD_GET;

    private final String url;
    private Object tag;
    private Headers headers = new Headers.Builder().build();
    private String contentType = "application/octet-stream";
    private byte[] body;
    private File bodyFile;
    private boolean streamPost;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Headers getRequestHeaders() {
        return headers;
    }

    public boolean isFilePost() {
        return bodyFile != null && !streamPost;
    }

    public boolean isStreamPost() {
        return bodyFile != null && streamPost;
    }

    public RequestBody getRequestBody() {
        return RequestBody.create(MediaType.parse(contentType), body == null ? new byte[0] : body);
    }

    public RequestBody getRequestBodyFile() {
        return RequestBody.create(MediaType.parse(contentType), bodyFile);
    }

    public abstract void onResponse(Response response);

    public abstract void onFailure(HttpError error);
}
