/*
 * Combines several watchers into one all-met result that enables or disables a single target. The
 * target must be set before any watcher is added. Each added watcher raises the count if its
 * condition already holds, and each later change moves the count by one.
 */
package com.zensalia.rubik.framework.binding;

import java.util.ArrayList;
import java.util.List;

public class ConditionGroup {

    private List<ConditionWatcher> watchers;
    private EnabledBinding target;
    /**
     * Number of attached watchers whose condition currently holds.
     */
    private int count = 0;

    public ConditionGroup() {
        watchers = new ArrayList<>();
    }

    public ConditionGroup(int size) {
        watchers = new ArrayList<>(size);
    }

    public void setTarget(EnabledBinding target) {
        this.target = target;
    }

    public void addWatcher(ConditionWatcher observer) {
        if (target == null) throw new NullPointerException("Subject should be set first");
        watchers.add(observer);
        observer.attach(this);
    }

    public void updateTarget() {
        if (count == watchers.size()) {
            target.refresh(true);
        } else {
            target.refresh(false);
        }
    }

    protected void adjustCount(boolean up) {
        if (up) count ++;
        else count --;
    }

    protected void onWatcherChanged(ConditionWatcher watcher, boolean conditionMet) {
        if (conditionMet) count ++;
        else count --;
        if (count == watchers.size()) {
            target.refresh(true);
        } else if (count == watchers.size() - 1){
            target.refresh(false);
        }
    }

    public void reset() {
        for (ConditionWatcher watcher : watchers) {
            watcher.detach();
        }
        watchers.clear();
        this.target = null;
    }


}
