/*
 * Binds a GuardianHomeUi, an a_2 action and flags. On invoke with a k_2 and a boxed Integer it
 * forwards all of them to one of three GuardianHomeKt functions chosen by kind: 0 for
 * settingsEntryCard, 1 for drillEntryAction and any other value for drillStatusAction.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;
import n5.e_2;

import r0.k_2;

public final class GuardianHomeAction implements e_2 {
    public final int kind;
    public final GuardianHomeUi ui;
    public final a_2 action;
    public final int flags;

    /**
     * Note the argument order: i is stored as flags and the trailing i2 as kind.
     */
    public GuardianHomeAction(GuardianHomeUi guardianHomeUi, a_2 action, int i, int i2) {
        this.kind = i2;
        this.ui = guardianHomeUi;
        this.action = action;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        k_2 composer = (k_2) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return GuardianHomeKt.settingsEntryCard(this.ui, this.action, this.flags, composer, intValue);
            case 1:
                return GuardianHomeKt.drillEntryAction(this.ui, this.action, this.flags, composer, intValue);
            default:
                return GuardianHomeKt.drillStatusAction(this.ui, this.action, this.flags, composer, intValue);
        }
    }
}
