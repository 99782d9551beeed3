/*
 * Implements n5.c_2's b(obj) as one function per kind. The first and second operands are bound at
 * construction and obj is the call argument, each cast to the types of the selected branch.
 * Branches 0, 1, 8, 9 and 10 perform a registration and return a DisposeHandler whose kind
 * reverses it, so the caller must keep that handler and dispose it later. The remaining branches
 * forward to guardian UI switch handlers, draw circles, paths and outlines, update state, or
 * dispatch interactions and scroll deltas. Most return the unit value z4.m_2.a, but 18 and 19
 * return a Boolean and 7 and 24 return their last call's result. Several branches pack two floats
 * in one Long, with x in the upper 32 bits and y in the lower 32.
 */
package app.guardian.internal

import android.content.Context
import android.os.Build
import android.view.accessibility.AccessibilityManager
import b.a0_2
import b.c0_2
import b2.m0
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.ui.onHomeSwitchChanged
import io.github.ixveren.jiarenxia.guardian.ui.onPermissionSwitchChanged
import io.github.ixveren.jiarenxia.guardian.ui.onTabSwitchChanged
import io.github.ixveren.jiarenxia.guardian.ui.updateTabConfig
import k0.r0_2
import n.q0_2
import n.s0_2
import n.u0_2
import n.v0_2
import n.w0_2
import app.ui.layout.b6_2
import app.ui.layout.c6
import app.ui.layout.e7
import app.ui.layout.f4_2
import app.ui.layout.h3_2
import app.ui.layout.j6
import app.ui.layout.q5_2
import app.ui.layout.r5_2
import app.ui.layout.r7
import app.ui.layout.u4_2
import app.ui.layout.x2_2
import o1.j0_2
import o1.r_2
import o1.x_2
import p0.e0_2
import p2.w_2
import q0.l0
import r.c3_2
import r.j2
import r.n0_2
import r.n1_2
import r.p0_2
import r0.l2_2
import r0.y0_2
import w5.s_2
import w5.t_2
import w5.u_2

class SwitchLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : n5.c_2 {

    /**
     * Fixes kind 23 with scaleState as first and offsetState as second; owner is not kept.
     */
    constructor(owner: c6, scaleState: s0_2, offsetState: y0_2) : this(23, scaleState, offsetState)

