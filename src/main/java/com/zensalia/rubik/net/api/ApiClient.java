package com.zensalia.rubik.net.api;

import android.util.Log;

import b.a.y;

import com.a.a.e_2;
import com.zensalia.rubik.net.EncodedParams;
import com.zensalia.rubik.net.crypto.ResponseDecryptor;
import com.zensalia.rubik.net.interceptor.GzipRequestInterceptor;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.net.model.response.ServerResponse;
import com.zensalia.rubik.utils.LogUtil;

import d.z;

import f.a.a.h;
import f.n;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * The holder class is loaded on the first getInstance call. The single ApiClient is therefore
     * created lazily and only once, with class initialization guarding against concurrent
     * creation.
     */
    private static class InstanceHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ApiService appService, gzipService;

    /**
     * Both services share the same base URL and timeouts. Only gzipService compresses request
     * bodies.
     */
    private ApiClient() {
        z.a_2 httpClientBuilder = new z.a_2();
        httpClientBuilder.a(30, TimeUnit.SECONDS);
        httpClientBuilder.b(30, TimeUnit.SECONDS);
        z okHttpClient = httpClientBuilder.c();

        d.b.a_2 mLoggingInterceptor = new d.b.a_2();
        mLoggingInterceptor.a(d.b.a_2.a_3.BASIC);
        okHttpClient = okHttpClient.A()
                .a(mLoggingInterceptor)
                .c();

        // appService is built before the gzip interceptor is added, so its requests are sent
        // uncompressed.
        appService = new n.a_2()
                .a(okHttpClient)
                .a(f.b.a.a_2.a())
                .a(h.a())
                .a("https://server.example/rubik_appserver/")
                .a()
                .a(ApiService.class);

        GzipRequestInterceptor gzipRequestInterceptor = new GzipRequestInterceptor();

        // Derived from the client above, so gzipService keeps the logging interceptor and adds
        // compression.
        okHttpClient = okHttpClient.A()
                .a(gzipRequestInterceptor)
                .c();

        gzipService = new n.a_2()
                .a(okHttpClient)
                .a(f.b.a.a_2.a())
                .a(h.a())
                .a("https://server.example/rubik_appserver/")
                .a()
                .a(ApiService.class);

    }

    public <T> y<BaseResponse<T>> request(String uid, String path, BaseRequest request, final Class<T> type) {
        return doRequest(appService, uid, path, request, type);
    }

    public <T> y<BaseResponse<T>> requestGzip(String uid, String path, BaseRequest request, final Class<T> type) {
        return doRequest(gzipService, uid, path, request, type);
    }

    /**
     * The params are encoded once, and the same encodedParams later decrypt the reply, so each
     * response is tied to its own request.
     */
    public <T> y<BaseResponse<T>> doRequest(ApiService service, String uid, String path, BaseRequest request, final Class<T> type) {
        final EncodedParams encodedParams = new EncodedParams(request.toIntegratedParam(uid));
        LogUtil.log("request: " + encodedParams.encodedParams);
        e_2 body = new e_2();
        // uid is sent under payload and token under ver_sdk.
        body.a("payload", encodedParams.uid);
        body.a("ver_sdk", encodedParams.token);
        return service.postRequest(path, body).o(new b.a.f.h<ServerResponse, BaseResponse<T>>() {
            @Override
            public BaseResponse<T> apply(ServerResponse resp) throws Exception {
                BaseResponse<T> dr = null;
                String result = null;
                // A null ServerResponse yields a null BaseResponse. code and msg are always
                // copied. data is set only on success with non-null data that decrypts to a
                // non-null result.
                if (resp != null) {
                    dr = new BaseResponse<>();
                    dr.code = resp.ret_code;
                    dr.msg = resp.ret_msg;
                    if (resp.isSuccess() && resp.data != null) {
                        result = ResponseDecryptor.decrypt(resp.data, encodedParams);
                        if (result != null) {
                            dr.data = com.a.a.a_2.a(result, type);
                        }
                    }
                    Log.e("TTTT", type.getSimpleName() + " : \ndata:" + result);
                }
                return dr;
            }
        });
    }

    /**
     * Builds a new client and service on every call, with its own base URL instead of the shared
     * appService. The reply is not decrypted; data is parsed from resp.data.toString().
     */
    public <T> y<BaseResponse<T>> uploadAvatar(final Class<T> type, d.y.b_2 pictureFile) {

        z.a_2 httpClientBuilder = new z.a_2();
        httpClientBuilder.a(30, TimeUnit.SECONDS);
        httpClientBuilder.b(30, TimeUnit.SECONDS);
        z okHttpClient = httpClientBuilder.c();

        d.b.a_2 mLoggingInterceptor = new d.b.a_2();
        mLoggingInterceptor.a(d.b.a_2.a_3.BASIC);
        okHttpClient = okHttpClient.A()
                .a(mLoggingInterceptor)
                .c();

        y<ServerResponse> serverResponse = new n.a_2()
                .a(okHttpClient)
                .a(f.b.a.a_2.a())
                .a(h.a())
                .a("https://server.example/avatar_appserver/")
                .a()
                .a(ApiService.class)
                .uploadPicture(pictureFile);

        return serverResponse.o(new b.a.f.h<ServerResponse, BaseResponse<T>>() {
            @Override
            public BaseResponse<T> apply(ServerResponse resp) throws Exception {
                BaseResponse<T> dr = null;
                String result = null;
                if (resp != null) {
                    dr = new BaseResponse<>();
                    dr.code = resp.ret_code;
                    dr.msg = resp.ret_msg;
                    if (resp.isSuccess() && resp.data != null) {
                        result = resp.data.toString();
                        dr.data = com.a.a.a_2.a(result, type);
                    }
                    // Runs for every non-null reply, so result is null here whenever data was not
                    // parsed.
                    LogUtil.log(type.getSimpleName() + " : \ncode: " + dr.code + "\nmsg: " + dr.msg + "\ndata:" + result);
                }
                return dr;
            }
        });

    }
}
