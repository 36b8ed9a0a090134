/*
 * Fragment base that creates a presenter of the class given by getPresenterClass, has it inflate
 * the fragment's view, and returns that view. onCreateView passes through an analytics aspect
 * around a closure, and that closure calls createView for the real work. onViewCreated then tells
 * the presenter its view is ready, before onPresenterReady runs. The presenter is dropped in
 * onDestroy, and onViewStateRestored recreates it, without inflating, if it is null.
 */
package com.zensalia.rubik.framework.mvp.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.zensalia.rubik.fragment.BaseFragment;
import com.zensalia.rubik.framework.mvp.view.ViewDelegate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class PresenterFragment<T extends ViewDelegate> extends BaseFragment {
    private static JoinPoint.StaticPart onCreateViewPart = null;
    /**
     * Set during view creation and cleared in onDestroy; onViewCreated and onCreateOptionsMenu use
     * it without a null check.
     */
    public T presenter;

    static {
        initStaticParts();
    }

    // 埋点切面使用的连接点描述
    private static void initStaticParts() {
        Factory factory = new Factory("PresenterFragment.java", PresenterFragment.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.zensalia.rubik.framework.mvp.presenter.PresenterFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 45);
    }

    // onCreateView 的实际方法体，由切面包装后调用
    static final View createView(PresenterFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        // The superclass's return value is discarded; the presenter's root view is returned
        // instead.
        fragment.superOnCreateView(inflater, container, savedInstanceState);
        try {
            // Needs a public no-argument constructor on the presenter class; a fresh presenter is
            // made each time the view is created.
            fragment.presenter = (ViewDelegate) fragment.getPresenterClass().newInstance();
        } catch (Fragment.InstantiationException | java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        fragment.presenter.inflate(inflater, container, savedInstanceState);
        return fragment.presenter.getRootView();
    }

    /**
     * 这个方法用来创建和初始化 T 类的实例.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateViewPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The closure carries the arguments and the join point, and its run method calls
            // createView; the aspect's result is cast to View and returned.
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewInvocation(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Rethrows checked throwables coming from the aspect without wrapping or declaring
            // them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewReady();
        // Subclass hook that runs after the presenter's onViewReady.
        onPresenterReady();
    }

    protected void onPresenterReady() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Zero means no menu, which is BaseViewDelegate's default.
        if (presenter.getMenuId() != 0) {
            inflater.inflate(presenter.getMenuId(), menu);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (presenter == null) {
            try {
                // Only constructs the presenter; inflate is not called here, so its root view
                // stays unset.
                presenter = getPresenterClass().newInstance();
            } catch (Fragment.InstantiationException | java.lang.InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy; any later use of presenter in these callbacks throws
        // NullPointerException.
        presenter = null;
        super.onDestroy();
    }

    protected abstract Class<T> getPresenterClass();

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
