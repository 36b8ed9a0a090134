/*
 * Wraps a response body so every read through its source adds to a running byte count and reports
 * it, together with the declared length, to the listener. contentType and contentLength pass
 * straight through to the wrapped body.
 */
package com.zensalia.rubik.net.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource cachedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;

    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and reused, so the running total is not reset when
        // source() is called again.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source inner) {
        return new ForwardingSource(inner) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the body and adds nothing to the total.
                if (bytesRead == -1) {
                    totalBytesRead += 0;
                } else {
                    totalBytesRead += bytesRead;
                }

                if (progressListener != null) {
                    // A declared length of 0 skips reporting, while an unknown length (-1) is
                    // still passed to the listener as the total.
                    if (responseBody.contentLength() == 0) {
                        return bytesRead;
                    }
                    // For example, a 1000-byte body read in two 500-byte chunks reports 500, then
                    // 1000, then 1000 with done set on the final -1 read.
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
