/*
 * A string-keyed bag of loader options. NetDataLoader reads FETCH_ALL_KEY from it, and put returns
 * this so calls can be chained.
 */
package com.dalvavex.video.base.data;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    public final static String FETCH_ALL_KEY = "FETCH_ALL";
    private Map<String, Object> params = new HashMap<String, Object>();

    public RequestParams(){
    }

    /**
     * The cast to T is unchecked and erased, so a wrong type is not caught here but fails where
     * the caller uses the value. A key stored with null returns null, not the default.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue){
        try{
            if(params.containsKey(key)){
                defaultValue = (T) params.get(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public RequestParams put(String key, Object obj){
        params.put(key, obj);
        return this;
    }

    /**
     * 获取所有数据
     */
    public static RequestParams fetchAll(){
        RequestParams params = new RequestParams();
        params.put(FETCH_ALL_KEY, true);
        return params;
    }

    /**
     * 空参数
     */
    public static RequestParams empty(){
        RequestParams params = new RequestParams();
        return params;
    }
}
