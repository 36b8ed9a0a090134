/*
 * Single-method contract that binds one data model to one view delegate; the activity and fragment
 * bases call it with their presenter.
 */
package com.zensalia.rubik.framework.mvp.databind;

import com.zensalia.rubik.framework.mvp.model.DataModel;
import com.zensalia.rubik.framework.mvp.view.ViewDelegate;

public interface DataBinder<T extends ViewDelegate, D extends DataModel> {

    /**
     * 将数据与视图进行绑定，这可能包括数据在视图上的显示，或对预处理数据的访问
     */
    void bind(T viewDelegate, D model);

}
