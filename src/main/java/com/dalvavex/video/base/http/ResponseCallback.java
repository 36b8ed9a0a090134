/*
 * Receives a request's parsed result or its HttpException.
 */
package com.dalvavex.video.base.http;

public interface ResponseCallback<T> {
    void onSuccess(T t);
    void onFailure(HttpException error);
}
