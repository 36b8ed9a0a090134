/*
 * Watches a CheckBox so a condition group counts it as met while checked, and reports each check
 * change both to the group and to an analytics aspect. The constructor installs itself as the
 * box's check listener and detach removes it. Each callback wraps its arguments in an AspectJ join
 * point built from a static description that is made once, when the class loads.
 */
package com.zensalia.rubik.framework.binding;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CheckBoxBinding extends ConditionWatcher<CheckBox> implements CompoundButton.OnCheckedChangeListener {
    private static JoinPoint.StaticPart onCheckedChangedPart = null;

    static {
        initStaticParts();
    }

    // 埋点切面使用的连接点描述
    private static void initStaticParts() {
        Factory factory = new Factory("CheckboxSourceItem.java", CheckBoxBinding.class);
        onCheckedChangedPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCheckedChanged", "com.zensalia.rubik.framework.witness.CheckboxSourceItem",
                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 29);
    }

    public CheckBoxBinding(CheckBox view) {
        super(view);
        view.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean isConditionMet(CheckBox view) {
        return view.isChecked();
    }

    @Override
    protected void detach() {
        super.detach();
        // Clearing the listener stops later check changes from calling notifyChanged on a watcher
        // whose group is now null.
        view.setOnCheckedChangeListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onCheckedChangedPart, this, this, buttonView,
                    Conversions.booleanObject(isChecked));
            try {
                notifyChanged();
            } finally {
                // In a finally block so the analytics aspect still sees the event when
                // notifyChanged throws.
                CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged, checked or not, without wrapping it or declaring
            // it.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
