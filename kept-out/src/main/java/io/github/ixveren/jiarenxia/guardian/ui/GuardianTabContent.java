/*
 * Carries one color value and is invoked with a k_2 and a boxed Integer. Kind 0 delegates to
 * GuardianHomeKt.enabledSectionEffect with that color; any other kind draws the fixed label "可选"
 * itself in that color.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import h1.l_2;

import n5.e_2;

import app.ui.layout.e6_2;
import app.ui.layout.w7;
import app.ui.layout.x7;

import r0.e0_2;
import r0.k_2;

import s2.n0_2;

import u.b_2;

import z4.m_2;

public final class GuardianTabContent implements e_2 {
    public final int kind;
    public final long color;

    public GuardianTabContent(long j, int i) {
        this.kind = i;
        this.color = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        long j = this.color;
        switch (i) {
            case 0:
                return GuardianHomeKt.enabledSectionEffect(j, (k_2) obj, ((Integer) obj2).intValue());
            default:
                k_2 composer = (k_2) obj;
                int intValue = ((Integer) obj2).intValue();
                e0_2 composerImpl = (e0_2) composer;
                // Both tests come from the low bits of the Integer: for 3, intValue & 1 is 1 and
                // (3 & 3) != 2 is true, while for 2 they give 0 and false. The label is drawn only
                // when O returns true; otherwise R is called and nothing is drawn.
                if (composerImpl.O(intValue & 1, (intValue & 3) != 2)) {
                    // The text style is field n of the w7 read from composerImpl with key x7.a, so
                    // it follows whatever that lookup returns at call time.
                    n0_2 textStyle = ((w7) composerImpl.j(x7.a)).n;
                    e6_2.b("可选", b_2.q(l_2.a, 8, 3), this.color, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle,
                            composerImpl, 48, 0, 131064);
                } else {
                    composerImpl.R();
                }
                return m_2.a;
        }
    }
}
