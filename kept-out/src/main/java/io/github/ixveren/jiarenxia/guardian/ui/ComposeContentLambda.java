/*
 * Captures up to five object arguments, a boolean and an int, and on invoke passes them to one of
 * seven composable targets chosen by the selector. Each typed constructor fixes the selector and
 * stores its arguments into the generic fields, and invoke casts those fields back to the types
 * its branch expects. Selector 0 returns what permissionRow returns, while every other branch
 * calls its target and then returns z4.m_2.a.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.f_2;

import app.ui.layout.d2;
import app.ui.layout.h4_2;
import app.ui.layout.n7;
import app.ui.layout.p5_2;
import app.ui.layout.r0_2;
import app.ui.layout.r5_2;
import app.ui.layout.r7;

import w5.s_2;

import n5.a_2;
import n5.e_2;

// Shared two-argument composable lambda; the selector picks which composable is called.
public final class ComposeContentLambda implements e_2 {
    /**
     * Stored as Object because their types depend on the selector: first is a String for selectors
     * 0 and 6, an h1.o_2 for 2 and 3, and an h3.i0_2 for 4 and 5.
     */
    public final Object first;
    public final Object fifth;

    public final boolean flag;

    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Passed raw only by selector 0; every other branch passes r0.h_2.z(changed | 1), so the low
     * bit is set first, e.g. 4 becomes 5 and 5 stays 5.
     */
    public final int changed;
    public final int selector;

    /**
     * The $force argument is read only in selector 0; the other branches ignore it and derive
     * their int solely from the stored changed.
     */
    @Override
    public Object invoke(Object $composer, Object $force) {
        Object result;
        switch (this.selector) {
            case 0:
                result = GuardianPermissionsKt.permissionRow((String) this.first, (String) this.second,
                    (String) this.third, this.flag, (e_2) this.fourth, (a_2) this.fifth,
                    this.changed, (r0.k_2) $composer, ((Integer) $force).intValue());
                break;
            case 1:
                r0_2.b(this.flag, (r2.a_2) this.first,
                    (h1.o_2) this.second, (o0.n0_2) this.third,
                    (q1.h_2) this.fourth, (q1.h_2) this.fifth,
                    (r0.k_2) $composer, r0.h_2.z(this.changed | 1));
                result = z4.m_2.a;
                break;
            case 2:
                // Argument order follows the target, not the field order: here the adjusted
                // changed goes first and flag last.
                h4_2.f(r0.h_2.z(this.changed | 1), (h1.o_2) this.first, (a_2) this.fifth,
                    (e_2) this.fourth, (d2) this.third,
                    (o1.j0_2) this.second, (r0.k_2) $composer, this.flag);
                result = z4.m_2.a;
                break;
            case 3:
                p5_2.d((h1.o_2) this.first, (r5_2) this.second, this.flag, (s.i_2) this.third,
                    (b1.k_2) this.fourth, (b1.k_2) this.fifth, (r0.k_2) $composer,
                    r0.h_2.z(this.changed | 1));
                result = z4.m_2.a;
                break;
            case 4:
                n7.b(
                    (h3.i0_2) this.first, (b1.k_2) this.second,
                    (r7) this.third, (h1.o_2) this.fourth, this.flag, (b1.k_2) this.fifth,
                    (r0.k_2) $composer, r0.h_2.z(this.changed | 1));
                result = z4.m_2.a;
                break;
            case 5:
                p0.g_2.d(
                    (h3.i0_2) this.first, (r7) this.second, (s_2) this.third, this.flag,
                    (r0.y0_2) this.fourth, (b1.k_2) this.fifth,
                    (r0.k_2) $composer, r0.h_2.z(this.changed | 1));
                result = z4.m_2.a;
                break;
            // Reached by selector 6 from its constructor and by any other value not matched above,
            // since there is no case 6.
            default:
                q.g_2.c((String) this.first, this.flag, (q.c_2) this.second, (h1.o_2) this.third,
                    (f_2) this.fourth, (a_2) this.fifth, (r0.k_2) $composer,
                    r0.h_2.z(this.changed | 1));
                result = z4.m_2.a;
                break;
        }
        return result;
    }

    /**
     * Each typed constructor hard-codes the selector whose casts in invoke match its parameter
     * types, so the stored arguments always fit their branch.
     */
    public ComposeContentLambda(int changed, h1.o_2 first, a_2 fifth, e_2 fourth,
                          d2 third, o1.j0_2 second, boolean flag) {
        this.selector = 2;
        this.first = first;
        this.fifth = fifth;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.changed = changed;
    }

    public ComposeContentLambda(h1.o_2 first, r5_2 second, boolean flag,
                          s.i_2 third, b1.k_2 fourth, b1.k_2 fifth,
                          int changed) {
        this.selector = 3;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changed = changed;
    }

    public ComposeContentLambda(h3.i0_2 first, b1.k_2 second, r7 third,
                          h1.o_2 fourth, boolean flag, b1.k_2 fifth,
                          int changed) {
        this.selector = 4;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flag = flag;
        this.fifth = fifth;
        this.changed = changed;
    }

    /**
     * The only constructor taking the selector as a parameter and Object-typed arguments, so a
     * wrong type fails only when invoke casts it; selector 0 needs fifth to be an a_2 and selector
     * 5 needs a b1.k_2, beyond the declared z4.c_2.
     */
    public ComposeContentLambda(Object first, Object second, Object third,
                          boolean flag, Object fourth, z4.c_2 fifth,
                          int changed, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changed = changed;
    }

    public ComposeContentLambda(String first, boolean flag, q.c_2 second,
                          h1.o_2 third, f_2 fourth, a_2 fifth,
                          int changed) {
        this.selector = 6;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changed = changed;
    }

    public ComposeContentLambda(boolean flag, r2.a_2 first, h1.o_2 second,
                          o0.n0_2 third, q1.h_2 fourth, q1.h_2 fifth,
                          int changed) {
        this.selector = 1;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changed = changed;
    }
}
