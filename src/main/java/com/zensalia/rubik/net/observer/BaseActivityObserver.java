/*
 * Activity-bound response observer that installs an ExpiredTokenFilter as a pre-filter and
 * forwards each subscription's Disposable to a SubscribeListener. Which of the two is set up
 * depends on the constructor used.
 */
package com.zensalia.rubik.net.observer;

import android.app.Activity;
import android.support.annotation.CallSuper;

import com.zensalia.rubik.activity.BaseActivity;

public abstract class BaseActivityObserver<T> extends ResponseObserver<T> {

    /**
     * Bit flags for the int-flag constructor, tested with a bitwise AND.
     */
    public static final short FLAG_NONE = 0x00;
    public static final short FLAG_SHOW_LOADING = 0x01;

    private Activity activity;
    SubscribeListener subscribeListener;

    /**
     * The BaseActivity serves as both the context and the SubscribeListener.
     */
    public BaseActivityObserver(BaseActivity activity) {
        this(activity, activity);
    }

    /**
     * This path always adds the expired-token pre-filter and stores the listener.
     */
    public BaseActivityObserver(Activity activity, SubscribeListener subscribeListener) {
        super(activity);
        this.activity = activity;
        this.subscribeListener = subscribeListener;
        addPreFilter(new ExpiredTokenFilter(activity));
    }

    /**
     * This path leaves subscribeListener unset, so onSubscribe forwards nothing, and it adds the
     * token filter only when the FLAG_SHOW_LOADING bit is set.
     */
    public BaseActivityObserver(int flag, Activity activity) {
        super(activity);

        //Token过期
        if ((flag & FLAG_SHOW_LOADING) != 0) {
            addPreFilter(new ExpiredTokenFilter(activity));
        }
    }

    /**
     * Subclasses that override this must call super, or the listener never receives the
     * Disposable.
     */
    @Override
    @CallSuper
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
        if (this.subscribeListener != null) {
            this.subscribeListener.onSubscribe2(d);
        }
    }

}
