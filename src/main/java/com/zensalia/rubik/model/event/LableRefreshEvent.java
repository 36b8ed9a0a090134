package com.zensalia.rubik.model.event;

/**
 * 标签刷新消息
 */
public class LableRefreshEvent{
}
