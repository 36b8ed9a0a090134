/*
 * A filter claims a response with matches; handle returns true to stop further processing.
 */
package com.zensalia.rubik.net.observer;

public interface ResponseFilter<T> {

    boolean matches(T response);
    boolean handle(T response);
}
