/*
 * Counts an ObservableFlag as met while its value is true, registering itself as the flag's
 * listener so setValue reports changes.
 */
package com.zensalia.rubik.framework.binding;

public class FlagWatcher extends ConditionWatcher<ObservableFlag> {

    public FlagWatcher(ObservableFlag observableFlag) {
        super(observableFlag);
        observableFlag.setListener(this);
    }

    @Override
    public boolean isConditionMet(ObservableFlag view) {
        return view.getValue();
    }

}
