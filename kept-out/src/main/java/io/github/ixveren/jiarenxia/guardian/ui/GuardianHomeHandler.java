/*
 * Binds GuardianHomeCallbacks and, when invoked with a k_2 and a boxed Integer, forwards both to
 * GuardianHomeKt: guardianHomeBlock when kind is 0 and guardianHomeAlert for every other kind.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.e_2;

import r0.k_2;

public final class GuardianHomeHandler implements e_2 {
    public final int kind;
    public final GuardianHomeCallbacks callbacks;

    public GuardianHomeHandler(GuardianHomeCallbacks guardianHomeCallbacks, int i) {
        this.kind = i;
        this.callbacks = guardianHomeCallbacks;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        k_2 composer = (k_2) obj;
        // Unboxing happens before the switch, so a null second argument fails whichever kind is
        // set.
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return GuardianHomeKt.guardianHomeBlock(this.callbacks, composer, intValue);
            default:
                return GuardianHomeKt.guardianHomeAlert(this.callbacks, composer, intValue);
        }
    }
}
