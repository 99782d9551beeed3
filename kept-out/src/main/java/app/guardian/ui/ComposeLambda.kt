/*
 * Holds three captured values and a kind code, and on each call casts them by kind to run one of
 * four bodies that take a composer and an int. Kind 0 builds a layout node around captured content
 * inside a guarded block. Kind 1 and the fallback pass their values on with fixed int arguments.
 * Kind 2 turns a float into a scroll delta against a stored offset, and every kind returns Unit.
 */
package app.guardian.ui

import app.guardian.ui.l_2
import f2.d0_2
import k0.f1_2
import r.j2
import r.l2_2
import r0.e0_2
import r0.k1_2
import r0.y0_2
import z.g0_2

class ComposeLambda : Function2<Any?, Any?, Any?> {

    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(first: Any?, second: Any?, third: z4.c_2, flags: Int, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // Lays out a box around the content and records its position in the state.
                val modifier = first as h1.o_2
                val state = second as y0_2
                val content = third as b1.k_2
                val composer = p1 as r0.k_2
                val changed = p2 as Int
                // The low two bits of changed set shouldRender: 2 gives false, and 0, 1 or 3 give
                // true. impl.O also receives bit 0, and its answer decides between running the
                // body and calling impl.R.
                val shouldRender = (changed and 3) != 2
                val impl = composer as e0_2
                if (impl.O(changed and 1, shouldRender)) {
                    var cached = impl.L()
                    // l_2(state, 0) is built and handed to f0 only when L() returns the r0.j_2.a
                    // marker; otherwise the object L() returned is used as is.
                    if (cached === r0.j_2.a) {
                        cached = l_2(state, 0)
                        impl.f0(cached)
                    }
                    val positioned = f2.v_2.j(modifier, cached as Function1<*, *>)
                    val measurePolicy: d0_2 = u.l_2.d(h1.b_2.d, true)
                    val hash = java.lang.Long.hashCode(impl.S)
                    val locals: k1_2 = impl.l()
                    val materialized = h1.a_2.c(positioned, composer)
                    val factory = h2.f_2.b
                    impl.Y()
                    // impl.R chooses between k with the h2.f_2.b factory and i0. The property
                    // writes below run after either path and before content, and q(true) runs only
                    // after content.
                    if (impl.R) {
                        impl.k(factory)
                    } else {
                        impl.i0()
                    }
                    r0.h_2.y(measurePolicy, h2.f_2.f, composer)
                    r0.h_2.y(locals, h2.f_2.e, composer)
                    r0.h_2.y(hash, h2.f_2.g, composer)
                    r0.h_2.v(composer, h2.f_2.h)
                    r0.h_2.y(materialized, h2.f_2.d, composer)
                    content.invoke(composer, 0)
                    impl.q(true)
                } else {
                    impl.R()
                }
                return Unit
            }
            1 -> {
                val owner = first as androidx.lifecycle.w_2
                val onEvent = second as Function1<*, *>
                val onDispose = third as Function0<*>
                val composer = p1 as r0.k_2
                p0.g_2.b(owner, onEvent, onDispose, composer, r0.h_2.z(1))
            }
            2 -> {
                // Scrolls by the difference to the previous value and accumulates the consumed amount.
                val offset = first as kotlin.jvm.internal.s_2
                val logic = second as l2_2
                val scope = third as j2
                val value = p1 as Float
                // offset.d moves by consumed, never straight to value, so any part that is not
                // consumed is counted again in the next call's value - offset.d.
                val delta = logic.h(logic.d(value - offset.d))
                val target = scope.a
                val consumed = logic.d(logic.g(target.c(target.k, delta, 1)))
                offset.d += consumed
            }
            else -> {
                val modifier = first as h1.o_2
                val manager = second as f1_2
                val content = third as b1.k_2
                val composer = p1 as r0.k_2
                g0_2.e(modifier, manager, content, composer, r0.h_2.z(385))
            }
        }
        return Unit
    }
}
