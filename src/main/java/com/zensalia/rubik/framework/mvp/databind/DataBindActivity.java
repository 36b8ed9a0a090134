/*
 * Activity base that creates its DataBinder once in onCreate, after the presenter base has run,
 * and lets callers push a model through that binder to the presenter.
 */
package com.zensalia.rubik.framework.mvp.databind;

import android.os.Bundle;

import com.zensalia.rubik.framework.mvp.model.DataModel;
import com.zensalia.rubik.framework.mvp.presenter.PresenterActivity;
import com.zensalia.rubik.framework.mvp.view.ViewDelegate;

public abstract class DataBindActivity<T extends ViewDelegate> extends PresenterActivity<T> {

    protected DataBinder binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = createBinder();
    }

    public abstract DataBinder createBinder();

    public <D extends DataModel> void bind(D model) {
        // bind does nothing when createBinder returned null.
        if (binding != null) {
            binding.bind(presenter, model);
        }
    }

}
