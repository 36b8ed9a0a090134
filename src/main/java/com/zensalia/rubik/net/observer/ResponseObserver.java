/*
 * Observer that turns each emitted BaseResponse into an onStart call, then runs pre-filters,
 * onSuccess and post-filters in that order. Errors are routed to onFailure, with onStart called
 * first when no response has arrived yet.
 */
package com.zensalia.rubik.net.observer;

import android.content.Context;

import com.zensalia.rubik.net.model.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class ResponseObserver<T> extends BaseObserver {

    /**
     * Set by the first dispatch, so onError knows whether onStart already ran.
     */
    private boolean completed = false;

    @Override
    public void onNext(Object t) {
        // Unchecked cast: the upstream must emit BaseResponse objects, or a ClassCastException is
        // thrown.
        BaseResponse<T> dr = (BaseResponse<T>) t;
        dispatch(dr);
    }

    private List<ResponseFilter> preFilters, postFilters;

    public ResponseObserver(Context context) {
        super(context);
    }

    public void addPreFilter(ResponseFilter filter) {
        if (preFilters == null) {
            preFilters = new ArrayList<>();
        }
        preFilters.add(filter);
    }

    public void addPostFilter(ResponseFilter filter) {
        if (postFilters == null) {
            postFilters = new ArrayList<>();
        }
        postFilters.add(filter);
    }

    /**
     * onStart runs on every dispatch, before any filter.
     */
    public void dispatch(BaseResponse<T> response) {
        completed = true;
        onStart();
        // a pre-filter that matches and handles the response stops it from reaching onSuccess
        if (preFilters != null && preFilters.size() != 0) {
            for (ResponseFilter filter : preFilters) {
                if (filter.matches(response) && filter.handle(response)) {
                    return;
                }
            }
        }
        onSuccess(response);
        // Post-filters run after onSuccess has handled the response; returning true only skips the
        // remaining post-filters.
        if (postFilters != null && postFilters.size() != 0) {
            for (ResponseFilter filter : postFilters) {
                if (filter.matches(response) && filter.handle(response)) {
                    return;
                }
            }
        }
    }


    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
        // For example, a timeout with no prior response calls onStart and then onFailure, whereas
        // an error after a response calls only onFailure.
        if (!completed) {
            onStart();
        }
        onFailure(e);
    }

    public abstract void onSuccess(BaseResponse<T> response);

    public void onStart() {

    }

    public void onFailure(Throwable e) {

    }
}
