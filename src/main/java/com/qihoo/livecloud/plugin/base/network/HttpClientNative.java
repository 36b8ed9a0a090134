/*
 * Builds one shared OkHttp client with 15-second timeouts, no retry on connection failure, a
 * socket factory that checks server chains against the platform's default trust store, and the
 * platform's default hostname check. addRequest and addRequestSync turn an HttpRequest into an
 * OkHttp Request through getRequest, then either enqueue it on a new HttpTask or run it on the
 * calling thread and wrap the result in an HttpResponse. Errors while building or sending are
 * printed and come back as a null return instead of being thrown. A nested verifier accepts a
 * certificate by matching its DNS subject alternative names against a fixed host suffix.
 */
package com.qihoo.livecloud.plugin.base.network;

import android.text.TextUtils;

import com.qihoo.livecloud.plugin.core.PluginConfig;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientNative {

    private static String sUserAgent;

    /**
     * Milliseconds, applied alike to the connect, read and write timeouts in newClient.
     */
    public static final int TIME_OUT = 15 * 1000;

    /**
     * Created once, when the singleton is constructed; it is null if newClient failed.
     */
    private OkHttpClient mClient = newClient();

    private static volatile HttpClientNative sInstance;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully constructed
     * instance, and the second null check inside the lock stops two threads from each creating
     * one.
     */
    public static HttpClientNative getInstance() {
        if (sInstance == null) {
            synchronized (HttpClientNative.class) {
                if (sInstance == null)
                    sInstance = new HttpClientNative();
            }
        }
        return sInstance;
    }

    /**
     * Returns null for a null request or when building or enqueuing throws; otherwise results
     * arrive later through HttpTask's callbacks, which forward them to the request.
     */
    public static HttpTask addRequest(HttpRequest request) {
        if (request == null)
            return null;

        HttpTask task = null;
        try {
            Call call = getInstance().getClient().newCall(getRequest(request));
            HttpTask newTask = new HttpTask();
            newTask.setRequest(request);
            newTask.enqueue(call);
            task = newTask;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return task;
    }

    /**
     * Blocks the calling thread until OkHttp returns; an IOException from execute is caught like
     * any other error and yields null.
     */
    public static HttpResponse addRequestSync(HttpRequest request) {
        if (request == null) {
            return null;
        }
        HttpResponse response = null;
        try {
            Call call = getInstance().getClient().newCall(getRequest(request));
            response = new HttpResponse(call.execute());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return response;

    }

    public OkHttpClient getClient() {
        return mClient;
    }

    private static OkHttpClient newClient() {
        OkHttpClient client = null;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
            builder.readTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
            builder.writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
            // A failed connection is reported to the caller at once instead of being retried with
            // another route.
            builder.retryOnConnectionFailure(false);
            builder.sslSocketFactory(getAllTrustSSLSocketFractory());
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Defers to the platform's default verifier, so the nested verifier class
                    // below is not installed here.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });
            client = builder.build();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return client;
    }

    private static Request getRequest(HttpRequest request) {
        Request r = null;
        try {
            if (request != null) {
                Request.Builder builder = new Request.Builder();
                builder.url(request.getUrl());
                builder.tag(request.getTag());
                builder.headers(request.getRequestHeaders());
                // 0 maps to GET and 1 to POST; any other value throws, is caught below, and
                // getRequest returns null.
                switch (request.mMethod) {
                    case 0:
                        builder.get();
                        break;
                    case 1:
                        // File and stream posts take their body from getRequestBodyFile, all other
                        // posts from getRequestBody.
                        if (request.isFilePost() || request.isStreamPost()) {
                            builder.post(request.getRequestBodyFile());
                        } else {
                            builder.post(request.getRequestBody());
                        }
                        break;
                    default:
                        throw new RuntimeException("Unsupported http method.");
                }
                r = builder.build();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return r;
    }

    // Socket factory whose trust manager checks server chains against the system trust store
    private static SSLSocketFactory getAllTrustSSLSocketFractory() {
        SSLSocketFactory ssfFactory = null;
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                // The default trust manager is looked up again on every server check; if none is
                // found, the CertificateException rejects the handshake.
                defaultTrustManager().checkServerTrusted(arg0, arg1);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Advertises no accepted issuers, which matters only for client-certificate
                // requests.
                return new X509Certificate[0];
            }
        };
        trustAllCerts[0] = tm;
        try {
            // On either caught exception the method returns a null factory.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Initialising with a null KeyStore selects the platform's default trust anchors; the first
     * X509TrustManager found is returned, and setup errors are rethrown as CertificateException so
     * callers see a certificate failure.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager t : tmf.getTrustManagers()) {
                if (t instanceof X509TrustManager) {
                    return (X509TrustManager) t;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /**
     * Opens the raw resource with this id through the app context and parses one X.509
     * certificate; any error yields null, and the stream is always closed, with close errors
     * ignored.
     */
    private static X509Certificate loadCertificate(int rawid) {
        X509Certificate ca = null;
        InputStream caInput = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            caInput = PluginConfig.getAppContext().getResources().openRawResource(rawid);
            ca = (X509Certificate) cf.generateCertificate(caInput);
        } catch (Exception e) {
            ca = null;
            e.printStackTrace();
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e1) {
                }
            }
        }
        return ca;
    }

    public static class HuajiaoHostVerifier implements HostnameVerifier {
        private static final String HOST_NAME = "streaming.example";
        private static final int ALT_DNS_NAME = 2;
        private static final int ALT_IPA_NAME = 7;

        @Override
        public boolean verify(String hostname, SSLSession session) {
            try {
                // The first peer certificate is the server's own; an SSLException, such as an
                // unverified peer, rejects the host.
                return verifyHostname(hostname, (X509Certificate) session.getPeerCertificates()[0]);
            } catch (SSLException e) {
                return false;
            }
        }

        /**
         * Returns true only if the lowercased hostname ends with HOST_NAME and some DNS
         * alternative name also ends with it; for example "a.streaming.example" against
         * "*.streaming.example" passes. Alternative names are not lowercased, and no other part of
         * the name is compared.
         */
        private boolean verifyHostname(String hostname, X509Certificate certificate) {
            hostname = hostname.toLowerCase(Locale.US);
            boolean hasDns = false;
            List<String> altNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
            for (int i = 0, size = altNames.size(); i < size; i++) {
                String altName = altNames.get(i);
                if (!TextUtils.isEmpty(altName)) {
                    if (hostname.endsWith(HOST_NAME) && altName.endsWith(HOST_NAME)) {
                        hasDns = true;
                        break;
                    }
                }
            }
            return hasDns;
        }

        /**
         * Each entry is a list holding an Integer type at index 0 and the value at index 1;
         * entries that are too short or of another type are skipped, and a certificate with no
         * names or a parse error gives an empty list.
         */
        private List<String> getSubjectAltNames(X509Certificate certificate, int type) {
            List<String> result = new ArrayList<String>();
            try {
                Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
                if (subjectAltNames == null) {
                    return Collections.emptyList();
                }
                for (List<?> altName : subjectAltNames) {
                    if (altName == null || altName.size() < 2) {
                        continue;
                    }
                    Integer altNameType = (Integer) altName.get(0);
                    if (altNameType == null || altNameType != type) {
                        continue;
                    }
                    String altNameValue = (String) altName.get(1);
                    if (altNameValue != null) {
                        result.add(altNameValue);
                    }
                }
                return result;
            } catch (CertificateParsingException e) {
                return Collections.emptyList();
            }
        }
    }
}
