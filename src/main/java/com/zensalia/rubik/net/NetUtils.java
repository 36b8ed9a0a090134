/*
 * Maps the exception from a failed request to the string resource id of the hint shown to the
 * user. It checks the exception's class in a fixed order, and the first branch that matches wins.
 * Anything unmatched, null included, gets the unknown hint.
 */
package com.zensalia.rubik.net;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonParseException;
import com.zensalia.rubik.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 网络请求相关的工具
 */
public class NetUtils {

    /**
     * 请求失败时给用户的提示（字符串资源id），按失败原因区分：超时、无网络、连接、证书、服务器、数据
     */
    public static int getErrorHintRes(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return R.string.net_error_timeout;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return R.string.net_error_no_network;
        } else if (e instanceof SocketException) {
            return R.string.net_error_connect;
        } else if (e instanceof SSLException) {
            return R.string.net_error_ssl;
        } else if (e instanceof HttpException) {
            return R.string.net_error_server;
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof GeneralSecurityException) {
            // The reply could not be read: bad JSON or a body that does not decrypt.
            return R.string.net_error_data;
        }
        // Also reached for null, since instanceof is false for null.
        return R.string.net_error_unknown;
    }
}
