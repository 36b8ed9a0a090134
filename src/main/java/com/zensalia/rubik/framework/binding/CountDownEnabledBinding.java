/*
 * Enables or disables a CountDownTextView from a condition group's result; like every
 * EnabledBinding, it starts disabled.
 */
package com.zensalia.rubik.framework.binding;

import com.zensalia.rubik.view.CountDownTextView;

public class CountDownEnabledBinding extends EnabledBinding<CountDownTextView>{

    public CountDownEnabledBinding(CountDownTextView target) {
        super(target);
    }

    @Override
    public void applyEnabled(CountDownTextView target, boolean enabled) {
        target.setEnabled(enabled);
    }

}
