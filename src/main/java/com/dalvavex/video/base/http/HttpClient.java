/*
 * Sends HTTP requests through one process-wide instance that holds two OkHttp clients, one with
 * 15-second and one with 5-second timeouts. Both share one in-memory cookie store and the
 * RetryInterceptor. Each BaseRequest2 becomes an OkHttp request by running interceptors, mapping
 * the URL through ServerSettings, copying headers, forcing a single User-Agent and adding cookies
 * by hand. enqueue hands the call to an HttpTask that reports back to this instance, which saves
 * response cookies, while executeSync runs the call on the calling thread. Cancellation matches
 * tags across both clients' queued and running calls and a set of weakly held calls.
 */
package com.dalvavex.video.base.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.config.ServerSettings;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.http.cookie.CacheListener;
import com.dalvavex.video.base.http.cookie.CachedDataStore;
import com.dalvavex.video.base.http.cookie.MemoryCacheStorage;
import com.dalvavex.video.base.http.interceptor.InterceptorManager;
import com.dalvavex.video.base.http.interceptor.RetryInterceptor;
import com.dalvavex.video.base.net.UrlUtils;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HttpClient implements RequestListener {

    /**
     * Created when the class loads. Every static method works on this one instance, and a
     * separately constructed HttpClient would have its own clients and cookie store.
     */
    private static  HttpClient  instance = new HttpClient();

    public static final int LONG_TIMEOUT_MS = 15000;
    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 5000;
    public static final int WRITE_TIMEOUT_MS = 5000;

    public static String COOKIE_HEADER = "Cookie";
    public static String USER_AGENT_HEADER = "User-Agent";

    /**
     * Weak references let finished calls be collected, and every access is synchronized on the set
     * itself.
     */
    private final Set<WeakReference<Call>> trackedCalls =
            new HashSet<WeakReference<Call>>();

    private OkHttpClient longTimeoutClient;
    private OkHttpClient shortTimeoutClient;


    public static HttpClient getInstance(){
        return instance;
    }

    private CachedDataStore cookieManager;

    /**
     * The cookie store must exist before the clients are built, since both take it as their cookie
     * jar and so share one set of cookies.
     */
    public HttpClient(){
        cookieManager = new CachedDataStore(new MemoryCacheStorage());
        longTimeoutClient = buildLongTimeoutClient();
        shortTimeoutClient = buildShortTimeoutClient();
    }

    public static void enqueue(BaseRequest2 request) {
        enqueue(request, false);
    }

    /**
     * When retry is true, the request gets the "X-REQ-TRY: 1/2" header and the 5-second client;
     * otherwise it gets the 15-second client. The call is tracked for cancellation and handed to
     * an HttpTask with this instance as listener. A null request does nothing.
     */
    public static void enqueue(BaseRequest2 request, boolean retry) {
        if(request != null){
            OkHttpClient client = null;
            if(retry){
                request.addHeader("X-REQ-TRY", "1/2");
                client = HttpClient.getInstance().getShortTimeoutClient();
            }else{
                client = HttpClient.getInstance().getLongTimeoutClient();
            }
            Logger2.debug("HttpClient", "HttpClient.addRequest url = " + request.getUrl());
            Request okRequest = buildRequest(request);
            Call call = client.newCall(okRequest);
            final HttpTask task = new HttpTask();
            task.setRequest(request);
            HttpClient.getInstance().trackCall(call);
            task.setListener(HttpClient.getInstance());
            task.setCall(call);
        }
    }

    /**
     * Rewrites the request's host to the one from UrlUtils when that host is non-empty and differs
     * from the current one.
     */
    private static void applyHostProxy(BaseRequest2 request){
        if(request != null){
            final String url = request.getUrl();
            if(!TextUtils.isEmpty(url)){
                final String host = Uri.parse(url).getHost();
                final String proxyHost = UrlUtils.getHost();
                if(!TextUtils.isEmpty(proxyHost) &&
                        !proxyHost.equals(host)){//replace the url host with the proxy host
                    request.setUrl(UrlUtils.replaceHost(url, proxyHost));
                }
            }
        }
    }

    /**
     * Rewrites URLs on the default backend host to a fixed address passed through
     * ServerSettings.url, and keeps the original name in the Host header.
     */
    private static void redirectToIp(BaseRequest2 request) {
        String requestUrl = request.getUrl();
        if (requestUrl.startsWith("http://media-backend.example/")) {
            requestUrl = ServerSettings.url("http://10.143.139.93/" + requestUrl.substring("http://media-backend.example/".length()));
            request.setUrl(requestUrl);
            request.addHeader("Host", "media-backend.example");
        }
    }

    public static ResponseWrapper executeSync(BaseRequest2 request) {
        return executeSync(request, false);
    }

    /**
     * Unlike enqueue, this adds no retry header and does not track the call. It returns null when
     * the request is null or the call throws IOException.
     */
    public static ResponseWrapper executeSync(BaseRequest2 request, boolean retry) {
        ResponseWrapper response = null;
        if(request != null){
            OkHttpClient client = null;
            if(retry){
                client = HttpClient.getInstance().getShortTimeoutClient();
            }else{
                client = HttpClient.getInstance().getLongTimeoutClient();
            }
            final Request okRequest = buildRequest(request);
            Call call = client.newCall(okRequest);
            try {
                Response resp = call.execute();
                response = new ResponseWrapper(resp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Tags are compared with equals against each call's request tag, which buildRequest sets to
     * the request body. The check covers queued and running calls on both clients and then the
     * tracked set. A null tag does nothing.
     */
    public static void cancelByTag(Object tag){
        if(tag != null){
            final List<Call> queuedCallsLong = getInstance().getLongTimeoutClient ().dispatcher().queuedCalls();
            for (Call call : queuedCallsLong) {
                if (tag.equals(call.request().tag()) ) {
                    call.cancel();
                }
            }
            final List<Call> queuedCallsShort = getInstance().getShortTimeoutClient().dispatcher().queuedCalls();
            for (Call call : queuedCallsShort) {
                if (tag.equals(call.request().tag()) ) {
                    call.cancel();
                }
            }
            final List<Call> runningCallsLong = getInstance().getLongTimeoutClient().dispatcher().runningCalls();
            for(Call call : runningCallsLong){
                if (tag.equals(call.request().tag()) ) {
                    call.cancel();
                }
            }
            final List<Call> runningCallsShort = getInstance().getShortTimeoutClient().dispatcher().runningCalls();
            for(Call call : runningCallsShort){
                if (tag.equals(call.request().tag()) ) {
                    call.cancel();
                }
            }

            //cancel from tracked calls
            getInstance().cancelTracked(tag);
        }
    }

    /**
     * Ignored if any argument is null. The cookie goes straight into the shared store through
     * saveToDelegate, so both clients send it.
     */
    public static void setCookie(String url, String name, String value) {
        if (url != null && name != null && value != null) {
            final CachedDataStore cookieManager = getInstance().cookieManager;
            if (cookieManager != null) {
                final List<Cookie> cookies = new ArrayList<Cookie>();
                cookies.add(HttpHelper.createCookie(url, name, value));
                cookieManager.saveToDelegate(HttpHelper.buildHttpUrl(url), cookies);
            }
        }
    }

    public static void addCookieListener(CacheListener listener){
        final CachedDataStore cookieManager = getInstance().cookieManager;
        if(cookieManager != null){
            cookieManager.addListener(listener);
        }
    }

    public static void removeCookieListener(CacheListener listener){
        final CachedDataStore cookieManager = getInstance().cookieManager;
        if(cookieManager != null){
            cookieManager.removeListener(listener);
        }
    }

    /**
     * build okhttp request using generic request
     * @param request generic request
     * @return okhttp request
     */
    private static Request buildRequest(final BaseRequest2 request){
        Request result = null;
        if(request != null){
            // Interceptors run before anything is copied, so headers and URL changes they make end
            // up in the built request.
            applyHeaders(request);
            final Request.Builder builder = new Request.Builder();
            // The URL is mapped through ServerSettings.url, while addCookieHeader below looks up
            // cookies for the unmapped URL.
            builder.url(ServerSettings.url(request.getUrl()));
            // The tag is the request body object, and cancelByTag and cancelTracked match against
            // this same value.
            builder.tag(request.getBody());
            builder.headers(request.createHeaders());
            // Removing any existing User-Agent first leaves exactly one, taken from UserAgent.
            builder.removeHeader(USER_AGENT_HEADER).addHeader(USER_AGENT_HEADER, UserAgent.getUserAgent());
            // 0 is GET and 1 is POST. A POST is sent multipart when caching is enabled on the
            // request and form-encoded otherwise, and any other value throws RuntimeException.
            switch (request.requestMethod){
                case 0:
                    builder.get();
                    break;
                case 1:
                    //post
                    if(request.isCacheEnabled()){
                        builder.post(request.createMultipartBody());
                    }else{
                        builder.post(request.createFormBody());
                    }
                    break;
                default:
                    throw new RuntimeException("Unsupported http method.");
            }
            addCookieHeader(builder, request);
            result = builder.build();
            // The retry count is keyed by the built Request and set from the request's priority.
            RetryInterceptor.getInstance().setRetryCount(result, request.getPriority());
        }
        return result;
    }

    /**
     * apply all headers needed
     * @param request basic request wrapper
     */
    private static void applyHeaders(final BaseRequest2 request){
        InterceptorManager.getInstance().runInterceptors(request);
    }

    /**
     * Reads cookies for the request URL from the shared store through the long-timeout client and
     * adds them as one Cookie header. If adding the header throws, it is skipped and the trace is
     * printed only in debug mode.
     */
    private static Request.Builder addCookieHeader(Request.Builder builder, BaseRequest2 request) {
        final HttpUrl cookieUrl = HttpHelper.parseUrl(request.getUrl());
        String cookieHeader = HttpHelper.getCookieHeader(HttpClient.getInstance().getLongTimeoutClient(), cookieUrl);
        if (!TextUtils.isEmpty(cookieHeader)) {
            try {
                builder.addHeader(COOKIE_HEADER, cookieHeader);
            } catch (Exception e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }



    public void trackCall(final Call call) {
        // Null calls are ignored.
        if (call != null) {
            synchronized (trackedCalls) {
                trackedCalls.add(new WeakReference<Call>(call));
            }
        }
    }

    public void cancelTracked(Object tag) {
        // Iterates over a copy taken under the lock, so cancelling does not hold the lock and a
        // concurrent trackCall cannot break the loop. Cleared references are skipped.
        for (WeakReference<Call> callReference : snapshot(trackedCalls)) {
            if (callReference != null) {
                Call callForCancel = callReference.get();
                if (callForCancel != null && tag.equals(callForCancel.request().tag())) {
                    callForCancel.cancel();
                }
            }
        }
    }

    private Set<WeakReference<Call>> snapshot(Set<WeakReference<Call>> refs) {
        synchronized (trackedCalls) {
            return new HashSet<WeakReference<Call>>(refs);
        }
    }

    private OkHttpClient buildLongTimeoutClient(){
        // Sets connect, read and write timeouts of 15 seconds and turns off OkHttp's own
        // connection retry, leaving retries to RetryInterceptor.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(RetryInterceptor.getInstance())
                .cookieJar(cookieManager).build();
        return client;
    }

    private OkHttpClient buildShortTimeoutClient(){
        // Same setup as the long client but with 5-second timeouts.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(RetryInterceptor.getInstance())
                .cookieJar(cookieManager).build();
        return client;
    }

    protected OkHttpClient getLongTimeoutClient() {
        return longTimeoutClient;
    }

    protected OkHttpClient getShortTimeoutClient(){
        return shortTimeoutClient;
    }

    @Override
    public void onRequestSuccess(BaseRequest2 request, Call call, Response response) {
        // Cookies parsed from the response headers go into the long client's jar, which is the
        // same store the short client uses.
        if(request != null && response != null){
            final HttpUrl url = HttpHelper.parseUrl(request.getUrl());
            List<Cookie> cookies = Cookie.parseAll(url, response.headers());
            if(cookies != null && !cookies.isEmpty()){
                getLongTimeoutClient().cookieJar().saveFromResponse(url, cookies);
            }
        }
    }

    @Override
    public void onRequestFailure(BaseRequest2 request, Call call, IOException e) {

    }
}
