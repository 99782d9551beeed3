/*
 * Captures a GuardianHomeUi, GuardianHomeCallbacks, GuardianHomeOptions, an a_2 action and an int,
 * and on invoke forwards all five plus the composer and unboxed $force to homeOptions0 or
 * homeOptions1. The chosen function's result is returned as it is.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;
import n5.e_2;

// Composable lambda over the home UI, callbacks and options; the selector picks the body.
public final class HomeOptionsLambda implements e_2 {
    public final int selector;
    public final GuardianHomeUi ui;
    public final GuardianHomeCallbacks callbacks;
    public final GuardianHomeOptions secondary;
    /**
     * Passed through as the fourth argument; this class never calls it.
     */
    public final a_2 main;

    /**
     * Forwarded unchanged, separately from the $force value supplied on each call.
     */
    public final int changed;

    public HomeOptionsLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks,
                       GuardianHomeOptions secondary, a_2 main,
                       int changed, int selector) {
        this.selector = selector;
        this.ui = ui;
        this.callbacks = callbacks;
        this.secondary = secondary;
        this.main = main;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object $composer, Object $force) {
        Object result;
        switch (this.selector) {
            case 0:
                result = GuardianHomeKt.homeOptions0(this.ui, this.callbacks,
                    this.secondary, this.main, this.changed, (r0.k_2) $composer,
                    ((Integer) $force).intValue());
                break;
            // Any selector other than 0 uses homeOptions1.
            default:
                result = GuardianHomeKt.homeOptions1(this.ui, this.callbacks,
                    this.secondary, this.main, this.changed, (r0.k_2) $composer,
                    ((Integer) $force).intValue());
                break;
        }
        return result;
    }
}
