/*
 * Routes one three-argument call to one of thirty static content functions, chosen by an int fixed
 * at construction. Each call casts scope to u.i1_2 and composer to r0.k_2, unboxes changed to an
 * int, forwards all three and returns whatever the chosen function returns. Selectors 0 and 1
 * reach ComposableSingletons$GuardianDrillKt, and every other value reaches
 * ComposableSingletons$GuardianHomeKt. The object holds no state besides the selector, so one
 * instance can be called repeatedly with the same outcome choice.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.f_2;

// Dispatches to the composable singleton lambdas of the drill and home screens by selector.
public final class ComposableSingletonLambda implements f_2 {
    /**
     * Chooses the target in invoke, and because it is final an instance always calls the same
     * function; the constructor accepts any int, and values outside 0 to 28 are not rejected.
     */
    public final int selector;

    /**
     * No range check is made here, so a bad selector shows up only as the default branch in
     * invoke, never as an error.
     */
    public ComposableSingletonLambda(int selector) {
        this.selector = selector;
    }

    /**
     * The casts run on every call: a scope or composer of another type throws ClassCastException,
     * and a null or non-Integer changed throws NullPointerException or ClassCastException before
     * any target runs.
     */
    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        Object result;
        // Cases are matched exactly, and the index in each target name equals its case label, e.g.
        // selector 7 calls slotContent7.
        switch (this.selector) {
            case 0:
                // Drill targets occupy only selectors 0 and 1; since each case names its target
                // explicitly, adding a case shifts no other mapping.
                result = ComposableSingletons$GuardianDrillKt.slotContent0((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 1:
                result = ComposableSingletons$GuardianDrillKt.slotContent1((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 2:
                // From selector 2 on, every target lives in ComposableSingletons$GuardianHomeKt
                // and takes the same argument order: scope, composer, then the unboxed changed
                // value.
                result = ComposableSingletons$GuardianHomeKt.slotContent2((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 3:
                result = ComposableSingletons$GuardianHomeKt.slotContent3((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 4:
                result = ComposableSingletons$GuardianHomeKt.slotContent4((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 5:
                result = ComposableSingletons$GuardianHomeKt.slotContent5((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 6:
                result = ComposableSingletons$GuardianHomeKt.slotContent6((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 7:
                result = ComposableSingletons$GuardianHomeKt.slotContent7((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 8:
                result = ComposableSingletons$GuardianHomeKt.slotContent8((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 9:
                result = ComposableSingletons$GuardianHomeKt.slotContent9((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 10:
                result = ComposableSingletons$GuardianHomeKt.slotContent10((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 11:
                result = ComposableSingletons$GuardianHomeKt.slotContent11((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 12:
                result = ComposableSingletons$GuardianHomeKt.slotContent12((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 13:
                result = ComposableSingletons$GuardianHomeKt.slotContent13((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 14:
                result = ComposableSingletons$GuardianHomeKt.slotContent14((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 15:
                result = ComposableSingletons$GuardianHomeKt.slotContent15((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 16:
                result = ComposableSingletons$GuardianHomeKt.slotContent16((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 17:
                result = ComposableSingletons$GuardianHomeKt.slotContent17((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 18:
                result = ComposableSingletons$GuardianHomeKt.slotContent18((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 19:
                result = ComposableSingletons$GuardianHomeKt.slotContent19((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 20:
                result = ComposableSingletons$GuardianHomeKt.slotContent20((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 21:
                result = ComposableSingletons$GuardianHomeKt.slotContent21((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 22:
                result = ComposableSingletons$GuardianHomeKt.slotContent22((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 23:
                result = ComposableSingletons$GuardianHomeKt.slotContent23((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 24:
                result = ComposableSingletons$GuardianHomeKt.slotContent24((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 25:
                result = ComposableSingletons$GuardianHomeKt.slotContent25((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 26:
                result = ComposableSingletons$GuardianHomeKt.slotContent26((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 27:
                result = ComposableSingletons$GuardianHomeKt.slotContent27((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            case 28:
                result = ComposableSingletons$GuardianHomeKt.slotContent28((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
            // Catches 29 and every value not listed above, including negatives, so a selector of
            // -1 or 40 also calls slotContent29; a new selector needs its own case before this
            // one.
            default:
                result = ComposableSingletons$GuardianHomeKt.slotContent29((u.i1_2) scope, (r0.k_2) composer, ((Integer) changed).intValue());
                break;
        }
        // The result is returned as the target gave it, with no wrapping or fallback, so a null
        // from the target reaches the caller as null.
        return result;
    }

}
