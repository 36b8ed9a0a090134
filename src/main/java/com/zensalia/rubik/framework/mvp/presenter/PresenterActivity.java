/*
 * Subclasses name only the view delegate class. onCreate builds the delegate and installs its view
 * and toolbar. It then calls presenter.onViewReady and onPresenterReady, in that order, so
 * subclass setup always finds the views ready.
 */
package com.zensalia.rubik.framework.mvp.presenter;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.framework.mvp.view.ViewDelegate;

/**
 * Creates a presenter of getPresenterClass() and uses its root view as the activity's content,
 * as PresenterFragment does for fragments.
 */
public abstract class PresenterActivity<T extends ViewDelegate> extends BaseActivity {
    public T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Needs an accessible no-argument constructor.
            presenter = getPresenterClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // A failed construction is rethrown unchecked, so the activity stops in onCreate and
            // never runs without a presenter.
            throw new RuntimeException("create presenter error", e);
        }
        presenter.inflate(getLayoutInflater(), null, savedInstanceState);
        setContentView(presenter.getRootView());
        Toolbar toolbar = presenter.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        presenter.onViewReady();
        onPresenterReady();
    }

    /**
     * The default does nothing. It is called once, at the end of onCreate.
     */
    protected void onPresenterReady() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means the delegate has no options menu.
        if (presenter.getMenuId() != 0) {
            getMenuInflater().inflate(presenter.getMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so asynchronous callbacks that arrive later must check
        // presenter for null.
        presenter = null;
        super.onDestroy();
    }

    protected abstract Class<T> getPresenterClass();
}
