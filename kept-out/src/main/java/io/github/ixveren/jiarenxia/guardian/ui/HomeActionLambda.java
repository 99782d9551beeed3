/*
 * Forwards a stored GuardianHomeUi and GuardianHomeCallbacks, plus the composer and unboxed
 * $force, to homeAction0 or homeAction1 and returns that call's result.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.e_2;

// Composable lambda over the home UI and callbacks; the selector picks the body.
public final class HomeActionLambda implements e_2 {
    public final int selector;
    public final GuardianHomeUi ui;
    public final GuardianHomeCallbacks callbacks;

    public HomeActionLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks, int selector) {
        this.selector = selector;
        this.ui = ui;
        this.callbacks = callbacks;
    }

    @Override
    public Object invoke(Object $composer, Object $force) {
        switch (this.selector) {
            case 0:
                return GuardianHomeKt.homeAction0(this.ui, this.callbacks, (r0.k_2) $composer, ((Integer) $force).intValue());
            // Any selector other than 0, not just 1, lands here; each branch returns directly, so
            // no result variable is needed.
            default:
                return GuardianHomeKt.homeAction1(this.ui, this.callbacks, (r0.k_2) $composer, ((Integer) $force).intValue());
        }
    }

}
