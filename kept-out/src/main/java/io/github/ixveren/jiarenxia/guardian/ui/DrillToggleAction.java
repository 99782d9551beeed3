/*
 * Captures a one-argument callback and a boolean when built, and acts on them only later when a()
 * is called.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;
import n5.c_2;

// No-argument action; selectors 1 and 2 pass the negated value to the callback.
public final class DrillToggleAction implements a_2 {
    public final int selector;
    public final c_2 callback;

    public final boolean value;

    public DrillToggleAction(c_2 callback, boolean value, int selector) {
        this.selector = selector;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public Object a() {
        Object result;
        switch (this.selector) {
            // Selector 0 defers to drillToggle and returns its result instead of z4.m_2.a.
            case 0:
                result = GuardianDrillKt.drillToggle(this.callback, this.value);
                break;
            case 1:
                this.callback.b(Boolean.valueOf(!this.value));
                result = z4.m_2.a;
                break;
            // Also reached by any selector besides 0 and 1; for example, a stored value of true
            // sends Boolean.FALSE to the callback.
            default:
                this.callback.b(Boolean.valueOf(!this.value));
                result = z4.m_2.a;
                break;
        }
        return result;
    }
}
