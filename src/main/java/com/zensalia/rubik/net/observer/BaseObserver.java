/*
 * Base RxJava observer that keeps the application context and sends unexpected errors to the Bugly
 * crash reporter.
 */
package com.zensalia.rubik.net.observer;

import android.content.Context;

import io.reactivex.Observer;

import com.tencent.bugly.crashreport.CrashReport;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public abstract class BaseObserver<T> implements Observer<T> {

    public Context appContext;

    public BaseObserver(Context context) {
        // The application context is kept rather than the passed one, so a long request holds no
        // reference to an Activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onError(Throwable e) {
        // Socket, timeout, unknown-host and SSL errors are treated as ordinary network failures
        // and not reported; any other throwable is posted to Bugly.
        if (!(e instanceof SocketTimeoutException)
                && !(e instanceof SocketException)
                && !(e instanceof UnknownHostException)
                && !(e instanceof SSLException)) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Empty by default.
     */
    @Override
    public void onComplete() {

    }
}
