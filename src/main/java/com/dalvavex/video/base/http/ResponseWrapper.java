/*
 * Read access to an OkHttp response that tolerates a missing one: each getter returns null or 0
 * when none was wrapped.
 */
package com.dalvavex.video.base.http;

import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;

public class ResponseWrapper {

    private final Response response;

    ResponseWrapper(Response response) {
        this.response = response;
    }

    /**
     * Consumes the body, so it can't be combined with getByteStream on the same response; an
     * IOException yields null.
     */
    public String getBodyString() {
        try {
            return response != null ? response.body().string() : null;
        } catch (IOException e) {
        }
        return null;
    }

    public int getCode() {
        return response != null ? response.code() : 0;
    }

    public InputStream getByteStream() {
        return response != null ? response.body().byteStream() : null;
    }

    public long getContentLength() {
        // OkHttp reports -1 when the length is unknown, which is distinct from the 0 returned when
        // no response was wrapped.
        return response != null ? response.body().contentLength() : 0;
    }

}
