/*
 * Builds request URLs for API endpoints. Subclasses supply the endpoint name, the path and the
 * ordered list of required parameter keys, and callers fill the parameter maps. buildUrl then
 * joins scheme, host, path and a UTF-8 encoded query. A fixed URL, when set, is returned as is and
 * bypasses all of this. Scheme and host are static, so setHost changes the host for every builder
 * in the process, while files, the file list and the channel are only held here for the code that
 * sends the request.
 */
package com.dalvavex.video.base.data;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ApiUrlBuilder {

    public static final String API_VERSION = "15";
    protected final String className = this.getClass().getSimpleName();

    protected static String scheme = "https";
    protected static String httpScheme = "http";
    private String schemeOverride = "";

    protected static String host = "media-backend.example";

    private String idParamName = "iid";

    /**
     * Keys are compared by reference, not by equals, so a lookup finds a value only when it is
     * stored under the very same String instance, such as a shared constant. Two equal but
     * distinct key strings can both be present.
     */
    private IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
    /**
     * Uses the same identity-keyed rule as params. Values may be null here, and each entry is
     * appended after the required parameters in the map's unspecified iteration order.
     */
    private IdentityHashMap<String, String> extraParams = new IdentityHashMap<String, String>();
    private Map<String, File> files = new HashMap<String, File>();
    private List<File> fileList = new ArrayList<File>();
    private String channel;

    /**
     * When non-empty, buildUrl and getUrlWithoutQuery return this value and ignore path,
     * parameters and scheme.
     */
    protected String fixedUrl;

    public ApiUrlBuilder() {
        init();
    }

    private void init() {

    }

    protected abstract String getEndpointName();

    protected abstract String[] getRequiredParams();

    protected abstract String getPath();

    /**
     * Null keys or values are dropped, so a missing value later shows up as MissingParamException
     * rather than as a null in the query.
     */
    public void addParam(String key, String value){
        if(key != null && value != null){
            params.put(key, value);
        }
    }

    void setFixedUrl(String fixedUrl){
        this.fixedUrl = fixedUrl;
    }

    public void addParam(String key, int value){
        if(key != null){
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * Unlike addParam, a null value is kept, and buildQueryString writes it into the query as the
     * text "null".
     */
    public void addExtraParam(String key, String value){
        if(key != null){
            extraParams.put(key, value);
        }
    }

    public void addExtraParam(String key, int value){
        if(key != null){
            extraParams.put(key, String.valueOf(value));
        }
    }

    public void addFiles(Map<String, File> fileMap){
        if(fileMap != null){
            files.putAll(fileMap);
        }
    }

    public void setChannel(String c){
        channel = c;
    }

    public void setFileList(List<File> uploadFileList){
        fileList = uploadFileList;
    }

    /**
     * Returns the live map, so changes made through it affect later builds.
     */
    public IdentityHashMap<String, String> getParams(){
        return params;
    }

    public IdentityHashMap<String, String> getExtraParams(){
        return extraParams;
    }

    public String getChannel(){
        return channel;
    }

    public Map<String, File> getFiles(){
        return files;
    }

    public List<File> getFileList() {
        return fileList;
    }

    /**
     * Returns null when the subclass lists no required parameters, and in that case extra
     * parameters are left out too. Otherwise each required key is looked up and encoded in
     * declared order, then every extra entry follows; keys themselves are not encoded. Example:
     * required {"id", "q"} with id=5, q="a b" and extra t=1 gives "id=5&q=a+b&t=1".
     */
    protected String buildQueryString() throws MissingParamException, UnsupportedEncodingException {
        String qPart = null;
        String[] requiredParams = getRequiredParams();
        StringBuffer buffer = new StringBuffer();
        if (requiredParams != null && requiredParams.length != 0) {

            if (requiredParams.length > 0) {
                buffer = buffer.append(requiredParams[0])
                        .append("=")
                        .append(URLEncoder.encode(requireParam(requiredParams[0]), "UTF-8"));
                for (int i = 1; i < requiredParams.length; i++) {
                    buffer.append("&")
                            .append(requiredParams[i])
                            .append("=")
                            .append(URLEncoder.encode(requireParam(requiredParams[i]), "UTF-8"));
                }
            }

            if(extraParams != null && extraParams.size() > 0)
            {
                Iterator<Map.Entry<String , String>> iteratorExtra = extraParams.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (iteratorExtra.hasNext()) {
                    entry = iteratorExtra.next();
                    buffer.append("&")
                            .append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }

            qPart = buffer.toString();
        }
        return qPart;
    }

    public void setSchemeOverride(String schemeOverride){
        this.schemeOverride = schemeOverride;
    }

    public String buildUrl()
            throws MissingParamException, UnsupportedEncodingException {
        String url;
        if (!TextUtils.isEmpty(fixedUrl)) {
            url = fixedUrl;
        } else {
            final String q = buildQueryString();
            String qPart = q == null ? "" : "?" + q;
            if(!TextUtils.isEmpty(schemeOverride)){
                url = schemeOverride + "://" + host + getPath() + qPart;
            }else{
                url = scheme + "://" + host + getPath() + qPart;
            }
        }
        return url;
    }

    public static String getBaseUrl(){
        return scheme + "://" + host;
    }

    /**
     * Always uses the static scheme, even when an override is set, and builds no query.
     */
    public String getUrlWithoutQuery() throws MissingParamException, UnsupportedEncodingException {
        String url;
        if (!TextUtils.isEmpty(fixedUrl)) {
            url = fixedUrl;
        } else {
            url = scheme + "://" + host + getPath();
        }
        return url;
    }

    /**
     * A null result, whether the key was never added or addParam dropped it, aborts the whole
     * build and puts the endpoint name in the exception.
     */
    private String requireParam(String param) throws MissingParamException {
        String v = params.get(param);
        if (v == null) {
            throw new MissingParamException(param, getEndpointName());
        }
        return v;
    }

    private String getExtraParam(String param){
        return extraParams.get(param);
    }

    public static void setHost(String url){
        if(url.startsWith("http://")){
            host = url.substring("http://".length(), url.length());
        }else if(url.startsWith("https://")){
            host = url.substring("https://".length(), url.length());
        }else{
            host = url;
        }
    }

}
