/*
 * Base of the request models here: each instance captures the shared DeviceInfo when constructed
 * and later turns its own public fields into a call's JSON payload.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zensalia.rubik.net.DeviceInfo;
import com.zensalia.rubik.net.RequestParams;

/**
 * 基础请求
 */
public class BaseRequest {
    private transient DeviceInfo mBaseParams;

    public BaseRequest(Context context) {
        mBaseParams = DeviceInfo.getInstance(context);
    }

    public DeviceInfo getmBaseParams() {
        return mBaseParams;
    }

    /**
     * fastjson serializes the public fields, skipping null ones by default; transcode names the
     * operation; DeviceInfo then adds its parameters to the same RequestParams before the JSON is
     * returned.
     */
    public JSONObject toIntegratedParam(String transCode) {
        RequestParams params = new RequestParams(JSON.toJSONString(this));
        params.put("transcode", transCode);
        mBaseParams.addParams(params);
        return params.getJson();
    }
}
