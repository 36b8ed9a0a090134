/*
 * Holds a view whose enabled state a group sets; the constructor disables it at once through the
 * subclass's applyEnabled.
 */
package com.zensalia.rubik.framework.binding;

public abstract class EnabledBinding<T> {

    T view;

    public EnabledBinding(T target) {
        this.view = target;
        refresh(false);
    }

    protected void refresh(boolean enabled) {
        applyEnabled(view, enabled);
    }

    public abstract void applyEnabled(T target, boolean enabled);

}
