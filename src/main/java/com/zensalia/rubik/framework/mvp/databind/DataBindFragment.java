/*
 * Fragment base that gets its DataBinder from initJoinPoints in onViewCreated, after the presenter
 * has been created and told its view is ready, then forwards models to it together with the
 * presenter.
 */
package com.zensalia.rubik.framework.mvp.databind;

import android.os.Bundle;
import android.view.View;

import com.zensalia.rubik.framework.mvp.model.DataModel;
import com.zensalia.rubik.framework.mvp.presenter.PresenterFragment;
import com.zensalia.rubik.framework.mvp.view.ViewDelegate;

public abstract class DataBindFragment<T extends ViewDelegate> extends PresenterFragment<T> {

    protected DataBinder binding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = initJoinPoints();
    }

    public abstract DataBinder initJoinPoints();

    public <D extends DataModel> void bind(D model) {
        // Calls made before onViewCreated, or when the binder is null, are ignored.
        if (binding != null) {
            binding.bind(presenter, model);
        }
    }

}
