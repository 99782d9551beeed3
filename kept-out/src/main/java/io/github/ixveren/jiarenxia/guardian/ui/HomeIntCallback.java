/*
 * Receives a boxed int, unboxes it and passes it with stored GuardianHomeCallbacks and an r0.y0_2
 * to one of four intCallback functions, returning that function's result.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.c_2;

// One-argument callback taking an int value, bound to the home callbacks and a state.
public final class HomeIntCallback implements c_2 {
    public final int selector;
    public final GuardianHomeCallbacks callbacks;
    public final r0.y0_2 state;

    /**
     * The target argument is kept in the state field, and the int named selectors becomes
     * selector.
     */
    public HomeIntCallback(GuardianHomeCallbacks callbacks, r0.y0_2 target, int selectors) {
        this.selector = selectors;
        this.callbacks = callbacks;
        this.state = target;
    }

    @Override
    public Object b(Object value) {
        switch (this.selector) {
            case 0:
                return GuardianHomeKt.intCallback0(this.callbacks, this.state, ((Integer) value).intValue());
            case 1:
                return GuardianHomeKt.intCallback1(this.callbacks, this.state, ((Integer) value).intValue());
            case 2:
                return GuardianHomeKt.intCallback2(this.callbacks, this.state, ((Integer) value).intValue());
            // Selector 3 and any unmatched value call intCallback3; a null value throws
            // NullPointerException on unboxing.
            default:
                return GuardianHomeKt.intCallback3(this.callbacks, this.state, ((Integer) value).intValue());
        }
    }
}
