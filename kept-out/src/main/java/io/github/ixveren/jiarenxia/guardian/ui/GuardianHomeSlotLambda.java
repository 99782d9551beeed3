/*
 * Two-argument callback holding a single r0.y0_2. It casts its arguments to r0.k_2 and Integer and
 * passes them, with that state, to restartStateLabel, restartStateBadge or restartStateRow for
 * mode 0, mode 1 or any other mode.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public final class GuardianHomeSlotLambda implements n5.e_2 {
    public final int mode;
    public final r0.y0_2 state;

    public GuardianHomeSlotLambda(r0.y0_2 state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override // n5.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        final int currentMode = this.mode;
        final r0.k_2 composer = (r0.k_2)composerObj;
        // Unboxing happens before the switch, so a null second argument throws
        // NullPointerException in every mode.
        final int changed = (Integer)changedObj;
        switch (currentMode) {
            case 0:
                {
                    return GuardianHomeKt.restartStateLabel(this.state, composer, changed);
                }
            case 1:
                {
                    return GuardianHomeKt.restartStateBadge(this.state, composer, changed);
                }
            default:
                {
                    return GuardianHomeKt.restartStateRow(this.state, composer, changed);
                }
        }
    }
}
