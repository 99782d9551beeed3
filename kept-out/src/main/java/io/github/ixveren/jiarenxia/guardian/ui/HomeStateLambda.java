/*
 * Forwards a stored GuardianHomeUi, GuardianHomeCallbacks and an a_2 action, plus each call's
 * u.t_2 receiver, composer and unboxed $changed, to one of three homeState functions in
 * GuardianHomeKt and returns its result.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;
import n5.f_2;

// Lazy list content lambda over the home UI, callbacks and an action; the selector picks the body.
public final class HomeStateLambda implements f_2 {
    public final int selector;
    public final GuardianHomeUi ui;
    public final GuardianHomeCallbacks callbacks;
    /**
     * Filled from the constructor parameter named layout, and passed along uncalled as the third
     * argument.
     */
    public final a_2 mutableColumn;

    public HomeStateLambda(GuardianHomeUi ui, GuardianHomeCallbacks callbacks,
                     a_2 layout, int selector) {
        this.selector = selector;
        this.ui = ui;
        this.callbacks = callbacks;
        this.mutableColumn = layout;
    }

    /**
     * $this$LazyColumn must be a u.t_2 and $changed an Integer, or the casts throw before the
     * target runs.
     */
    @Override
    public Object invoke(Object $this$LazyColumn, Object $composer,
                          Object $changed) {
        Object result;
        switch (this.selector) {
            case 0:
                result = GuardianHomeKt.homeState0(this.ui, this.callbacks,
                    this.mutableColumn, (u.t_2) $this$LazyColumn,
                    (r0.k_2) $composer, ((Integer) $changed).intValue());
                break;
            case 1:
                result = GuardianHomeKt.homeState1(this.ui, this.callbacks,
                    this.mutableColumn, (u.t_2) $this$LazyColumn,
                    (r0.k_2) $composer, ((Integer) $changed).intValue());
                break;
            // Selector 2 and any unmatched value reach homeState2.
            default:
                result = GuardianHomeKt.homeState2(this.ui, this.callbacks,
                    this.mutableColumn, (u.t_2) $this$LazyColumn,
                    (r0.k_2) $composer, ((Integer) $changed).intValue());
                break;
        }
        return result;
    }
}
