package com.zensalia.rubik.model.domain;

import java.io.Serializable;

/**
 * 轮播图（9101 banner_list）
 * pre_action "login" means the banner's page opens only after login.
 */
public class BannerInfo implements Serializable {
    public String image;
    public String url;
    public String topic;
    public String pre_action;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTopic() {
        return topic;
    }

    public String getPre_action() {
        return pre_action;
    }
}
