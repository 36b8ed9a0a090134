package com.zensalia.rubik.framework.mvp.model;

/**
 * 可与视图代理绑定的数据模型的标记接口
 */
public interface DataModel {
}
