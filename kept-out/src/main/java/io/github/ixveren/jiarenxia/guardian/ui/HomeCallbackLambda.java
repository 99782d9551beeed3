/*
 * Forwards stored GuardianHomeCallbacks together with each call's item scope, composer and unboxed
 * $force to one of five callbackItem functions in GuardianHomeKt, returning that function's
 * result. Unlike its sibling lambdas it holds no GuardianHomeUi.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.f_2;

// Lazy item lambda that hands the home callbacks to the selected item body.
public final class HomeCallbackLambda implements f_2 {
    public final GuardianHomeCallbacks callbacks;
    public final int selector;

    /**
     * The parameter selectors is stored as selector with no range check.
     */
    public HomeCallbackLambda(GuardianHomeCallbacks callbacks, int selectors) {
        this.callbacks = callbacks;
        this.selector = selectors;
    }

    /**
     * A $this$item that is not a u.t_2 throws ClassCastException before any target runs.
     */
    @Override
    public Object invoke(Object $this$item, Object $composer, Object $force) {
        switch (this.selector) {
            case 0:
                return GuardianHomeKt.callbackItem0(this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            case 1:
                return GuardianHomeKt.callbackItem1(this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            case 2:
                return GuardianHomeKt.callbackItem2(this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            case 3:
                return GuardianHomeKt.callbackItem3(this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            // callbackItem4 runs for 4 and for any unmatched value, e.g. 9 or -1.
            default:
                return GuardianHomeKt.callbackItem4(this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
        }
    }
}
