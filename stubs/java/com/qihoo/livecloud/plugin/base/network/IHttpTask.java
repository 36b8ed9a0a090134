/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.plugin.base.network.IHttpTask: a running
 * SDK request that can be cancelled (implemented by the app's HttpTask).
 */
package com.qihoo.livecloud.plugin.base.network;

public interface IHttpTask {
    void cancel();

    boolean isCanceled();
}
