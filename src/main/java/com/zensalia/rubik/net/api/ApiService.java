/*
 * Retrofit interface behind ApiClient: a generic JSON POST to a caller-chosen path, and a
 * multipart picture upload.
 */
package com.zensalia.rubik.net.api;

import io.reactivex.Observable;

import com.alibaba.fastjson.JSONObject;
import com.zensalia.rubik.net.model.response.ServerResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {
    /**
     * The path is inserted without URL encoding, so slashes stay as separators; for example
     * "user/info" is resolved as "user/info.htm" against the base URL.
     */
    @POST("{path}.htm")
    Observable<ServerResponse> postRequest(@Path(value = "path", encoded = true) String path, @Body JSONObject body);

    @Multipart
    @POST("common/uploadPic.htm")
    Observable<ServerResponse> uploadPicture(@Part MultipartBody.Part file);

}
