/*
 * Pairs GuardianHomeCallbacks with a y0_2 state and routes a two-argument call to GuardianHomeKt
 * by kind. What the arguments must be depends on kind. Kind 0, and any value above 2 or below 0,
 * expects two Strings and reaches manualContactAdded or guardianHomeTextAction. Kinds 1 and 2
 * expect a k_2 and a boxed Integer and reach guardianSettingsContent or guardianHomeConfirm.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.e_2;

import r0.k_2;
import r0.y0_2;

public final class GuardianHomeCallbackInvoker implements e_2 {
    public final int kind;
    public final GuardianHomeCallbacks callbacks;
    public final y0_2 state;

    public GuardianHomeCallbackInvoker(GuardianHomeCallbacks guardianHomeCallbacks, y0_2 mutableState, int i) {
        this.kind = i;
        this.callbacks = guardianHomeCallbacks;
        this.state = mutableState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        // Arguments stay untyped until a branch is chosen, because the same class takes either
        // Strings or a k_2 with an Integer depending on kind.
        Object obj3 = obj;
        Object obj4 = obj2;
        switch (i) {
            case 0:
                return GuardianHomeKt.manualContactAdded(this.callbacks, this.state, (String) obj3, (String) obj4);
            case 1:
                k_2 composer = (k_2) obj3;
                int intValue = ((Integer) obj4).intValue();
                return GuardianHomeKt.guardianSettingsContent(this.callbacks, this.state, composer, intValue);
            case 2:
                return GuardianHomeKt.guardianHomeConfirm(this.callbacks, this.state, (k_2) obj3, ((Integer) obj4).intValue());
            default:
                return GuardianHomeKt.guardianHomeTextAction(this.callbacks, this.state, (String) obj3, (String) obj4);
        }
    }
}
