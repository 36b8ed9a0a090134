/*
 * Builds one lazily created client that holds two Retrofit ApiService instances with the same
 * 30-second timeouts and basic logging, where the second also gzips request bodies. request and
 * requestGzip only pick which service to use and pass on to doRequest. doRequest wraps the
 * caller's integrated params in EncodedParams and posts its payload and token as a JSON body. It
 * then turns each ServerResponse into a BaseResponse, decrypting data with that same EncodedParams
 * and parsing it into the caller's class. uploadAvatar builds its own client on each call against
 * a different base URL and parses the returned data without decryption.
 */
package com.zensalia.rubik.net.api;

import android.util.Log;

import io.reactivex.Observable;

import com.alibaba.fastjson.JSONObject;
import com.dalvavex.config.ServerSettings;
import com.zensalia.rubik.net.EncodedParams;
import com.zensalia.rubik.net.crypto.ResponseDecryptor;
import com.zensalia.rubik.net.interceptor.GzipRequestInterceptor;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.net.model.response.ServerResponse;
import com.zensalia.rubik.utils.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * The holder class is only initialised on the first getInstance call, and JVM class
     * initialisation guarantees INSTANCE is built exactly once even when several threads call at
     * the same time.
     */
    private static class InstanceHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Both services come from the same Retrofit setup and differ only in the gzip interceptor, so
     * a path can be called through either one.
     */
    private ApiService appService, gzipService;

    private ApiClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = httpClientBuilder.build();

        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // newBuilder copies the timeout settings from the first client, so the logging client
        // keeps the 30-second connect and read limits.
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(mLoggingInterceptor)
                .build();

        appService = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerSettings.url("https://server.example/rubik_appserver/"))
                .build()
                .create(ApiService.class);

        // The gzip client is derived from the logging client, so it runs the logging interceptor
        // first and the gzip interceptor second.
        GzipRequestInterceptor gzipRequestInterceptor = new GzipRequestInterceptor();

        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(gzipRequestInterceptor)
                .build();

        gzipService = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerSettings.url("https://server.example/rubik_appserver/"))
                .build()
                .create(ApiService.class);

    }

    public <T> Observable<BaseResponse<T>> request(String uid, String path, BaseRequest request, final Class<T> type) {
        return doRequest(appService, uid, path, request, type);
    }

    public <T> Observable<BaseResponse<T>> requestGzip(String uid, String path, BaseRequest request, final Class<T> type) {
        return doRequest(gzipService, uid, path, request, type);
    }

    public <T> Observable<BaseResponse<T>> doRequest(ApiService service, String uid, String path, BaseRequest request, final Class<T> type) {
        // The same EncodedParams instance is captured by the map function below, because
        // decryption of the reply needs the state produced when the request was encoded.
        final EncodedParams encodedParams = new EncodedParams(request.toIntegratedParam(uid));
        LogUtil.log("request: " + encodedParams.json);
        JSONObject body = new JSONObject();
        // The sealed params are sent under payload and the sealed key (token) under ver_sdk.
        body.put("payload", encodedParams.payload);
        body.put("ver_sdk", encodedParams.token);
        return service.postRequest(path, body).map(new io.reactivex.functions.Function<ServerResponse, BaseResponse<T>>() {
            @Override
            public BaseResponse<T> apply(ServerResponse resp) throws Exception {
                // A null resp leaves dr null and returns it as is; otherwise code and msg are
                // always copied, even for failures.
                BaseResponse<T> dr = null;
                String result = null;
                if (resp != null) {
                    dr = new BaseResponse<>();
                    dr.code = resp.ret_code;
                    dr.msg = resp.ret_msg;
                    // Data is decrypted and parsed only when the server reports success and sends
                    // data; a failed call or a null decrypt result leaves dr.data unset.
                    if (resp.isSuccess() && resp.data != null) {
                        result = ResponseDecryptor.decrypt(resp.data, encodedParams);
                        if (result != null) {
                            dr.data = com.alibaba.fastjson.JSON.parseObject(result, type);
                        }
                    }
                    // Logged on every non-null response, so result prints as null for failures.
                    Log.e("TTTT", type.getSimpleName() + " : \ndata:" + result);
                }
                return dr;
            }
        });
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit with no gzip interceptor, pointed at the
     * avatar base URL.
     */
    public <T> Observable<BaseResponse<T>> uploadAvatar(final Class<T> type, okhttp3.MultipartBody.Part pictureFile) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = httpClientBuilder.build();

        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(mLoggingInterceptor)
                .build();

        Observable<ServerResponse> serverResponse = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerSettings.url("https://server.example/avatar_appserver/"))
                .build()
                .create(ApiService.class)
                .uploadPicture(pictureFile);

        return serverResponse.map(new io.reactivex.functions.Function<ServerResponse, BaseResponse<T>>() {
            @Override
            public BaseResponse<T> apply(ServerResponse resp) throws Exception {
                BaseResponse<T> dr = null;
                String result = null;
                if (resp != null) {
                    dr = new BaseResponse<>();
                    dr.code = resp.ret_code;
                    dr.msg = resp.ret_msg;
                    if (resp.isSuccess() && resp.data != null) {
                        // Unlike doRequest, the data is not decrypted; its toString form is parsed
                        // straight into the caller's class.
                        result = resp.data.toString();
                        dr.data = com.alibaba.fastjson.JSON.parseObject(result, type);
                    }
                    LogUtil.log(type.getSimpleName() + " : \ncode: " + dr.code + "\nmsg: " + dr.msg + "\ndata:" + result);
                }
                return dr;
            }
        });

    }
}
