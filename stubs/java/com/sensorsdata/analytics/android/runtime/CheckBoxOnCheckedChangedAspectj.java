/*
 * Stand-in for SensorsData's AspectJ runtime aspect after CompoundButton.OnCheckedChangeListener
 * .onCheckedChanged (com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj),
 * The woven call site hands it the join point after the listener body ran; the SDK reports to its
 * maker's analytics servers, which are not here, so the toggle is not recorded.
 */
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class CheckBoxOnCheckedChangedAspectj {

    private static final CheckBoxOnCheckedChangedAspectj INSTANCE = new CheckBoxOnCheckedChangedAspectj();

    public static CheckBoxOnCheckedChangedAspectj aspectOf() {
        return INSTANCE;
    }

    /** Would record the toggle as a click event; no service to send it to. */
    public void onCheckedChangedAOP(JoinPoint joinPoint) throws Throwable {
    }
}
