package com.zensalia.rubik.model.event;

/**
 * 首页刷新消息
 */
public class HomeRefreshEvent{
}
