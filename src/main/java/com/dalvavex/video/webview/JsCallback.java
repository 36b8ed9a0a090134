/*
 * Single hook for handling a named JavaScript call, returning any result.
 */
package com.dalvavex.video.webview;

public interface JsCallback {

    Object handleJsCall(String objName, String methodName, String value, Object extra);
}
