package com.zensalia.rubik.net.interceptor;

import d.ac;
import d.ad;
import d.ae;
import d.w;
import d.x;

import e.d_2;
import e.k;
import e.p;

import java.io.IOException;

public class GzipRequestInterceptor implements w {
    @Override
    public ae a(w.a_2 chain) throws IOException {
        ac originalRequest = chain.a();
        // Requests without a body, or already carrying a Content-Encoding header, go through
        // untouched, so nothing is compressed twice.
        if (originalRequest.d() == null || originalRequest.a("Content-Encoding") != null) {
            return chain.a(originalRequest);
        }

        // The method is kept. Only the header and the body change.
        ac compressedRequest = originalRequest.f()
                .a("Content-Encoding", "gzip")
                .a(originalRequest.b(), gzipBody(originalRequest.d()))
                .d();
        return chain.a(compressedRequest);
    }

    private ad gzipBody(final ad body) {
        return new ad() {
            @Override public x contentType() {
                return body.contentType();
            }

            @Override public long contentLength() throws IOException {
                return -1; // 无法计算压缩之后的大小, 那就只好返回-1啦
            }

            @Override public void writeTo(d_2 sink) throws IOException {
                d_2 gzipSink = p.a(new k(sink));
                body.writeTo(gzipSink);
                // Closed only after the whole body is written, so the wrapping sink finishes its
                // output.
                gzipSink.close();
            }
        };
    }
}
