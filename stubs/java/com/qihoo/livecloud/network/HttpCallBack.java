/*
 * Stand-in for the 360 live cloud SDK callback com.qihoo.livecloud.network.HttpCallBack: the body of a
 * successful request, or an error (HTTP status or -1 for a transport error) with a message, and the
 * download progress in percent while the body arrives.
 */
package com.qihoo.livecloud.network;

public interface HttpCallBack {
    void onSuccess(String body);

    void onFailed(int code, String message);

    void onProgressAdd(int percent);
}
