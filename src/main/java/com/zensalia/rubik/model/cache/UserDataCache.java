/*
 * Keeps small app data under one key per getter and putter pair. read and write do the JSON
 * conversion, and writing null removes the key. Every public method is synchronized on the one
 * instance, so the read, append and write in putBokkeepingList cannot interleave with another call
 * through this class.
 */
package com.zensalia.rubik.model.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zensalia.rubik.model.domain.BookeepingInfo;
import com.zensalia.rubik.model.domain.BookeepingList;
import com.zensalia.rubik.model.domain.GrobalConfig;
import com.zensalia.rubik.model.domain.OnlineInfo;
import com.zensalia.rubik.model.domain.TaskConfigBean;

import java.util.ArrayList;

/**
 * 本地数据缓存：字号、任务配置、在线信息、全局配置、记账列表
 * A process-wide singleton over its own SharedPreferences file. Objects are stored as fastjson
 * text, as DefaultPreference stores the user; a missing value reads as null.
 */
public class UserDataCache {
    private static final String PREF_NAME = "user_data_cache";
    private static final String FONT_SIZE = "font_size";
    private static final String TASK_CONFIG = "task_config";
    private static final String ONLINE = "online";
    private static final String GLOBAL_CONFIG = "global_config";
    private static final String BOOKEEPING_LIST = "bookeeping_list";

    /**
     * Created by the first getInstance and kept for the process; the Context passed to later calls
     * is ignored.
     */
    private static UserDataCache INSTANCE;
    private SharedPreferences sp;

    private UserDataCache(Context context) {
        // The application context is used so the singleton never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads making the first call at once cannot create two instances.
     */
    public static synchronized UserDataCache getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserDataCache(context);
        }
        return INSTANCE;
    }

    /**
     * 文章字号："1" 小，"2" 中，"3" 大
     */
    public synchronized String getFontSize() {
        // Null until a font size has been stored.
        return sp.getString(FONT_SIZE, null);
    }

    public synchronized void putFontSize(String fontSize) {
        // apply writes to disk in the background, while the next get already sees the new value.
        sp.edit().putString(FONT_SIZE, fontSize).apply();
    }

    /**
     * 任务配置（阅读/搜索时长），由任务配置查询（9115）的结果写入
     */
    public synchronized TaskConfigBean getTaskConfig() {
        return read(TASK_CONFIG, TaskConfigBean.class);
    }

    public synchronized void putTaskConfig(TaskConfigBean taskConfig) {
        write(TASK_CONFIG, taskConfig);
    }

    /**
     * 当天的在线信息与首页提示的显示标记；null 清除
     */
    public synchronized OnlineInfo getOnline() {
        return read(ONLINE, OnlineInfo.class);
    }

    public synchronized void putOnline(OnlineInfo online) {
        write(ONLINE, online);
    }

    /**
     * 全局配置（9102 globalConfigQuery），含 hide_icon_list 与客服信息
     */
    public synchronized GrobalConfig getHideIconList() {
        return read(GLOBAL_CONFIG, GrobalConfig.class);
    }

    public synchronized void putHideIconList(GrobalConfig globalConfig) {
        write(GLOBAL_CONFIG, globalConfig);
    }

    /**
     * 记一笔账：追加到已保存的记账列表
     */
    public synchronized void putBokkeepingList(BookeepingInfo info) {
        // The whole list is parsed, extended by one entry and rewritten on each call, so the cost
        // grows with the list. Example: a stored list of two entries becomes three; with nothing
        // stored, a new list of one is written.
        BookeepingList list = getBookeepingList();
        if (list == null) {
            list = new BookeepingList();
        }
        // Stored JSON without datalist parses with a null list, so it is created here.
        if (list.datalist == null) {
            list.datalist = new ArrayList<>();
        }
        // Duplicates are not checked; the same info added twice is stored twice.
        list.datalist.add(info);
        write(BOOKEEPING_LIST, list);
    }

    public synchronized BookeepingList getBookeepingList() {
        return read(BOOKEEPING_LIST, BookeepingList.class);
    }

    private <T> T read(String key, Class<T> type) {
        String json = sp.getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }

    private void write(String key, Object value) {
        // Null removes the key, so a later read returns null without parsing anything.
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, JSON.toJSONString(value)).apply();
        }
    }
}
