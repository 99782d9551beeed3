/*
 * Three-argument callback with three untyped slots. For each mode it casts the slots to the types
 * one column-content function needs and passes them with the cast u.t_2, r0.k_2 and Integer
 * arguments. Mode 0 goes to GuardianDrillKt, modes 1 and 2 go to GuardianHomeKt, and mode 3 goes
 * to GuardianPermissionsKt.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.core.GuardConfig;
import io.github.ixveren.jiarenxia.guardian.core.GuardState;

import java.util.List;

import n5.f_2;

public final class GuardianScreenLambda implements f_2 {
    public final int mode;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Callers must store values whose types fit the casts for the mode given; a mismatch shows up
     * only later, as ClassCastException inside invoke.
     */
    public GuardianScreenLambda(Object primary, Object secondary, Object tertiary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override // n5.f_2
    public final Object invoke(Object scopeObj, Object composerObj, Object changedObj) {
        switch (this.mode) {
            case 0: {
                final u.t_2 column = (u.t_2)scopeObj;
                final r0.k_2 composer = (r0.k_2)composerObj;
                final Integer changed = (Integer)changedObj;
                return GuardianDrillKt.drillColumnContent((String)this.primary, (String)this.secondary, (n5.a_2)this.tertiary, column, composer, changed);
            }
            case 1: {
                final u.t_2 column = (u.t_2)scopeObj;
                final r0.k_2 composer2 = (r0.k_2)composerObj;
                final Integer changed = (Integer)changedObj;
                return GuardianHomeKt.statusColumnContent((GuardConfig)this.primary, (GuardState)this.secondary, (r0.x0_2)this.tertiary, column, composer2, changed);
            }
            case 2: {
                final u.t_2 column = (u.t_2)scopeObj;
                final r0.k_2 composer3 = (r0.k_2)composerObj;
                final Integer changed = (Integer)changedObj;
                // Mode 2 holds the same two model types as mode 1 but in swapped slots: GuardState
                // in primary, GuardConfig in secondary.
                return GuardianHomeKt.actionsColumnContent((GuardState)this.primary, (GuardConfig)this.secondary, (GuardianHomeCallbacks)this.tertiary, column, composer3, changed);
            }
            default: {
                final u.t_2 column = (u.t_2)scopeObj;
                final r0.k_2 composer = (r0.k_2)composerObj;
                final Integer changed = (Integer)changedObj;
                // Mode 3 reads primary, tertiary, then secondary, matching the List, n5.a_2 and
                // n5.c_2 stored by the three-argument constructor.
                return GuardianPermissionsKt.permissionsColumnContent((List)this.primary, (n5.a_2)this.tertiary, (n5.c_2)this.secondary, column, composer, changed);
            }
        }
    }

    /**
     * This overload always gives mode 3 and swaps the slot order: action goes into tertiary and
     * callback into secondary.
     */
    public GuardianScreenLambda(List items, n5.a_2 action, n5.c_2 callback) {
        this.mode = 3;
        this.primary = items;
        this.tertiary = action;
        this.secondary = callback;
    }
}
