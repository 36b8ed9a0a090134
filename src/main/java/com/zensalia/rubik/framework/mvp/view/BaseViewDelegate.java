/*
 * Base view delegate that inflates the layout from getLayoutId without attaching it to the
 * container. It caches child views by id and offers helpers for click listeners, toasts, titles
 * and the hosting activity, all reached through the root view and its context.
 */
package com.zensalia.rubik.framework.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zensalia.rubik.activity.BaseActivity;

public abstract class BaseViewDelegate implements ViewDelegate {

    protected View rootView;
    /**
     * Lookup cache keyed by view id; entries are never removed, and setRootView leaves it
     * unchanged.
     */
    protected final SparseArray<View> views = new SparseArray<>();

    @Override
    public void inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void onViewReady() {

    }

    public abstract int getLayoutId();

    public View findView(int resId) {
        View v = views.get(resId);
        if (v == null) {
            v = rootView.findViewById(resId);
            // A missing id stores null, which get reports as absent, so that id is searched again
            // on every call.
            views.put(resId, v);
        }
        return v;
    }

    public View getView(int id) {
        return findView(id);
    }

    public void setClickListeners(View.OnClickListener listener, int... ids) {
        // A null id array is ignored; an id with no matching view throws NullPointerException.
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            getView(id).setOnClickListener(listener);
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(rootView.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires the root view's context to be an Activity, otherwise a ClassCastException is
     * thrown.
     */
    public Activity getActivity() {
        return (Activity) rootView.getContext();
    }

    /**
     * Also requires that activity to be a BaseActivity.
     */
    public void invokeActivityHook() {
        ((BaseActivity) getActivity()).setupBackButton();
    }

    public void setTitle(int resId) {
        getActivity().setTitle(resId);
    }
}
