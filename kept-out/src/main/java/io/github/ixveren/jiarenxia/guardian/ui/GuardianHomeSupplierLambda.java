/*
 * No-argument action over an n5.c_2 that calls GuardianHomeKt.onConfirmClick for mode 0 and
 * onCancelClick for every other mode, returning the callee's result.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public final class GuardianHomeSupplierLambda implements n5.a_2 {
    public final int mode;
    public final n5.c_2 callbacks;

    public GuardianHomeSupplierLambda(n5.c_2 callbacks, int mode) {
        this.mode = mode;
        this.callbacks = callbacks;
    }

    @Override // n5.a_2
    public final Object a() {
        switch (this.mode) {
            case 0:
                return GuardianHomeKt.onConfirmClick(this.callbacks);
            default:
                return GuardianHomeKt.onCancelClick(this.callbacks);
        }
    }
}
