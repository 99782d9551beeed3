/*
 * Binds a List and, on a three-argument call, hands it with the receiver, a k_2 and a boxed
 * Integer to a renderer chosen by kind. Kind 0 treats the receiver as t_2 for
 * GuardianLogKt.renderLogEntries. Any other kind treats it as i1_2 for
 * GuardianPermissionsKt.permissionStepAction.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import java.util.List;

import n5.f_2;

import r0.k_2;

import u.i1_2;
import u.t_2;

public final class GuardianPanelContent implements f_2 {
    public final int kind;
    public final List items;

    /**
     * The list is stored by reference; this class never reads or changes its contents itself.
     */
    public GuardianPanelContent(int i, List list) {
        this.kind = i;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.kind;
        List list = this.items;
        switch (i) {
            case 0:
                return GuardianLogKt.renderLogEntries(list, (t_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            default:
                return GuardianPermissionsKt.permissionStepAction(list, (i1_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
        }
    }
}
