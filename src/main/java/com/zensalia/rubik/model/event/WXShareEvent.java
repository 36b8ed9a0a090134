package com.zensalia.rubik.model.event;

/**
 * wx分享消息
 */
public class WXShareEvent{

}
