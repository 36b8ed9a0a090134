/*
 * Holds a request's parameters as one JSON object, parsed from the request object's JSON text,
 * into which string entries are then added by key.
 */
package com.zensalia.rubik.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 请求参数：由请求对象的JSON文本开始，再加入交易码和设备参数
 */
public class RequestParams {
    private JSONObject json;

    public RequestParams(String json) {
        this.json = JSON.parseObject(json);
    }

    /**
     * A key that is already present has its earlier value replaced.
     */
    public void put(String key, String value) {
        json.put(key, value);
    }

    public JSONObject getJson() {
        return json;
    }
}
