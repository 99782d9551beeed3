/*
 * Two-argument callback that stores five values and forwards them to one of three targets. On
 * invoke it casts the first argument to r0.k_2 and the second to Integer. Each constructor fixes
 * mode along with the runtime types held in ui, callbacks and options, and invoke casts them back
 * according to mode.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import app.ui.layout.e7;
import app.ui.layout.g7;
import app.ui.layout.j6;

public final class GuardianHomeComposeLambda implements n5.e_2 {
    public final int mode;
    public final Object ui;
    public final Object callbacks;
    public final Object options;
    public final int index;
    public final int count;

    /**
     * Mode 0 stores a String in ui, an n5.c_2 in callbacks and an n5.a_2 in options, matching the
     * casts in the first case.
     */
    public GuardianHomeComposeLambda(String text, int index, n5.c_2 callbacks, n5.a_2 options, int count) {
        this.mode = 0;
        this.ui = text;
        this.index = index;
        this.callbacks = callbacks;
        this.options = options;
        this.count = count;
    }

    public GuardianHomeComposeLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks, GuardianHomeOptions options, int index, int count) {
        this.mode = 1;
        this.ui = ui;
        this.callbacks = callbacks;
        this.options = options;
        this.index = index;
        this.count = count;
    }

    /**
     * This overload always gives mode 2, whatever variant is. Here callbacks holds a g7 and
     * options a j6.
     */
    public GuardianHomeComposeLambda(h1.o_2 modifier, int index, g7 callbacks, int count, j6 options, int variant) {
        this.mode = 2;
        this.ui = modifier;
        this.index = index;
        this.callbacks = callbacks;
        this.count = count;
        this.options = options;
    }

    @Override // n5.e_2
    public final Object invoke(Object ui, Object changedObj) {
        switch (this.mode) {
            case 0: {
                final r0.k_2 composer = (r0.k_2)ui;
                final int changed = (Integer)changedObj;
                return GuardianHomeKt.restartLabeledRow((String)this.ui, this.index, (n5.c_2)this.callbacks, (n5.a_2)this.options, this.count, composer, changed);
            }
            case 1: {
                final r0.k_2 composer2 = (r0.k_2)ui;
                final int changed = (Integer)changedObj;
                return GuardianHomeKt.restartGuardianHome((GuardianHomeUi)this.ui, (GuardianHomeCallbacks)this.callbacks, (GuardianHomeOptions)this.options, this.index, this.count, composer2, changed);
            }
            // Mode 2 alone ignores changedObj and passes r0.h_2.z(3079) instead. It then returns
            // z4.m_2.a rather than a callee's result.
            default: {
                final r0.k_2 composer4 = (r0.k_2)ui;
                e7.k((h1.o_2)this.ui, this.index, (g7)this.callbacks, this.count, (j6)this.options, composer4, r0.h_2.z(3079));
                return z4.m_2.a;
            }
        }
    }
}
