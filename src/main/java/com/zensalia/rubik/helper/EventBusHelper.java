/*
 * Thin wrappers over the default EventBus instance. The register and unregister helpers first
 * check isRegistered, so repeated calls from lifecycle methods do nothing instead of failing.
 */
package com.zensalia.rubik.helper;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

	/**
	 * 发送一个事件Event
	 */
	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * 注册错误会抛出异常，所以只有在没有注册时才注册
	 */
	public static void registerIfNeeded(Object subscriber) {
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	/**
	 * 解注册错误会抛出异常，所以只有在已注册时才解注册
	 */
	public static void unregisterIfNeeded(Object subscriber) {
		if (EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().unregister(subscriber);
		}
	}
}
