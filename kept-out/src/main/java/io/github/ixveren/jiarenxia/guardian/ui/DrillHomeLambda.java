/*
 * Holds a GuardianHomeUi, GuardianHomeCallbacks and an int, and on invoke passes them with the
 * composer and unboxed $force to one of three static functions, returning that function's result.
 * Selectors 0 and 1 call into GuardianDrillKt, and any other value calls drillHome2 in
 * GuardianHomeKt.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.e_2;

// Composable lambda over the home UI, callbacks and change flags; the selector picks the body.
public final class DrillHomeLambda implements e_2 {
    public final int selector;
    public final GuardianHomeUi ui;
    public final GuardianHomeCallbacks callbacks;

    /**
     * Forwarded unchanged to the target on every call.
     */
    public final int changed;

    public DrillHomeLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks,
                     int changed, int selector) {
        this.selector = selector;
        this.ui = ui;
        this.callbacks = callbacks;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object $composer, Object $force) {
        Object result;
        switch (this.selector) {
            case 0:
                result = GuardianDrillKt.drillHome0(this.ui, this.callbacks,
                    this.changed, (r0.k_2) $composer, ((Integer) $force).intValue());
                break;
            case 1:
                result = GuardianDrillKt.drillHome1(this.ui, this.callbacks,
                    this.changed, (r0.k_2) $composer, ((Integer) $force).intValue());
                break;
            // Catches 2 and every unmatched selector, so an out-of-range value runs drillHome2
            // without any error.
            default:
                result = GuardianHomeKt.drillHome2(this.ui, this.callbacks,
                    this.changed, (r0.k_2) $composer, ((Integer) $force).intValue());
                break;
        }
        return result;
    }
}
