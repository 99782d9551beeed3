/*
 * Gathers stateless helpers for a composer-driven layout function, Android views and windows, and
 * packed text ranges, plus an abstract boundary navigator. Apart from tags on a View and the
 * argument bundle ContentBox stores on its scope, the companion functions keep no state.
 * Subclasses supply findNextBoundary and findPreviousBoundary, on which all four TextBoundaries
 * overrides are built.
 */
package app.ui.util

import android.content.Context
import android.os.Build
import android.view.Display
import android.view.View
import android.view.ViewParent
import android.view.Window
import com.jiarenxia.guardian.R
import s2.m0
import java.lang.IllegalArgumentException

public abstract class UiUtils : TextBoundaries {
    public companion object {
        /**
         * Fills the available space with the theme background and lays out [content]
         * inside a nested box that applies [padding] (20 horizontal, 16 vertical by default).
         */
        @JvmStatic
        public fun ContentBox(
            padding: u.c1_2?,
            content: b1.k_2,
            composer: r0.k_2?,
            changed: Int
        ) {
            var contentPadding: u.c1_2? = padding
            val composerImpl = composer as r0.e0_2
            composerImpl.X(-1380839933)
            // Bit 1 is forced on. With changed = 0, flags is 2 and flags and 0x13 is 2, not 18, so
            // the full body runs; changed = 16 gives flags 18 and the second argument of O becomes
            // false.
            val flags: Int = changed or 2
            if (composerImpl.O(flags and 1, (flags and 0x13) != 18)) {
                composerImpl.T()
                // The padding argument survives only when bit 0 of changed is set and y() is
                // false; in every other case it is replaced by u.c1_2(20, 16, 20, 16), even when a
                // non-null value was passed.
                if ((changed and 1) != 0 && !composerImpl.y()) {
                    composerImpl.R()
                } else {
                    val horizontal = 20f
                    val vertical = 16f
                    contentPadding = u.c1_2(horizontal, vertical, horizontal, vertical)
                }
                composerImpl.r()

                val colors = composerImpl.j(y4.d_2.d) as y4.b_2
                val outerModifier = p.m_2.d(u.l1_2.a, colors.e, o1.x_2.b)
                val alignment = h1.b_2.d
                val outerPolicy = u.l_2.d(alignment, false)
                val outerKeyHash: Int = composerImpl.S.hashCode()
                val outerLocals = composerImpl.l()
                val outerMaterialized = h1.a_2.c(outerModifier, composerImpl)
                val nodeFactory = h2.f_2.b

                // Each node is emitted by the same sequence: Y(), then k(nodeFactory) when R is
                // true or i0() otherwise, then policy, locals, key hash, the v call and the
                // materialized modifier in that order; the inner node below repeats it exactly.
                composerImpl.Y()
                if (composerImpl.R) {
                    composerImpl.k(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                val setPolicy = h2.f_2.f
                r0.h_2.y(outerPolicy, setPolicy, composerImpl)
                val setLocals = h2.f_2.e
                r0.h_2.y(outerLocals, setLocals, composerImpl)
                val setKeyHash = h2.f_2.g
                r0.h_2.y(outerKeyHash, setKeyHash, composerImpl)
                val keyHashBlock = h2.f_2.h
                r0.h_2.v(composerImpl, keyHashBlock)
                val setModifier = h2.f_2.d
                r0.h_2.y(outerMaterialized, setModifier, composerImpl)

                val insets = u.b_2.d
                val innerModifier = u.b_2.o(u.b_2.y(h1.l_2.a, insets), contentPadding)
                val innerPolicy = u.l_2.d(alignment, false)
                val innerKeyHash: Int = composerImpl.S.hashCode()
                val innerLocals = composerImpl.l()
                val innerMaterialized = h1.a_2.c(innerModifier, composerImpl)

                composerImpl.Y()
                if (composerImpl.R) {
                    composerImpl.k(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                r0.h_2.y(innerPolicy, setPolicy, composerImpl)
                r0.h_2.y(innerLocals, setLocals, composerImpl)
                r0.h_2.y(innerKeyHash, setKeyHash, composerImpl)
                r0.h_2.v(composerImpl, keyHashBlock)
                r0.h_2.y(innerMaterialized, setModifier, composerImpl)

                // content runs after both nodes are set up, so whatever it emits is nested in the
                // inner node, whose modifier alone carries contentPadding; 6 is passed as its
                // changed value.
                content.invoke(composerImpl, 6)

                // The two q(true) calls match the two Y() calls above, so adding or removing a
                // nesting level needs both counts kept equal.
                composerImpl.q(true)
                composerImpl.q(true)
            } else {
                composerImpl.R()
            }
            val scope = composerImpl.s()
            if (scope != null) {
                // The stored e0.o_2 captures the resolved contentPadding, not the original
                // argument, together with changed, 16 and content.
                scope.d = e0.o_2(changed, 16, contentPadding, content)
            }
        }

        @JvmStatic
        public fun appendValue(
            builder: StringBuilder,
            obj: Any?,
            callback: ((Any?) -> CharSequence)?
        ) {
            // The callback wins even for null, so a null obj reaches it instead of being appended
            // as the text null; Char uses the append(Char) overload and other non-text values go
            // through toString.
            when {
                callback != null -> {
                    builder.append(callback.invoke(obj))
                }
                obj == null -> builder.append(null as CharSequence?)
                obj !is CharSequence -> {
                    if (obj is Char) builder.append(obj) else builder.append(obj.toString())
                }
                else -> builder.append(obj as CharSequence)
            }
        }

        @JvmStatic
        public fun createWindowInfo(context: Context): w2.g_2 {
            val source = a3.n_2(29)
            context.getApplicationContext()
            val windowLayoutModeFlags: Int =
                if (Build.VERSION.SDK_INT < 31) 0
                else w2.n_2.a.a(context)

            return w2.g_2(
                source,
                w2.a_2(windowLayoutModeFlags)
            )
        }

        @JvmStatic
        public fun findDisjointParent(view: View): ViewParent? {
            // Falls back to the tag only when the view has no attached parent; a tag that is not a
            // ViewParent yields null.
            return view.getParent()
                ?: view.getTag(R.id.view_tree_disjoint_parent) as? ViewParent
        }

        @JvmStatic
        public fun getPoolingContainerListener(view: View): z3.a_2 {
            // The holder is created once and cached in the view's tag, so repeated calls for the
            // same view return the same instance; a tag of another type makes this cast throw.
            var holder = view.getTag(R.id.pooling_container_listener_holder_tag) as z3.a_2?
            return holder ?: run {
                z3.a_2().also {
                    view.setTag(R.id.pooling_container_listener_holder_tag, it)
                }
            }
        }

        @JvmStatic
        public fun getRoundedCornerInfo(display: Display, cornerPosition: Int): u3.m_2? {
            // Returns null below API 31 and when the display reports no corner at cornerPosition;
            // positions 0 to 3 pass through unchanged and any other value throws.
            if (Build.VERSION.SDK_INT < 31) return null
            val roundedCorner = display.getRoundedCorner(cornerPosition)
            return roundedCorner?.let {
                val position: Int = it.getPosition()
                val mappedPosition = when (position) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> throw IllegalArgumentException(
                        "Invalid position: $position"
                    )
                }
                u3.m_2(
                    mappedPosition,
                    it.getRadius(),
                    it.getCenter()
                )
            }
        }

        @JvmStatic
        public fun getSelectedText(value: x2.u_2): s2.g_2 {
            val selection: Long = value.b
            return value.a.subSequence(m0.f(selection), m0.e(selection))
        }

        /** Returns up to [n] characters after the selection; an overflowing end is clamped to the text length. */
        @JvmStatic
        public fun getTextAfter(value: x2.u_2, n: Int): s2.g_2 {
            val text: s2.g_2 = value.a
            val selection: Long = value.b
            val end: Int = m0.e(selection)
            // The xor test below is the signed-overflow check for end + n. Example: length 10, end
            // 4, n 3 gives end2 7 and the slice 4 until 7; n = Int.MAX_VALUE wraps end2 negative,
            // both xors turn negative, and the end becomes 10.
            val end2: Int = end + n
            return text.subSequence(
                end,
                Math.min(if (((n xor end2) and (end xor end2)) < 0) value.a.e.length else end2, value.a.e.length)
            )
        }

        /** Returns up to [n] characters before the selection; an overflowing start is clamped to 0. */
        @JvmStatic
        public fun getTextBefore(value: x2.u_2, n: Int): s2.g_2 {
            val text: s2.g_2 = value.a
            val selection: Long = value.b
            val start: Int = m0.f(selection)
            // The xor test below detects overflow of start - n. Example: start 4, n 10 gives
            // start2 -6 without overflow, and max(0, -6) makes the slice 0 until 4.
            val start2: Int = start - n
            return text.subSequence(
                Math.max(0, if (((start xor start2) and (n xor start)) < 0) 0 else start2),
                m0.f(selection)
            )
        }

        /** Returns the five bits of [value] starting at bit [shift]. */
        @JvmStatic
        public fun extractFiveBits(value: Int, shift: Int): Int = value shr shift and 31

        @JvmStatic
        public fun <T> lazy(initializer: () -> T): Lazy<T> =
            kotlin.lazy(initializer)

        /**
         * NONE mode takes no lock, so concurrent first access from several threads is undefined;
         * use it only where one thread reads the value.
         */
        @JvmStatic
        public fun <T> unsafeLazy(initializer: () -> T): Lazy<T> =
            kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)

        @JvmStatic
        public fun unwindTo(slots: u0.k_2, applier: r0.a_2, index: Int) {
            // slots.v is re-read at every pass; the loop returns only once index lies strictly
            // between v and u, or when v and index are both 0. Example: with v = 5, index 5 fails
            // the strict test, so L(), the optional applier.i() and j() run again.
            while (true) {
                val current: Int = slots.v
                if (index > current && index < slots.u || current == 0 && index == 0) return
                slots.L()
                if (slots.x(slots.v)) applier.i()
                slots.j()
            }
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        public fun setLightStatusBar(window: Window, enabled: Boolean) {
            if (Build.VERSION.SDK_INT >= 35) l2.a_2.g(window, enabled)
            else if (Build.VERSION.SDK_INT >= 30) l2.a_2.f(window, enabled)
            else {
                val decorView = window.getDecorView()
                // Only that one bit is set or cleared, so other visibility flags survive: 0x0100
                // becomes 0x2100 when enabled and returns to 0x0100 when disabled.
                val systemUiVisibility = decorView.getSystemUiVisibility()
                // 0x2000 = light-status-bar flag (dark status bar icons)
                decorView.setSystemUiVisibility(
                    if (enabled) systemUiVisibility or 0x2000 else systemUiVisibility and 0x2000.inv()
                )
            }
        }

        /** Converts [value], read as an unsigned 64-bit number, to a double. */
        @JvmStatic
        public fun unsignedToDouble(value: Long): Double = (value ushr 11) * 2048.0 + (value and 2047)

        /** Moves the text range [range] so that it stays valid after the range [deleted] is removed. */
        @JvmStatic
        public fun adjustRangeAfterDeletion(range: Long, deleted: Long): Long {
            var start: Int = m0.f(range)
            var end: Int = m0.e(range)

            // A range that only touches the deletion, with one bound equal to the other's, fails
            // this strict test and is handled by the else-if below.
            if (m0.f(deleted) < m0.e(range) && m0.f(range) < m0.e(deleted)) {
                // The ranges overlap
                if (m0.f(deleted) <= m0.f(range) && m0.e(range) <= m0.e(deleted)) {
                    // Both bounds of range lie within deleted's bounds, so start and end both
                    // become deleted's m0.f.
                    start = m0.f(deleted)
                    end = start
                } else if (m0.f(range) <= m0.f(deleted) && m0.e(deleted) <= m0.e(range)) {
                    end -= m0.d(deleted)
                } else {
                    val deletedStart: Int = m0.f(deleted)
                    if (start >= m0.e(deleted) || deletedStart > start) {
                        end = m0.f(deleted)
                    } else {
                        start = m0.f(deleted)
                        end -= m0.d(deleted)
                    }
                }
            } else if (end > m0.f(deleted)) {
                start -= m0.d(deleted)
                end -= m0.d(deleted)
            }

            return s2.e0_2.b(start, end)
        }
    }

    public abstract fun setAutoSelect(enabled: Boolean)
    public override fun getNextBoundary(n: Int): Int = findNextBoundary(n)
    public override fun getPreviousBoundary(n: Int): Int =
        findPreviousBoundary(n)

    /**
     * Reports -1 not only when no previous boundary exists but also when the one found has none
     * before it, at the cost of two find calls. Example: if findPreviousBoundary(7) is 4 and
     * findPreviousBoundary(4) is 0, the result is 4; were the second -1, the result would be -1.
     */
    public override fun getPreviousBoundaryOrNone(n: Int): Int {
        val previous: Int = findPreviousBoundary(n)
        if (previous == -1) return -1
        return if (findPreviousBoundary(previous) == -1) -1 else previous
    }

    /**
     * Mirrors getPreviousBoundaryOrNone: if the next boundary is 9 and findNextBoundary(9) returns
     * -1, the answer is -1 even though 9 was found.
     */
    public override fun getNextBoundaryOrNone(n: Int): Int {
        val next: Int = findNextBoundary(n)
        if (next == -1) return -1
        return if (findNextBoundary(next) == -1) -1 else next
    }

    public abstract fun findNextBoundary(i: Int): Int
    public abstract fun findPreviousBoundary(i: Int): Int
    public abstract fun setSticky(enabled: Boolean)
}
