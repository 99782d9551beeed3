/*
 * Single-argument callback that unboxes its argument as a boolean. It forwards that value, with a
 * Context and three r0.y0_2 values, to GuardianTabKt.onToggleChange in mode 0 or onToggleResult in
 * any other mode.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import android.content.Context;

public final class GuardianTabToggleLambda implements n5.c_2 {
    public final int mode;
    public final Context context;
    public final r0.y0_2 stateA;
    public final r0.y0_2 stateB;
    public final r0.y0_2 stateC;

    public GuardianTabToggleLambda(Context context, r0.y0_2 stateA, r0.y0_2 stateB, r0.y0_2 stateC, int mode) {
        this.mode = mode;
        this.context = context;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
    }

    @Override // n5.c_2
    public final Object b(Object value) {
        final int currentMode = this.mode;
        // The cast runs before the switch, so a null or non-Boolean argument fails in every mode.
        final boolean booleanValue = (boolean)value;
        switch (currentMode) {
            case 0:
                {
                    return GuardianTabKt.onToggleChange(this.context, this.stateA, this.stateB, this.stateC, booleanValue);
                }
            default:
                {
                    return GuardianTabKt.onToggleResult(this.context, this.stateA, this.stateB, this.stateC, booleanValue);
                }
        }
    }
}