    @Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "PrivatePropertyName", "ComplexMethod", "LongMethod")
    override fun b(obj: Any?): Any? {
        val unit = z4.m_2.a
        return when (kind) {
            0 -> {
                val owner = first as d.b_2
                val holder = second as Holder
                val lifecycle = owner.a
                // These two setup paths mirror DisposeHandler kind 0. With a lifecycle,
                // holder.observer is registered on it. Otherwise a new a0_2 is appended to
                // callback.a, so teardown can call e() on it, and is then registered with
                // dispatcher.b().
                if (lifecycle != null) {
                    h4.c_2.a(lifecycle, holder.observer)
                } else {
                    val dispatcher = owner.b ?: throw IllegalStateException("Unreachable")
                    val callback = holder.callback
                    val cancelAction = c0_2(null, callback)
                    val registration = a0_2(callback, cancelAction)
                    callback.a.add(registration)
                    h4.c_2.a(dispatcher.b(), registration)
                }
                DisposeHandler(0, owner, holder)
            }
            1 -> {
                val registry = first as e1.c_2
                val entry = second as e1.g_2
                val providers = registry.b
                // Duplicate check happens before any change. Once it passes, the stale saved value
                // under "guardian" is dropped and the entry is registered; DisposeHandler kind 1
                // writes the entry's values back later.
                if (providers.b("guardian")) {
                    throw IllegalArgumentException("Key guardian was used multiple times ")
                }
                registry.a.remove("guardian")
                providers.l("guardian", entry)
                DisposeHandler(1, registry, entry)
            }
            // Branches 2 to 5 forward obj, cast to Boolean or GuardConfig, to top-level switch and
            // config handlers.
            2 -> onHomeSwitchChanged(first as y0_2, second as y0_2, obj as Boolean)
            3 -> onPermissionSwitchChanged(first as n5.e_2, second as String, obj as Boolean)
            4 -> onTabSwitchChanged(first as ValueActionFactory, second as Context, obj as Boolean)
            5 -> updateTabConfig(first as String, second as String, obj as GuardConfig)
            6 -> {
                val action = first as n5.a_2
                val shouldClose = second as n5.a_2?
                val sheet = obj as c0.g_2
                // The action always runs first; the sheet is closed afterwards unless shouldClose
                // returns false.
                action.a()
                // Without a predicate the sheet is always closed
                val close = if (shouldClose != null) shouldClose.a() as Boolean else true
                if (close) {
                    sheet.close()
                }
                unit
            }
            7 -> {
                val scope = first as s_2
                val transition = second as w0_2
                val start = t_2.DEFAULT
                // Launches u0_2 for the transition in scope and returns a fresh v0_2 instead of
                // the unit value.
                u_2.p(scope, null, u0_2(transition, null), 1)
                v0_2()
            }
            8 -> {
                // Branches 8 and 9 add the child and return a handler that removes it: 8 uses i
                // with kind 4, and 9 uses j with kind 2. Branch 10 adds nothing, and its kind-3
                // handler removes from i whatever child the state holds at dispose time.
                val transition = first as w0_2
                val child = second as s0_2
                transition.i.add(child)
                DisposeHandler(4, transition, child)
            }
            9 -> {
                val transition = first as w0_2
                val child = second as w0_2
                transition.j.add(child)
                DisposeHandler(2, transition, child)
            }
            10 -> {
                val transition = first as w0_2
                val childState = second as q0_2
                DisposeHandler(3, transition, childState)
            }
            11 -> {
                val state = first as u4_2
                val animatable = second as n.c_2
                val layer = obj as o1.h0_2
                val offset = state.c.i.g()
                // Lower 32 bits of the packed size hold the height
                val height = Float.fromBits((layer.o and 0xffffffffL).toInt())
                // Height is the divisor, so the layer is left unchanged when it is zero or either
                // value is NaN. For example, offset 10 and height 40 give (10 + 40) / 40 = 1.25 as
                // the second argument of x_2.h.
                if (!offset.isNaN() && !height.isNaN() && height != 0.0f) {
                    val scale = (animatable.c() as Number).toFloat()
                    layer.h(h3_2.d(layer, scale))
                    layer.i(h3_2.e(layer, scale))
                    layer.m(x_2.h(0.5f, (offset + height) / height))
                }
                unit
            }
            12 -> {
                val description = first as String
                val onClick = second as n5.a_2
                val semantics = obj as p2.y_2
                w_2.i(semantics, 1.0f)
                w_2.c(semantics, description)
                val clickAction = x2_2(onClick, 0)
                semantics.a(p2.l_2.b, p2.a_2(null, clickAction))
                unit
            }
            13 -> {
                val colorState = first as l2_2
                val widthState = second as l2_2
                val scope = obj as q1.d_2
                // The first circle's radius is the half size minus half the stroke, so the stroke
                // stays inside the bound. For example, a half size of 24 and a stroke of 2 give
                // 23. A second circle is drawn only when e3.f_2.a ranks widthState's d above 0.
                val strokeWidth = scope.B(f4_2.c)
                val color = (colorState.value as r_2).a
                val size = q0.a0_2.c
                val two = 2f
                val radius = scope.B(size / two)
                val halfStroke = strokeWidth / two
                val stroke = q1.h_2(strokeWidth, 0.0f, 0, 0, 30)
                q1.d_2.w(scope, color, radius - halfStroke, 0L, stroke, 0, 108)
                if (e3.f_2.a((widthState.value as e3.f_2).d, 0) > 0) {
                    q1.d_2.w(
                        scope,
                        (colorState.value as r_2).a,
                        scope.B((widthState.value as e3.f_2).d) - halfStroke,
                        0L,
                        q1.g_2.a,
                        0,
                        108,
                    )
                }
                unit
            }
            14 -> {
                val state = first as o0.m_2
                val colors = second as j6
                val scope = obj as h2.i0_2
                // Splits the packed position into x and y, converts each with scope.B, and repacks
                // them into center.
                val centerX = scope.B(Float.fromBits((e7.q(state) shr 32).toInt()))
                val centerY = scope.B(Float.fromBits((e7.q(state) and 0xffffffffL).toInt()))
                // Packs x into the upper and y into the lower 32 bits
                val center = (centerX.toRawBits().toLong() shl 32) or (centerY.toRawBits().toLong() and 0xffffffffL)
                val halfSize = scope.B(l0.g) / 2.0f
                val progress = state.i()
                val drawScope = scope.d
                // The half size is scaled by the ratio S(progress) / S(l0.b). For example, a half
                // size of 10 at a ratio of 0.5 gives a radius of 5.
                val radius = halfSize * drawScope.S(progress) / drawScope.S(l0.b)
                val color = colors.b
                q1.d_2.w(scope, r_2.b, radius, center, null, 0, 56)
                scope.a()
                q1.d_2.w(scope, color, radius, center, null, 11, 56)
                val strokeWidth = scope.B(l0.h)
                // The angle from state.f gives the offset (radius·cos, radius·sin). It is packed x
                // high and y low, then passed with center to n1.b_2.d to form the line's end.
                val dx = radius * Math.cos((state.f.c() as Number).toFloat().toDouble()).toFloat()
                val dy = Math.sin((state.f.c() as Number).toFloat().toDouble()).toFloat() * radius
                val canvasScope: q1.d_2 = drawScope
                val end = n1.b_2.d(center, (dy.toRawBits().toLong() and 0xffffffffL) or (dx.toRawBits().toLong() shl 32))
                q1.d_2.G(scope, color, r0_2.u(canvasScope.d()), end, strokeWidth, 0, 240)
                q1.d_2.w(scope, color, scope.B(l0.e) / 2, r0_2.u(canvasScope.d()), null, 0, 120)
                q1.d_2.w(scope, colors.e, radius, center, null, 4, 56)
                unit
            }
            15 -> {
                val source = first as s.i_2
                val interaction = second as s.j_2
                source.b(interaction)
                unit
            }
            16 -> {
                val path = first as o1.h_2
                val brush = second as o1.n_2
                val scope = obj as h2.i0_2
                scope.a()
                q1.d_2.r(scope, path, brush, 0.0f, null, 60)
                unit
            }
            17 -> {
                val shape = first as o1.c0_2
                val brush = second as o1.n_2
                val scope = obj as h2.i0_2
                scope.a()
                q1.d_2.r(scope, shape.f, brush, 0.0f, null, 60)
                unit
            }
            18 -> {
                val node = first as y1.b_2
                val found = second as kotlin.jvm.internal.r_2
                val handled = (obj as p.i0_2).j0(node)
                // The found flag is sticky: once any handler returns true it stays true. From then
                // on this returns false.
                val stop = found.d || handled
                found.d = stop
                !stop
            }
            19 -> {
                val node = first as b2.w_2
                val found = second as kotlin.jvm.internal.r_2
                val handled = (obj as p.i0_2).F(node)
                val stop = found.d || handled
                found.d = stop
                !stop
            }
            20 -> {
                val source = first as s.i_2
                val interaction = second as s.h_2
                source.b(interaction)
                unit
            }
            21 -> {
                val observer = first as p0.h0_2
                val manager = second as AccessibilityManager
                // Only ON_RESUME acts. Each listener's state is seeded with the manager's current
                // value before the listener is registered, and the third listener exists only on
                // API 33 and above.
                if (obj as androidx.lifecycle.n_2 == androidx.lifecycle.n_2.ON_RESUME) {
                    observer.f.value = manager.isEnabled
                    manager.addAccessibilityStateChangeListener(observer)
                    val touchListener = observer.g
                    if (touchListener != null) {
                        touchListener.d.value = manager.isTouchExplorationEnabled
                        manager.addTouchExplorationStateChangeListener(touchListener)
                    }
                    if (Build.VERSION.SDK_INT >= 33) {
                        val serviceListener = observer.h
                        if (serviceListener != null) {
                            serviceListener.a.value = p0.h0_2.a(manager)
                            serviceListener.b.value = p0.h0_2.b(manager)
                            e0_2.a(manager, b.b_2.f(serviceListener))
                        }
                    }
                }
                unit
            }
            22 -> {
                val scope = first as s_2
                val tooltip = second as r7
                u_2.p(scope, null, a6.f0_2(obj as m1.w_2, tooltip, null, 18), 3)
                unit
            }
            23 -> {
                val scaleState = first as l2_2
                val offsetState = second as y0_2
                val offset = obj as n1.e_2
                // Both halves are multiplied by the scale. For example, (4, 6) at factor 2 becomes
                // (8, 12), and offsetState is written only when the result differs from its
                // current value.
                val factor = (scaleState.value as Number).toFloat()
                val x = Float.fromBits((offset.a shr 32).toInt()) * factor
                val y = Float.fromBits((offset.a and 0xffffffffL).toInt()) * factor
                if (Float.fromBits(((offsetState.value as n1.e_2).a shr 32).toInt()) != x ||
                    Float.fromBits(((offsetState.value as n1.e_2).a and 0xffffffffL).toInt()) != y
                ) {
                    val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                    offsetState.value = n1.e_2(packed)
                }
                unit
            }
            24 -> {
                val shape = first as j0_2
                val fill = second as b6_2
                val cacheScope = obj as l1.c_2
                // Computes the outline from the cache scope's size and layout direction. It then
                // registers a kind-25 lambda, wrapped in m0(12, ...), that draws the outline with
                // fill.a().
                val outline = shape.a(cacheScope.d.d(), cacheScope.d.layoutDirection, cacheScope)
                val draw = SwitchLambda(25, outline, fill)
                cacheScope.a(m0(12, draw))
            }
            25 -> {
                val outline = first as x_2
                val fill = second as b6_2
                x_2.l(obj as q1.d_2, outline, fill.a())
                unit
            }
            26 -> {
                val holder = first as a3.i_2
                val focus = second as r.f_2
                (holder.e as s0.b_2).i(focus)
                unit
            }
            27 -> {
                val dispatcher = first as q5_2
                val node = second as p0_2
                val velocity = (obj as r.t_2).a
                // Velocity is negated when node.R is set. The Vertical orientation takes the lower
                // 32-bit half as delta, and any other orientation takes the upper half.
                val adjusted = if (node.R) {
                    n1.b_2.f(-1.0f, velocity)
                } else {
                    n1.b_2.f(1.0f, velocity)
                }
                val orientation = node.N
                val defaults = n0_2.a
                val delta = Float.fromBits(
                    (if (orientation == n1_2.Vertical) adjusted and 0xffffffffL else adjusted shr 32).toInt()
                )
                // A dispatcher.a of 0 sends delta to r5_2.a. Any other value passes it through
                // state.e and then p0.k_2.a.
                when (dispatcher.a) {
                    0 -> (dispatcher.b as r5_2).a(delta)
                    else -> {
                        val state = dispatcher.b as p0.m_2
                        p0.k_2.a(state.m, state.e(delta))
                    }
                }
                unit
            }
            28 -> {
                val scrollDispatcher = first as j2
                val state = second as r.l2_2
                val event = obj as r.t_2
                // Sign is -1 when event.b is set. The n1.b_2.a variant (1 or 2) is chosen by
                // whether the state's orientation is Horizontal.
                val sign = if (!event.b) 1.0f else -1.0f
                val raw = event.a
                scrollDispatcher.a(
                    n1.b_2.f(sign, if (state.d == n1_2.Horizontal) n1.b_2.a(raw, 0.0f, 1) else n1.b_2.a(raw, 0.0f, 2)),
                    1,
                )
                unit
            }
            else -> {
                val scrollState = first as c3_2
                val onDelta = second as n5.c_2
                // The pending amount is read and reset to zero before onDelta runs, so each amount
                // is delivered once. For example, 3.5 pending sends 3.5 and leaves 0.
                val pending = scrollState.e
                scrollState.e = 0.0f
                onDelta.b(pending)
                unit
            }
        }
    }
}
