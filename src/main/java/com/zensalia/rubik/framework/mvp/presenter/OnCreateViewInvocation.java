/*
 * Closure the analytics aspect runs to perform the real onCreateView. Its state array must hold
 * the fragment, inflater, container, saved-state bundle and join point, in that order, to match
 * the casts in run.
 */
package com.zensalia.rubik.framework.mvp.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewInvocation extends AroundClosure {

    public OnCreateViewInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        return PresenterFragment.createView((PresenterFragment) state[0], (LayoutInflater) state[1],
                (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
