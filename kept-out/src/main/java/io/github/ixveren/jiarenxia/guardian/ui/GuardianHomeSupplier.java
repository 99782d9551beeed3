/*
 * Holds two y0_2 states and on each a() call passes them, first then second, to a combining
 * function chosen by kind. Kind 0 uses combineStates, 1 uses guardianSettingsPair, and any other
 * kind uses GuardianTabKt.combineTabStates. Swapping the constructor arguments swaps the order the
 * target receives them.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;

import r0.y0_2;

public final class GuardianHomeSupplier implements a_2 {
    public final int kind;
    public final y0_2 firstState;
    public final y0_2 secondState;

    public GuardianHomeSupplier(y0_2 mutableState, y0_2 mutableState2, int i) {
        this.kind = i;
        this.firstState = mutableState;
        this.secondState = mutableState2;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return GuardianHomeKt.combineStates(this.firstState, this.secondState);
            case 1:
                return GuardianHomeKt.guardianSettingsPair(this.firstState, this.secondState);
            default:
                return GuardianTabKt.combineTabStates(this.firstState, this.secondState);
        }
    }
}
