/*
 * Sends one encoded payload by HTTP POST and turns the HTTP status into a NetworkResponse.
 * getInstance creates a single shared instance, and each call also overwrites the static id that
 * getNetworkId returns. post picks between two URLs from the static ReportManager.enabled flag,
 * and the first success clears that flag for every later post. The needsNetworkCheck flag lets
 * NetworkCheck run once per run of failures, and the next success re-arms it.
 */
package com.qihoo.network;

import android.content.Context;
import android.os.Build;

import com.qihoo.stats.agent.util.ConfigStore;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * HTTP实现
 *
 */
public class HttpNetwork implements Transport {

    /**
     * Static and overwritten by every getInstance call, so the id from the most recent caller
     * wins.
     */
    private static int networkId;

    private static HttpNetwork instance;

    /**
     * True until a failure starts a network check; a successful post sets it back to true.
     */
    private boolean needsNetworkCheck = true;

    private HttpNetwork() {
        // On API levels below 8 this turns off keep-alive for every HttpURLConnection in the
        // process, not just this one.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public NetworkResponse post(Context context, String payload) throws IOException {

        NetworkResponse response = new NetworkResponse();
        HttpURLConnection connection = null;
        String reqUrl = null;

        try {

            // 配置请求地址
            if (ReportManager.enabled) {
                // ReportManager.enabled starts as true, so the first post goes to initialUrl;
                // after one success every later post uses reportUrl.
                reqUrl = ContextUtil.initialUrl;
            } else {
                reqUrl = ContextUtil.reportUrl;
            }

            // 发送数据
            connection = LogUtil.post(reqUrl, "POST", payload, "UTF-8");

            int responseCode = connection.getResponseCode();

            LogUtil.debug("Network", "post:" + responseCode);

            // Only 2xx counts as success: 204 gives true, while 301 or 500 give false.
            response.setSuccess(
                    responseCode >= HttpURLConnection.HTTP_OK &&
                            responseCode < HttpURLConnection.HTTP_MULT_CHOICE);
            // The status text becomes the message, which ReportManager stores as Network_ER when
            // the post fails.
            response.setMessage("" + responseCode);

            // 上传成功
            if (response.isSuccess()) {

                // 后续请求改用另一上报地址
                ReportManager.enabled = false;

                // 记录服务器的IP地址
                URL uR = new URL(reqUrl);
                // Creating the InetSocketAddress tries to resolve the host; getAddress is null
                // when that fails, so LastIP is written only for a host that resolved.
                InetSocketAddress addr =
                        new InetSocketAddress(uR.getHost(), 80);
                if (addr.getAddress() != null) {
                    ConfigStore.putString(context, "LastIP",
                            addr.getAddress().getHostAddress());
                }

                // 启用网络状态检测
                needsNetworkCheck = true;

            } else if (needsNetworkCheck) { // 触发网络状态检测
                // Only the first failure after a success (or after creation) starts a check; later
                // failures skip it until a success re-arms the flag.
                NetworkCheck.reportNetworkStatus(context, reqUrl);
                needsNetworkCheck = false;
            }

        } catch (AssertionError error) {

            // getsockname failed 的错误转换为IOException
            if (isSocketNameError(error))
                throw new IOException(error.getMessage());

            // Any other AssertionError leaves post unchanged; only the getsockname case becomes
            // the declared IOException.
            throw error;

        } catch (Throwable t) {

            // All other failures are swallowed: the response stays unsuccessful and carries the
            // exception message. reqUrl can still be null if the failure came before it was set.
            response.setMessage(t.getMessage());
            LogUtil.error("QHStatAgent", "上传数据出错: " + payload, t);

            if (needsNetworkCheck) {
                NetworkCheck.reportNetworkStatus(context, reqUrl);
                needsNetworkCheck = false;
            }

        } finally {

            if (connection != null) {
                connection.disconnect();
            }

        }

        return response;

    }

    /**
     * 检测getsockname failed错误
     */
    private static boolean isSocketNameError(AssertionError assertionError) {

        boolean result = false;

        // All three conditions must hold, so a matching message with no cause returns false and
        // the error is rethrown as is.
        result = (assertionError.getCause() != null) // 异常存在原因
                && (assertionError.getMessage() != null) // 且有消息
                && (assertionError.getMessage().contains("getsockname failed")); // 且包含getsockname failed


        return result;

    }

    @Override
    public int getNetworkId() {
        return networkId;
    }

    public static Transport getInstance(int id) {

        // The id is assigned before the instance check, so an existing instance also reports the
        // new id.
        networkId = id;

        if (instance == null) {
            instance = new HttpNetwork();
        }

        return instance;

    }


}
