/*
 * Serializable per-day online record: day key, online time, login count, first-login and
 * last-logout timestamps, plus display and trace flags; isfirst starts true and every other flag
 * starts false.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;

public class OnlineInfo implements Serializable {

    public String currDay;
    public int online_time;
    public int login_num;
    public long dt_first_login;
    public long dt_last_logout;

    /**
     * 每天第一次进入首页的悬浮广告.
     */
    public boolean isfirst = true;

    public boolean isReadTrace = false;

    public boolean isOnlineTrace = false;

    /**
     * 首页任务
     */
    public boolean isTaskTagShow = false;

    /**
     * 是否在窗口显示.
     */
    public boolean isShareWindow = false;

    /**
     * 每天第一次首页悬浮框显示
     */
    public boolean isHomeFloatShow = false;

}
