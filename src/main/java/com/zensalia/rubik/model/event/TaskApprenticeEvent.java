package com.zensalia.rubik.model.event;

/**
 * 师徒关系消息
 */
public class TaskApprenticeEvent{
}
