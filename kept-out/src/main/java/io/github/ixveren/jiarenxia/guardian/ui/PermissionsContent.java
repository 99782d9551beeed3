/*
 * Carries a granted flag and a color and, when invoked with a k_2 and a boxed Integer, passes all
 * four values to GuardianPermissionsKt. Kind 0 calls renderPermStateIcon and any other kind calls
 * renderManualStatusIcon.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.e_2;

import r0.k_2;

public final class PermissionsContent implements e_2 {
    public final int kind;
    public final boolean granted;
    public final long color;

    /**
     * Parameter order differs from field order: the long is the color and the trailing boolean is
     * granted.
     */
    public PermissionsContent(int i, long j, boolean z) {
        this.kind = i;
        this.granted = z;
        this.color = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        k_2 composer = (k_2) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return GuardianPermissionsKt.renderPermStateIcon(this.granted, this.color, composer, intValue);
            default:
                return GuardianPermissionsKt.renderManualStatusIcon(this.granted, this.color, composer, intValue);
        }
    }
}
