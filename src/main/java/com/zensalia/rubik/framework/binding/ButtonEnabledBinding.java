/*
 * Drives a Button's enabled state from a condition group's result; the superclass constructor
 * disables the button at once.
 */
package com.zensalia.rubik.framework.binding;

import android.widget.Button;

public class ButtonEnabledBinding extends EnabledBinding<Button> {


    public ButtonEnabledBinding(Button target) {
        super(target);
    }

    @Override
    public void applyEnabled(Button target, boolean enabled) {
        target.setEnabled(enabled);
    }

}
