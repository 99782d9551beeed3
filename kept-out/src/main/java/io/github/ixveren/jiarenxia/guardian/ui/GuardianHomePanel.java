/*
 * Binds a GuardianHomeUi and takes three arguments (a receiver, a k_2 and a boxed Integer),
 * passing them with the UI to GuardianHomeKt. Kind 0 casts the receiver to t_2 for drillEntryCard.
 * Any other kind casts it to i1_2 for setupWizardPage, so the caller must match the receiver type
 * to kind.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.f_2;

import r0.k_2;

import u.i1_2;
import u.t_2;

public final class GuardianHomePanel implements f_2 {
    public final int kind;
    public final GuardianHomeUi ui;

    public GuardianHomePanel(GuardianHomeUi guardianHomeUi, int i) {
        this.kind = i;
        this.ui = guardianHomeUi;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.kind;
        GuardianHomeUi guardianHomeUi = this.ui;
        switch (i) {
            case 0:
                return GuardianHomeKt.drillEntryCard(guardianHomeUi, (t_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            default:
                return GuardianHomeKt.setupWizardPage(guardianHomeUi, (i1_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
        }
    }
}
