/*
 * Selector 0 forwards the boolean, a List and a c_2 to permissionsRow; selector 1 returns the
 * h1.o_2 from x1_2.b, built from a z.y0_2 and an s.i_2. The second path makes three helper objects
 * in order, each feeding the next, and stores each through composer.f0 when it is new.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import app.guardian.ui.l_2;

import i2.o1_2;

import java.util.List;

import n5.c_2;
import n5.f_2;

import r.f2_2;
import r.n1_2;
import r.x1_2;

// Selector 0: permission list item content; selector 1: composed modifier that builds a scrollable from the state.
public final class PermissionsRowLambda implements f_2 {
    public final int selector;
    /**
     * Typed Object because it is a List for selector 0 and a z.y0_2 for selector 1; the casts in
     * invoke rely on the constructor that set the selector.
     */
    public final Object status;
    public final boolean item;
    public final Object actions;

    public PermissionsRowLambda(z.y0_2 status, boolean item, s.i_2 actions) {
        this.selector = 1;
        this.status = status;
        this.item = item;
        this.actions = actions;
    }

    public PermissionsRowLambda(boolean item, List status,
                          c_2 actions) {
        this.selector = 0;
        this.item = item;
        this.status = status;
        this.actions = actions;
    }

    @Override
    public Object invoke(Object $this$item, Object $composer, Object $force) {
        Object result;
        switch (this.selector) {
            case 0:
                result = GuardianPermissionsKt.permissionsRow(this.item,
                    (List) this.status, (c_2) this.actions,
                    (u.t_2) $this$item, (r0.k_2) $composer,
                    ((Integer) $force).intValue());
                break;
            default:
                {
                    z.y0_2 state = (z.y0_2) this.status;
                    r0.i1_2 orientation = state.f;
                    s.i_2 interactionSource = (s.i_2) this.actions;
                    r0.e0_2 composer = (r0.e0_2) $composer;
                    composer.W(-2137546592);
                    Object layoutDirection = composer.j(o1_2.n);
                    // rtl is true only when the value read from composer.j equals e3.m_2.Rtl; with
                    // horizontal orientation, rtl true gives reverse false and rtl false gives
                    // reverse true.
                    boolean rtl = layoutDirection == e3.m_2.Rtl;
                    // Reverse unless the orientation is horizontal in a right-to-left layout.
                    boolean reverse = (n1_2) orientation.getValue() == n1_2.Vertical || !rtl;
                    boolean stateChanged = composer.f(state);
                    Object onDelta = composer.L();
                    r0.e_2 empty = r0.j_2.a;
                    // A new w2.f_2 is made when composer.f(state) is true or the stored object is
                    // the shared empty value.
                    if (stateChanged || onDelta == empty) {
                        onDelta = new w2.f_2(3, state);
                        composer.f0(onDelta);
                    }
                    r0.y0_2 onDeltaState = r0.h_2.x((c_2) onDelta, composer);
                    Object scrollable = composer.L();
                    // Unlike onDelta, the r.m_2 is rebuilt only on the empty value and not when
                    // state changes, and it holds onDeltaState rather than onDelta itself.
                    if (scrollable == empty) {
                        l_2 deltaHandler = new l_2(onDeltaState, 9);
                        r.m_2 scrollableState = new r.m_2(deltaHandler);
                        composer.f0(scrollableState);
                        scrollable = scrollableState;
                    }
                    f2_2 scrollableState = (f2_2) scrollable;
                    // The two composer.f calls are joined with a non-short-circuit |, so both run
                    // on every pass even when the first is already true.
                    boolean dependenciesChanged = composer.f(scrollableState) | composer.f(state);
                    Object dragState = composer.L();
                    if (dependenciesChanged || dragState == empty) {
                        dragState = new z.x0_2(scrollableState, state);
                        composer.f0(dragState);
                    }
                    // Both conditions must hold: item false, or state.b.g() returning 0.0F, gives
                    // enabled false.
                    boolean enabled = this.item && state.b.g() != 0.0F;
                    h1.o_2 modifier = x1_2.b((z.x0_2) dragState, (n1_2) orientation.getValue(),
                        enabled, reverse, interactionSource);
                    composer.q(false);
                    result = modifier;
                }
                break;
        }
        return result;
    }
}
