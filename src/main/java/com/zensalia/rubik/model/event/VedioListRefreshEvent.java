package com.zensalia.rubik.model.event;

/**
 * 视频列表刷新
 */
public class VedioListRefreshEvent{
}
