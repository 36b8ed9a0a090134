/*
 * Stand-in for the 360 live cloud SDK request com.qihoo.livecloud.network.LCHttpGet: an HTTP GET of
 * url?params on a background thread, answered through HttpCallBack (on that thread); 15 s timeouts as
 * the SDK's HTTP client.
 */
package com.qihoo.livecloud.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class LCHttpGet {
    private static final int TIME_OUT = 15 * 1000;

    private final String url;
    private final LiveCloudHttpParam param;
    private final HttpCallBack callBack;

    public LCHttpGet(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        this.url = url;
        this.param = param;
        this.callBack = callBack;
    }

    /** The full address asked for: the url, then the encoded parameters. */
    public String getRequestUrl() {
        StringBuilder sb = new StringBuilder(url);
        if (param != null && !param.getParameter().isEmpty()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            boolean first = true;
            for (Map.Entry<String, String> e : param.getParameter().entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    public void get() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }, "LCHttpGet");
        thread.setDaemon(true);
        thread.start();
    }

    private void request() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getRequestUrl()).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                if (callBack != null) {
                    callBack.onFailed(code, conn.getResponseMessage());
                }
                return;
            }
            long length = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                read += n;
                if (length > 0 && callBack != null) {
                    callBack.onProgressAdd((int) (read * 100 / length));
                }
            }
            in.close();
            if (callBack != null) {
                callBack.onSuccess(new String(out.toByteArray(), "UTF-8"));
            }
        } catch (IOException | RuntimeException e) {
            if (callBack != null) {
                callBack.onFailed(-1, String.valueOf(e.getMessage()));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
