package com.zensalia.rubik.model.event;

/**
 * 首页在线时长刷新消息
 */
public class HomeRefreshOnline{
}
