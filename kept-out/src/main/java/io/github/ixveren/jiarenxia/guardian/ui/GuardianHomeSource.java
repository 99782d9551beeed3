/*
 * Serves as a no-argument a_2 that forwards the stored GuardianHomeCallbacks and y0_2 state to one
 * of four GuardianHomeKt functions each time a() is called. Kind 0 selects
 * guardianSettingsCallback, 1 guardianHomeRowAction, 2 guardianHomeSave, and any other value
 * guardianHomeDismiss. The function's return value is passed back unchanged.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;

import r0.y0_2;

public final class GuardianHomeSource implements a_2 {
    public final int kind;
    public final GuardianHomeCallbacks callbacks;
    public final y0_2 state;

    public GuardianHomeSource(GuardianHomeCallbacks guardianHomeCallbacks, y0_2 mutableState, int i) {
        this.kind = i;
        this.callbacks = guardianHomeCallbacks;
        this.state = mutableState;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return GuardianHomeKt.guardianSettingsCallback(this.callbacks, this.state);
            case 1:
                return GuardianHomeKt.guardianHomeRowAction(this.callbacks, this.state);
            case 2:
                return GuardianHomeKt.guardianHomeSave(this.callbacks, this.state);
            default:
                return GuardianHomeKt.guardianHomeDismiss(this.callbacks, this.state);
        }
    }
}
