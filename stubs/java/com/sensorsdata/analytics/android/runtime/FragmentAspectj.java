/*
 * Stand-in for SensorsData's AspectJ runtime aspect around Fragment.onCreateView
 * (com.sensorsdata.analytics.android.runtime.FragmentAspectj). The SDK reports to its maker's
 * analytics servers, which are not here. The woven call site hands it the join point; the stand-in
 * records nothing and runs the wrapped method body, so the fragment still builds its view.
 */
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.ProceedingJoinPoint;

public class FragmentAspectj {

    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    public static FragmentAspectj aspectOf() {
        return INSTANCE;
    }

    /** Runs the wrapped onCreateView and returns the view it built. */
    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }
}
