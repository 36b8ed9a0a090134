/*
 * A boolean that tells its single FlagWatcher when the value actually changes; setting the same
 * value again sends nothing.
 */
package com.zensalia.rubik.framework.binding;

public class ObservableFlag {

    private FlagWatcher listener;
    private boolean value;

    public void setListener(FlagWatcher listener) {
        this.listener = listener;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        boolean changed = this.value != value;
        this.value = value;
        if (changed) listener.notifyChanged();
    }

}
