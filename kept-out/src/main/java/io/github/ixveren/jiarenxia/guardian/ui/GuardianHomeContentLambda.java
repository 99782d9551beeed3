/*
 * Three-argument callback bound to one GuardConfig. It casts its arguments to u.i1_2, r0.k_2 and
 * Integer and hands them, with the config, to one of three GuardianHomeKt row functions chosen by
 * mode.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.core.GuardConfig;

import n5.f_2;

public final class GuardianHomeContentLambda implements f_2 {
    public final int mode;
    public final GuardConfig config;

    public GuardianHomeContentLambda(int mode, GuardConfig config) {
        this.mode = mode;
        this.config = config;
    }

    @Override // n5.f_2
    public final Object invoke(Object scopeObj, Object composerObj, Object changedObj) {
        // All casts and the unboxing run before the switch. A wrong argument type therefore throws
        // ClassCastException in every mode, and a null changedObj throws NullPointerException.
        final int currentMode = this.mode;
        final u.i1_2 content = (u.i1_2)scopeObj;
        final r0.k_2 composer = (r0.k_2)composerObj;
        final int changed = (Integer)changedObj;
        switch (currentMode) {
            case 0:
                {
                    return GuardianHomeKt.configRowContent(this.config, content, composer, changed);
                }
            case 1:
                {
                    return GuardianHomeKt.configRowLabel(this.config, content, composer, changed);
                }
            default:
                {
                    return GuardianHomeKt.configRowSwitch(this.config, content, composer, changed);
                }
        }
    }
}
