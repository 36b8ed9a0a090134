package com.zensalia.rubik.net;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 一个接口请求：请求在io线程执行，结果回到主线程
 */
public class ApiRequest<T> {
    private Observable<T> observable;

    public ApiRequest(Observable<T> observable) {
        this.observable = observable;
    }

    /**
     * The request runs on the io scheduler when subscribed, and its result and errors are
     * delivered on the main thread, so observers may touch views.
     */
    public Observable<T> toObservable() {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
