/*
 * Packs the arguments for one of two calls into shared untyped fields and replays them when
 * invoked with a k_2 and a boxed Integer. Each constructor fixes kind, and kind decides how invoke
 * casts first, second and third back. Kind 0 builds the monitoring card from the GuardConfig,
 * GuardState, value and action. Kind 1 passes the b_2 text, the String and the o_2 style to
 * g2_2.a.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.core.GuardConfig;
import io.github.ixveren.jiarenxia.guardian.core.GuardState;

import h1.o_2;

import n5.a_2;
import n5.e_2;

import app.ui.layout.g2_2;

import r0.h_2;
import r0.k_2;

import t1.b_2;

import z4.m_2;

public final class GuardConfigBlock implements e_2 {
    public final int kind;
    /**
     * first, second and third hold different types for each kind; invoke's casts only succeed
     * because each constructor stores them in the order its branch reads them.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int flags;
    public final long value;

    public GuardConfigBlock(GuardConfig guardConfig, GuardState guardState, long j, a_2 action, int i) {
        this.kind = 0;
        this.first = guardConfig;
        this.second = guardState;
        this.value = j;
        this.third = action;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return GuardianHomeKt.monitoringCardContent((GuardConfig) this.first, (GuardState) this.second, this.value, (a_2) this.third, this.flags, (k_2) obj, ((Integer) obj2).intValue());
            default:
                // This branch ignores obj2 and instead passes the stored flags with the lowest bit
                // set (for example 4 becomes 5). It then returns the constant m_2.a rather than
                // anything from g2_2.a.
                g2_2.a((b_2) this.first, (String) this.second, (o_2) this.third, this.value, (k_2) obj, h_2.z(this.flags | 1));
                return m_2.a;
        }
    }

    public GuardConfigBlock(b_2 text, String str, o_2 style, long j, int i) {
        this.kind = 1;
        this.first = text;
        this.second = str;
        this.third = style;
        this.value = j;
        this.flags = i;
    }
}
