package com.zensalia.rubik.net.download;

import d.ae;
import d.w;

import java.io.IOException;

public class ProgressInterceptor implements w {
    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public ae a(w.a_2 chain) throws IOException {
        ae response = chain.a(chain.a());
        return response.i().a(new ProgressResponseBody(response.h(), listener)).a();
    }
}
