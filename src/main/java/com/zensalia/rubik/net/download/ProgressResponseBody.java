package com.zensalia.rubik.net.download;

import d.af;
import d.x;

import e.i;
import e.p;
import e.y;

import java.io.IOException;

public class ProgressResponseBody extends af {
    private af responseBody;
    private ProgressListener progressListener;
    private e.e_2 cachedSource;

    public ProgressResponseBody(af responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;

    }

    @Override
    public x contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public e.e_2 source() {
        // The wrapped source is created once and reused, so totalBytesRead counts each byte only
        // once per body.
        if (cachedSource == null) {
            cachedSource = p.a(wrapSource(responseBody.source()));
        }
        return cachedSource;
    }

    private y wrapSource(y inner) {
        return new i(inner) {
            long totalBytesRead = 0L;

            @Override
            public long read(e.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream and adds nothing to the total.
                if (bytesRead == -1) {
                    totalBytesRead += 0;
                } else {
                    totalBytesRead += bytesRead;
                }

                if (progressListener != null) {
                    // With a content length of 0 the listener is skipped, so it never gets a total
                    // of 0.
                    if (responseBody.contentLength() == 0) {
                        return bytesRead;
                    }
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
