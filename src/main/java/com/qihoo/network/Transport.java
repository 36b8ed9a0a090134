package com.qihoo.network;

import android.content.Context;

import java.io.IOException;

/**
 * One upload channel. getNetworkId gives the protocol digit stored as "Network_PP" after a failed
 * post.
 */
public interface Transport {

    /**
     * 提交数据并且获得响应内容
     * @param context   应用上下文实例
     * @param payload   提交的数据内容
     * @return          返回响应实例{@link NetworkResponse}
     * @throws java.io.IOException 网络传输异常
     */
    NetworkResponse post(Context context, String payload) throws IOException;

    /**
     * 获取传输协议编号
     */
    int getNetworkId();

}
