/*
 * Serializable holder for one advertisement entry: image, interval, url, current time and
 * pre_action.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;

public class AdvarInfo implements Serializable {

    public String image;
    public double interval;
    public String url;
    public long currtime;
    public String pre_action;
}
