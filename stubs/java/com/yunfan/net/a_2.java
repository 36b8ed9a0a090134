/*
 * Stand-in for the Yunfan P2P SDK's callback interface, under the obfuscated name the app calls
 * (com.yunfan.net.a_2; IYfCallBack in the SDK's logs). The SDK calls it with a message type and
 * its value (type 0: a task's cache finished, value = task hash).
 */
package com.yunfan.net;

public interface a_2 {

    void CallBack(int msg, String info);
}
