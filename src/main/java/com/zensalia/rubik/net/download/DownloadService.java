/*
 * Retrofit interface that streams a GET of any absolute or relative URL as a raw body.
 */
package com.zensalia.rubik.net.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @GET
    @Streaming
    Observable<ResponseBody> fetch(@Url String fileUrl);
}
