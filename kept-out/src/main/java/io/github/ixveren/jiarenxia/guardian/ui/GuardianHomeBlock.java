/*
 * Stores up to five arguments in untyped fields and, when invoked with a k_2 and a boxed Integer,
 * replays them into one of three calls picked by kind. Kind 0 hands the home UI, callbacks and
 * three actions to settingsCardChoice together with obj2. Kind 1 goes to n.d_2.c and any other
 * kind to m2_2.a; these two ignore obj2 and return the constant m_2.a.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;
import n5.c_2;
import n5.e_2;

import app.ui.layout.g1_2;
import app.ui.layout.m2_2;
import app.ui.layout.m3_2;
import app.ui.layout.n4_2;
import app.ui.layout.w7;

import r0.h_2;
import r0.k_2;

import z4.m_2;

public final class GuardianHomeBlock implements e_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int flags;
    public final Object fourth;
    public final Object fifth;

    /**
     * Fixes kind at 0. selectAction is stored in fifth and secondAction in fourth, which is the
     * order the kind 0 branch reads them back.
     */
    public GuardianHomeBlock(GuardianHomeUi guardianHomeUi, GuardianHomeCallbacks guardianHomeCallbacks, a_2 firstAction, c_2 selectAction, a_2 secondAction, int i) {
        this.kind = 0;
        this.first = guardianHomeUi;
        this.second = guardianHomeCallbacks;
        this.third = firstAction;
        this.fifth = selectAction;
        this.fourth = secondAction;
        this.flags = i;
    }

    /**
     * General form used for the other kinds: arguments land in first to fifth in order and the
     * trailing i2 selects the branch. The types passed must match the casts of that branch, or
     * invoke throws a ClassCastException.
     */
    public GuardianHomeBlock(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        k_2 composer = (k_2) obj;
        switch (i) {
            case 0:
                return GuardianHomeKt.settingsCardChoice((GuardianHomeUi) this.first, (GuardianHomeCallbacks) this.second, (a_2) this.third, (c_2) this.fifth, (a_2) this.fourth, this.flags, composer, ((Integer) obj2).intValue());
            case 1:
                // The stored flags are passed with the lowest bit forced on (for example 0 becomes
                // 1) instead of the incoming Integer.
                n.d_2.c((n.w0_2) this.first, (n.s0_2) this.second, this.third, this.fourth, (n.u_2) this.fifth, composer, h_2.z(this.flags | 1));
                return m_2.a;
            default:
                m2_2.a((g1_2) this.first, (m3_2) this.second, (n4_2) this.third, (w7) this.fourth, (e_2) this.fifth, composer, h_2.z(this.flags | 1));
                return m_2.a;
        }
    }
}
