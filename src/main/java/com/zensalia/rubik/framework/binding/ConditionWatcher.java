/*
 * Base for one boolean condition counted by a ConditionGroup. attach counts the condition if it
 * already holds. Subclasses must call notifyChanged only when the condition flips, or the group's
 * count drifts.
 */
package com.zensalia.rubik.framework.binding;

public abstract class ConditionWatcher<T> {

    private ConditionGroup group;
    protected T view;

    public ConditionWatcher(T view) {
        this.view = view;
    }

    protected void attach(ConditionGroup group) {
        this.group = group;
        if (isConditionMet(view)) {
            this.group.adjustCount(true);
        }
    }

    protected void detach() {
        this.group = null;
    }

    public void notifyChanged() {
        group.onWatcherChanged(this, isConditionMet(view));
    }

    public abstract boolean isConditionMet(T view);
}
