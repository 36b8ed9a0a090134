package com.zensalia.rubik.model.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * This class is Serializable and holds a JSONObject (fastjson's, which is Serializable too); every other field is a String.
 */
public class Message implements Serializable {

    public String news_type;
    public String news_title;
    public String news_msg;
    public String news_img;
    public String news_url;
    public String news_value;
    public JSONObject notifyData;
    public String push_time;
}
