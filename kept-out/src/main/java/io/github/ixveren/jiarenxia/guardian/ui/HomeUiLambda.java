/*
 * Forwards a stored GuardianHomeUi and GuardianHomeCallbacks with each call's item scope, composer
 * and unboxed $force to one of four uiItem functions and returns its result.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.f_2;

// Lazy item lambda over the home UI and callbacks; the selector picks the body.
public final class HomeUiLambda implements f_2 {
    public final int selector;
    public final GuardianHomeUi ui;
    public final GuardianHomeCallbacks callbacks;

    /**
     * selectors is stored unchecked as selector.
     */
    public HomeUiLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks, int selectors) {
        this.selector = selectors;
        this.ui = ui;
        this.callbacks = callbacks;
    }

    @Override
    public Object invoke(Object $this$item, Object $composer, Object $force) {
        switch (this.selector) {
            // Only selector 0 calls into GuardianDrillKt, while 1 to 3 call GuardianHomeKt, and
            // the uiItem index still matches the selector.
            case 0:
                return GuardianDrillKt.uiItem0(this.ui, this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            case 1:
                return GuardianHomeKt.uiItem1(this.ui, this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            case 2:
                return GuardianHomeKt.uiItem2(this.ui, this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
            // Also reached by every unmatched selector.
            default:
                return GuardianHomeKt.uiItem3(this.ui, this.callbacks, (u.t_2) $this$item, (r0.k_2) $composer, ((Integer) $force).intValue());
        }
    }
}
