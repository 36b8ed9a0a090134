/*
 * Receives the Disposable of each subscription made through BaseActivityObserver.
 */
package com.zensalia.rubik.net.observer;

public interface SubscribeListener {
    void onSubscribe2(io.reactivex.disposables.Disposable d);
}
