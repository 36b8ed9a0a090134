package com.zensalia.rubik.model.domain;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * This class is Serializable and holds a JsonObject; every other field is a String.
 */
public class Message implements Serializable {

    public String news_type;
    public String news_title;
    public String news_msg;
    public String news_img;
    public String news_url;
    public String news_value;
    public JsonObject notifyData;
    public String push_time;
}
