/*
 * No-argument action bound to a GuardianHomeCallbacks and an item index. a() passes both to one of
 * four GuardianHomeKt item handlers selected by mode.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public final class GuardianHomeActionLambda implements n5.a_2 {
    public final int mode;
    public final GuardianHomeCallbacks callbacks;
    public final int index;

    public GuardianHomeActionLambda(GuardianHomeCallbacks callbacks, int index, int mode) {
        this.mode = mode;
        this.callbacks = callbacks;
        this.index = index;
    }

    @Override // n5.a_2
    public final Object a() {
        switch (this.mode) {
            case 0:
                return GuardianHomeKt.onItemRemove(this.callbacks, this.index);
            case 1:
                return GuardianHomeKt.onItemEdit(this.callbacks, this.index);
            case 2:
                return GuardianHomeKt.onItemSelect(this.callbacks, this.index);
            // Modes other than 0, 1 and 2 all go to onItemMove, so an out-of-range mode is not
            // rejected.
            default:
                return GuardianHomeKt.onItemMove(this.callbacks, this.index);
        }
    }
}
