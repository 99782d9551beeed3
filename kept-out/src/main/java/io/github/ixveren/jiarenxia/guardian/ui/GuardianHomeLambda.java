/*
 * Two-argument callback that captures a GuardianHomeUi, a GuardianHomeCallbacks, an n5.a_2 and an
 * index. On invoke it passes them, with the r0.k_2 and Integer arguments, to one of five
 * functions: restartDrillSection from GuardianDrillKt, or the status card, action row, contacts
 * card or footer function from GuardianHomeKt. Mode comes last in the constructor and never
 * changes.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public final class GuardianHomeLambda implements n5.e_2 {
    public final int mode;
    public final GuardianHomeUi ui;
    public final GuardianHomeCallbacks callbacks;
    public final n5.a_2 content;
    public final int index;

    /**
     * Every mode passes the same four values in the same order, so mode alone decides which
     * function receives them.
     */
    public GuardianHomeLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks, n5.a_2 content, int index, int mode) {
        this.mode = mode;
        this.ui = ui;
        this.callbacks = callbacks;
        this.content = content;
        this.index = index;
    }

    @Override // n5.e_2
    public final Object invoke(Object ui, Object changedObj) {
        switch (this.mode) {
            case 0:
                {
                    r0.k_2 composer = (r0.k_2)ui;
                    // Each case unboxes changedObj into an int, so a null second argument throws
                    // NullPointerException before any function is called.
                    final int changed = (Integer)changedObj;
                    return GuardianDrillKt.restartDrillSection(this.ui, this.callbacks, this.content, this.index, composer, changed);
                }
            case 1:
                {
                    r0.k_2 composer = (r0.k_2)ui;
                    final int changed = (Integer)changedObj;
                    return GuardianHomeKt.restartStatusCard(this.ui, this.callbacks, this.content, this.index, composer, changed);
                }
            case 2:
                {
                    r0.k_2 composer = (r0.k_2)ui;
                    final int changed = (Integer)changedObj;
                    return GuardianHomeKt.restartActionRow(this.ui, this.callbacks, this.content, this.index, composer, changed);
                }
            case 3:
                {
                    r0.k_2 composer = (r0.k_2)ui;
                    final int changed = (Integer)changedObj;
                    return GuardianHomeKt.restartContactsCard(this.ui, this.callbacks, this.content, this.index, composer, changed);
                }
            // Modes 4 and above, and any negative mode, all reach restartHomeFooter.
            default:
                {
                    r0.k_2 composer = (r0.k_2)ui;
                    final int changed = (Integer)changedObj;
                    return GuardianHomeKt.restartHomeFooter(this.ui, this.callbacks, this.content, this.index, composer, changed);
                }
        }
    }
}
