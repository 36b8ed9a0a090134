/*
 * Holds the state of one HTTP request with result type T: URL, body, method, headers, and form and
 * file fields. It turns the header and field maps into OkHttp headers and form or multipart
 * bodies. After a call ends, readBodyString reads the body and DES-decrypts it when setEncryption
 * generated a key. Results are then reported through deliverSuccess or handleFailure, which post
 * the callback with dispatch (main thread by default, or the worker pool) and skip it for a
 * cancelled call. A failed request with encryptedRetry set may be re-sent once on the other fixed
 * host before any failure is reported.
 */
package com.dalvavex.video.base.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.des.DESException;
import com.dalvavex.utils.des.DesCipher;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.base.exception.PlayerException;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.base.http.request.StringRequest;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public abstract class BaseRequest2<T> {

    public static final String TAG = BaseRequest2.class.getSimpleName();

    public interface ErrorCode {
        public static final int UNKNOWN = -1;
        public static final int NONE = 0;
        public static final int NETWORK = 1;
        public static final int TIMEOUT = 2;
        public static final int SERVER = 3;
        public static final int PARSE = 4;
        public static final int AUTH = 5;
        public static final int RETRY = 6;
        public static final int CANCELLED = 7;
    }

    public static final int HTTP_OK = 200;

    private String url;
    protected Object body;
    protected int priority;

    /**
     * Set only at construction; the three-argument constructor passes -1.
     */
    public final int requestMethod;
    private boolean needsSign;
    /**
     * May be null, in which case neither success nor failure is delivered; retry copies are built
     * with this same callback, so a retried request reports to the same listener.
     */
    public final ResponseCallback<T> callback;
    protected boolean postOnMainThread = true;
    protected HashMap<String, String> headers;
    protected HashMap<String, String> formParams;
    protected HashMap<String, String> fileParams;
    protected boolean cacheEnabled = false;
    /**
     * When true, the first failure may trigger one alternate-host retry; handleFailure clears it
     * first, and retryOnAlternateHost builds its copies with it false, so that path re-sends a
     * request at most once.
     */
    protected boolean encryptedRetry;
    /**
     * Non-null only after setEncryption(true); readBodyString decrypts the response with it.
     */
    private String desKey;

    public BaseRequest2(int method, String url, Object body, ResponseCallback callback) {
        this.requestMethod = method;
        this.url = url;
        this.callback = callback;
        this.body = body;
    }

    /**
     * Uses -1 as the request method.
     */
    public BaseRequest2(String url, Object body, ResponseCallback callback) {
        this(-1, url, body, callback);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return this.body;
    }

    /**
     * 设置请求优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 获取请求优先级
     */
    public int getPriority() {
        return this.priority;
    }

    public void setNeedsSign(boolean needs) {
        this.needsSign = needs;
    }

    public boolean needsSign() {
        return this.needsSign;
    }

    public ResponseCallback getCallback() {
        return this.callback;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public void setEncryptedRetry(boolean retry) {
        this.encryptedRetry = retry;
    }

    public String getDesKey() {
        return desKey;
    }

    public void setEncryption(boolean encrypt) {
        // Each call with true generates a fresh key, replacing any earlier one; false clears it,
        // which turns decryption off in readBodyString.
        if(encrypt) {
            desKey = DesCipher.generateKey();
        } else {
            desKey = null;
        }
    }

    public void setMainThread(boolean onMainThread) {
        this.postOnMainThread = onMainThread;
    }

    public void notifyFailure(Call call, HttpException error) {
        // Called by HttpTask for transport failures; handleFailure may enqueue a retry instead of
        // reporting to the callback.
        handleFailure(call, error);
    }

    /**
     * Empty here; HttpTask calls it for each response of a non-cancelled call and closes the
     * response only when it does not call here, so an override owns the response.
     */
    public void onResponseReceived(Call call, Response response) {
    }

    /**
     * With no usable entries this still returns an empty form body, never null.
     */
    public RequestBody createFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        HashMap<String, String> form = getFormParams();
        if (form != null && form.size() > 0) {
            Entry<String, String> entry = null;
            Set<Entry<String, String>> entries = form.entrySet();
            for(Iterator<Entry<String, String>> it = entries.iterator(); it.hasNext();) {
                entry = it.next();

                String name = entry.getKey();
                // Entries with an empty or null name are dropped, and null values are sent as
                // empty strings.
                if(!TextUtils.isEmpty(name)) {
                    String value = entry.getValue();
                    builder.add(name, value != null ? value : "");
                }
            }
        }
        return builder.build();
    }

    /**
     * File parts are added first, then text parts from formParams; within each group the order
     * follows HashMap iteration, so it is not the insertion order.
     */
    public RequestBody createMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        HashMap<String, String> paramFiles = getFileParams();
        if(paramFiles != null && paramFiles.size() > 0) {
            Entry<String, String> entry = null;
            Set<Entry<String, String>> entries = paramFiles.entrySet();
            for(Iterator<Entry<String, String>> it = entries.iterator(); it.hasNext();) {
                entry = it.next();

                String fname = entry.getKey();
                if(!TextUtils.isEmpty(fname)) {
                    String value = entry.getValue();
                    if(!TextUtils.isEmpty(value)) {
                        File file = new File(value);
                        // Paths that do not exist or name a directory are skipped without error.
                        if(file != null && file.exists() && !file.isDirectory()) {
                            // Passing a null media type gives the file part no Content-Type of its
                            // own; the part's file name is the last path segment.
                            builder.addFormDataPart(fname, file.getName(), RequestBody.create(null, file));
                        }
                    }
                }
            }
        }

        HashMap<String, String> paramForms = getFormParams();
        if(paramForms != null && paramForms.size() > 0) {
            Entry<String, String> entry = null;
            Set<Entry<String, String>> entries = paramForms.entrySet();
            for(Iterator<Entry<String, String>> it = entries.iterator(); it.hasNext();) {
                entry = it.next();

                String name = entry.getKey();
                if(!TextUtils.isEmpty(name)) {
                    String value = entry.getValue();
                    builder.addFormDataPart(name, value != null ? value : "");
                }
            }
        }

        return builder.build();
    }

    public Headers createHeaders() {
        Headers.Builder builder = new Headers.Builder();
        HashMap<String, String> headers = getHeaders();
        if(headers != null && headers.size() > 0) {
            Entry<String, String> entry = null;
            Set<Entry<String, String>> entries = headers.entrySet();
            for (Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
                entry = iterator.next();

                String key = entry.getKey();
                if(!TextUtils.isEmpty(key)) {
                    String value = entry.getValue();
                    builder.add(key, UserAgent.escapeNonAscii(value != null ? value : ""));
                }
            }
        }
        return builder.build();
    }

    public void setFormParams(HashMap<String, String> params) {
        // Stores the caller's map rather than a copy, replacing any entries added earlier with
        // addFormParam.
        this.formParams = params;
    }

    public void addFormParam(String key, String value) {
        if(formParams == null) {
            // Created lazily; a repeated key overwrites its earlier value.
            formParams = new HashMap<String, String>();
        }
        formParams.put(key, value);
    }

    public HashMap<String, String> getFormParams() {
        return this.formParams;
    }

    /**
     * The path is only checked for existence when createMultipartBody runs.
     */
    public void addFileParam(String fieldName, String filePath) {
        if(fileParams == null) {
            fileParams = new HashMap<String, String>();
        }
        fileParams.put(fieldName, filePath);
    }

    public HashMap<String, String> getFileParams() {
        return this.fileParams;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public void addHeader(String key, String value) {
        if(headers == null) {
            headers = new HashMap<String, String>();
        }
        // A repeated key replaces the earlier value, so each header name carries one value.
        headers.put(key, value);
    }


    protected void dispatch(Runnable runnable) {
        // On the main-thread path the runnable runs inline when already on that thread and is
        // posted otherwise; the pool path runs it asynchronously.
        if(postOnMainThread) {
            ThreadDispatcher.runOnMainThread(runnable);
        } else {
            ThreadDispatcher.submitToPool(runnable);
        }
    }

    /**
     * Returns null for a null response or for any read error other than a DES failure; a DES
     * failure becomes PlayerException so the caller can re-send the request.
     */
    protected String readBodyString(Response response) throws PlayerException {
        String body = null;
        if (response == null) {
            Logger2.d(TAG, "response is null");
        } else {
            try {
                // string() reads and consumes the whole body, so it can only be read once per
                // response.
                body = response.body().string();
                Logger2.d(TAG, "response body:" + body);
                String desKey = getDesKey();
                Logger2.d(TAG, "des key set:" + !TextUtils.isEmpty(desKey));
                // Decryption applies only when a key was generated and the body is non-empty;
                // otherwise the plain text is returned.
                if(!TextUtils.isEmpty(desKey) && !TextUtils.isEmpty(body)) {
                    body = DesCipher.decrypt(desKey, body);
                    Logger2.d(TAG, "encrypt response body:" + body);
                }
            } catch (DESException dese) {
                Logger2.e(TAG, "getResponseBodyStr desException error", dese);
                throw new PlayerException("retry request");
            } catch (Exception e) {
                Logger2.e(TAG, "getResponseBodyStr error", e);
                body = null;
            }
        }
        return body;
    }

    /**
     * 去掉url中的psw和sign参数后重新发起请求
     *
     * @return 是否需要重试处理
     */
    protected boolean retryWithSignedUrl() {
        // Acts only when needsSign is set and this is a StringRequest or JsonRequest. The copy
        // keeps the body and callback, and sets encryptedRetry to true, so its own failure can
        // still try the alternate host. It is enqueued unsigned and unencrypted; false means
        // nothing was sent.
        if(needsSign()) {
            String oldUrl = getUrl();
            oldUrl = UrlUtils.removeQueryParam(oldUrl, "psw");
            oldUrl = UrlUtils.removeQueryParam(oldUrl, "sign");
            final String newUrl = oldUrl;
            Logger2.d(TAG, "newurl:" + newUrl + ",oldUrl:" + getUrl());
            if(BaseRequest2.this instanceof StringRequest) {
                StringRequest stringRequest = new StringRequest(newUrl, getBody(), getCallback());
                stringRequest.setEncryptedRetry(true);
                dispatchRetry(stringRequest);
            } else if(BaseRequest2.this instanceof JsonRequest) {
                JsonRequest jsonRequest = new JsonRequest(newUrl, getBody(), getCallback());
                jsonRequest.setEncryptedRetry(true);
                dispatchRetry(jsonRequest);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 重新从不同的域名发起请求
     * @return 是否需要重试处理
     */
    protected boolean retryOnAlternateHost() {
        // Swaps between the two fixed hosts in either direction; any other host, or a subclass
        // other than StringRequest or JsonRequest, returns false and sends nothing.
        String host = Uri.parse(getUrl()).getHost();
        String domain = "primary.video.example";
        String namecd = "backup.video.example";
        boolean isMasterHost = domain.equals(host);
        boolean isCdnHost = namecd.equals(host);
        if (isMasterHost || isCdnHost) {
            String newHost = isCdnHost ? domain : namecd;
            String oldUrl = getUrl();
            // Strips sign and psw before swapping the host, e.g. a primary-host URL with
            // ?id=1&sign=AB becomes the same path on the backup host with ?id=1.
            final String newUrl = UrlUtils.replaceHost(UrlUtils.removeQueryParam(UrlUtils.removeQueryParam(oldUrl, "sign"), "psw"), newHost);
            Logger2.d(TAG, "invokeOnFailureRetry newUrl:" + newUrl + ", oldUrl:" + oldUrl);
            if(this instanceof StringRequest) {
                StringRequest stringRequest = new StringRequest(newUrl, getBody(), getCallback());
                stringRequest.setEncryptedRetry(false);
                // Marks the copy as the second try and sets encryptedRetry to false, so a failure
                // of the copy is reported rather than re-sent.
                stringRequest.addHeader("X-REQ-TRY", "2/2");
                dispatchRetry(stringRequest);
            } else if(this instanceof JsonRequest) {
                JsonRequest jsonRequest = new JsonRequest(newUrl, getBody(), getCallback());
                jsonRequest.setEncryptedRetry(false);
                jsonRequest.addHeader("X-REQ-TRY", "2/2");
                dispatchRetry(jsonRequest);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    private void dispatchRetry(BaseRequest2 retryRequest) {
        // Every retry is sent unsigned and unencrypted whatever the original used, and goes
        // through HttpClient.enqueue as a new call.
        if(retryRequest != null) {
            retryRequest.setNeedsSign(false);
            retryRequest.setEncryption(false);
            HttpClient.enqueue(retryRequest);
        }
    }

    protected int resolveErrorCode(Response response, int defaultError) {
        // Example: a null response gives -500001, a 404 gives 404, and a 200 gives defaultError
        // back.
        int errorCode = defaultError;
        if (response == null) {
            errorCode = -500001;
        } else if (response.code() != HTTP_OK){
            errorCode = response.code();
        }
        return errorCode;
    }

    protected void handleFailure(Call call, final HttpException error) {
        // Without a callback nothing happens, and no retry is attempted either.
        if(callback != null) {
            boolean retry = false;
            if(encryptedRetry) {
                // 加密的重试请求仅请求一次，防止出现循环
                encryptedRetry = false;
                retry = retryOnAlternateHost();
            }
            // When a retry was enqueued, this request reports nothing; the retry's outcome reaches
            // the shared callback instead.
            if(!retry) {
                final Call finalCall = call;
                dispatch(new Runnable() {
                    @Override
                    public void run() {
                        // The cancel check runs on the delivery thread, so a cancel that lands
                        // after the failure but before delivery still suppresses the callback.
                        if(!finalCall.isCanceled()) {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        }
    }

    protected void deliverSuccess(Call call, final T data) {
        // call must be non-null, since its cancel state is read when the runnable runs.
        if(callback != null) {
            final Call finalCall = call;
            dispatch(new Runnable() {
                @Override
                public void run() {
                    if(!finalCall.isCanceled()) {
                        callback.onSuccess(data);
                    }
                }
            });
        }
    }

}
