/*
 * Holds two captured values and a kind code and, on each call, casts them by kind to run one of
 * seventeen bodies; most pass the values, the composer and a fixed int to one render function.
 * Kinds 0 and 14 cache derived objects inside a guarded block and rebuild them when an input is
 * reported changed. Kind 0 reads text menu data through a ContentCaptureRef, and kind 14 builds
 * the activity's root tab. Kind 8 fills a text context menu builder, mixing default items with
 * actions from a platform TextClassification that matches the current selection. Kinds 4 to 6
 * return their home function's result, and every other kind returns Unit.
 */
package app.guardian.ui

import android.app.RemoteAction
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.textclassifier.TextClassification
import com.jiarenxia.guardian.MainActivity
import app.guardian.ui.r_2
import app.guardian.ui.x_2
import io.github.ixveren.jiarenxia.guardian.api.GuardianApiKt
import io.github.ixveren.jiarenxia.guardian.ui.GuardianHomeKt
import io.github.ixveren.jiarenxia.guardian.ui.GuardianHomeOptions
import io.github.ixveren.jiarenxia.guardian.ui.GuardianHomeUi
import io.github.ixveren.jiarenxia.guardian.ui.GuardianLogLambda
import k0.f1_2
import k0.r0_2
import k0.t0_2
import app.ui.layout.e6_2
import app.ui.layout.g7
import app.ui.layout.k7
import app.ui.layout.q1_2
import app.ui.layout.u1_2
import app.ui.layout.w4
import r0.e0_2
import r0.l2_2
import r0.m2_2
import r0.y0_2
import s2.m0
import s2.n0_2
import u.c1_2

class UiLambda : Function2<Any?, Any?, Any?> {

    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(flags: Int, kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Fixes kind 1 and stores menu as second and data as first, which matches the casts in the
     * kind 1 branch.
     */
    constructor(menu: c0.g_2, data: c0.c_2, flags: Int) {
        this.kind = 1
        this.second = menu
        this.first = data
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val empty = r0.j_2.a
        when (kind) {
            0 -> {
                val data = first as g0.e_2
                val menu = second as c0.g_2
                val composer = p1 as r0.k_2
                val changed = p2 as Int
                val shouldRender = (changed and 3) != 2
                val impl = composer as e0_2
                if (impl.O(changed and 1, shouldRender)) {
                    val dataChanged = impl.f(data)
                    var cached = impl.L()
                    // The cache is rebuilt when impl.f reports data changed or L() returns the
                    // empty marker. The ContentCaptureRef made here has kind 0, so invoking it
                    // returns data.v0(), and r0.h_2.n turns it into the l2_2 whose value is read
                    // below.
                    if (dataChanged || cached === empty) {
                        cached = r0.h_2.n(
                            ContentCaptureRef(
                                0, data, g0.e_2::class.java, "data",
                                "data()Landroidx/compose/foundation/text/contextmenu/data/TextContextMenuData;", 0, 0
                            )
                        )
                        impl.f0(cached)
                    }
                    r_2.a(menu, (cached as l2_2).value as c0.c_2, composer, 0)
                } else {
                    impl.R()
                }
                return Unit
            }
            1 -> {
                val menu = second as c0.g_2
                val data = first as c0.c_2
                val composer = p1 as r0.k_2
                // Unlike kind 0, this passes the captured data directly, with no cache or guard
                // and with r0.h_2.z(1) as the int.
                r_2.a(menu, data, composer, r0.h_2.z(1))
                return Unit
            }
            2 -> {
                val icon = first as x_2
                val drawable = second as Drawable
                val composer = p1 as r0.k_2
                // Kinds 2, 3, 7, 9 to 13, 15 and the fallback share one shape: cast both captured
                // values, then make one call with the composer and r0.h_2.z of a fixed number,
                // leaving p2 unread.
                icon.a(drawable, composer, r0.h_2.z(49))
                return Unit
            }
            3 -> {
                val holder = first as e1.c_2
                val content = second as b1.k_2
                val composer = p1 as r0.k_2
                holder.a(content, composer, r0.h_2.z(55))
                return Unit
            }
            4 -> {
                // Kinds 4 to 6 forward p2 unchanged and return the home function's result instead
                // of Unit.
                return GuardianHomeKt.homeContent(
                    first as GuardianHomeOptions, second as GuardianHomeUi, p1 as r0.k_2, p2 as Int
                )
            }
            5 -> {
                return GuardianHomeKt.stateContent(first as Function1<*, *>, second as y0_2, p1 as r0.k_2, p2 as Int)
            }
            6 -> {
                return GuardianHomeKt.barContent(first as Function1<*, *>, second as g7, p1 as r0.k_2, p2 as Int)
            }
            7 -> {
                val modifier = first as h1.o_2
                val content = second as b1.k_2
                val composer = p1 as r0.k_2
                r0_2.b(modifier, content, composer, r0.h_2.z(49))
                return Unit
            }
            8 -> {
                // Fills the text context menu, adding the text classifier's actions when available.
                val manager = first as f1_2
                val scope = second as w5.s_2
                val builder = p1 as b0.a_2
                val context = p2 as Context
                val editable = manager.j()
                val annotated = manager.m()
                var classification: TextClassification? = null
                val text: String? = if (annotated != null) annotated.e else null
                // visualSelection.a packs two ints into a long, with the high 32 bits first.
                // Packed 0x0000000300000007 gives 3 and 7, and each is mapped through manager.b.b
                // before s2.e0_2.b combines them into the range.
                val visualSelection = manager.v
                val selection: m0? = if (visualSelection != null) {
                    val packed = visualSelection.a
                    val mapping = manager.b
                    val range = s2.e0_2.b(
                        mapping.b((packed shr 32).toInt()),
                        mapping.b((packed and 0xffffffffL).toInt())
                    )
                    m0(range)
                } else {
                    null
                }
                val classifier = manager.i
                val defaultItems = d4.c_2(manager, scope, context, 4)
                val localProvider: m2_2 = k0.u_2.a
                // Classification is tried only on API 28 and above with text, selection and
                // classifier all present. Otherwise only the default items are added, and a0.c_2.a
                // still runs when text and selection exist.
                if (Build.VERSION.SDK_INT >= 28 && text != null && selection != null && classifier != null) {
                    val range = selection.a
                    val target = classifier.h
                    val lock = classifier.e
                    // A stored result is used only when lock.e() is true, its range matches the
                    // selection by m0.b and its text equals the current text. lock.f(null) runs
                    // whether or not it matched.
                    if (lock.e()) {
                        val result = classifier.g.value as t0_2?
                        classification = if (result != null && m0.b(range, result.b) && text == result.a) result.c else null
                        lock.f(null)
                    }
                    if (classification == null) {
                        defaultItems.b(builder)
                    } else {
                        // Remote action 0 goes before the default items and the others after them,
                        // so three actions give item 0, then the defaults, then items 1 and 2.
                        // Without actions, a single item with index -1 is added, and only when an
                        // icon or label and an intent or click listener exist.
                        if (!classification.actions.isEmpty()) {
                            val item = c0.h_2(target, classification, 0)
                            builder.a.a(item)
                        } else if ((classification.icon != null ||
                                    !TextUtils.isEmpty(classification.label)) && (classification.intent
                                    != null || classification.onClickListener != null)) {
                            val item = c0.h_2(target, classification, -1)
                            builder.a.a(item)
                        }
                        defaultItems.b(builder)
                        val actions: List<RemoteAction> = classification.actions
                        val size = actions.size
                        for (index in 0 until size) {
                            val action: RemoteAction = actions[index]
                            if (index > 0) {
                                val item = c0.h_2(target, classification, index)
                                builder.a.a(item)
                            }
                        }
                    }
                    // Runs after every classification and default item, using the selection range
                    // before the s2.e0_2 wrapping is unwrapped again by selection.a.
                    a0.c_2.a(builder, context, editable, text, selection.a)
                } else {
                    defaultItems.b(builder)
                    if (text != null && selection != null) {
                        a0.c_2.a(builder, context, editable, text, selection.a)
                    }
                }
                return Unit
            }
            9 -> {
                val holder = first as q1_2
                val style = second as a2.e_2
                val composer = p1 as r0.k_2
                holder.a(style, composer, r0.h_2.z(1))
                return Unit
            }
            10 -> {
                val holder = first as u1_2
                val colors = second as w4
                val composer = p1 as r0.k_2
                holder.a(colors, composer, r0.h_2.z(1))
                return Unit
            }
            11 -> {
                val style = first as n0_2
                val content = second as Function2<*, *, *>
                val composer = p1 as r0.k_2
                e6_2.a(style, content, composer, r0.h_2.z(1))
                return Unit
            }
            12 -> {
                val modifier = first as h1.o_2
                val onDraw = second as Function1<*, *>
                val composer = p1 as r0.k_2
                p.m_2.b(modifier, onDraw, composer, r0.h_2.z(1))
                return Unit
            }
            13 -> {
                val holder = first as q.d_2
                val content = second as q.c_2
                val composer = p1 as r0.k_2
                holder.a(content, composer, r0.h_2.z(1))
                return Unit
            }
            14 -> {
                // Root content of the main activity.
                val activity = first as MainActivity
                val privacyState = second as y0_2
                val composer = p1 as r0.k_2
                val changed = p2 as Int
                val activityFlags = MainActivity.stableFlags
                val shouldRender = (changed and 3) != 2
                val impl = composer as e0_2
                // The tab callback is rebuilt when impl.h reports the activity changed, and the
                // privacy callback when impl.f reports privacyState changed. Each is also rebuilt
                // when L() returns the empty marker.
                if (impl.O(changed and 1, shouldRender)) {
                    val activityChanged = impl.h(activity)
                    var cachedTab = impl.L()
                    if (activityChanged || cachedTab === empty) {
                        cachedTab = u4.b_2(activity, 1)
                        impl.f0(cachedTab)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onTab = cachedTab as () -> Unit
                    val stateChanged = impl.f(privacyState)
                    var cachedPrivacy = impl.L()
                    if (stateChanged || cachedPrivacy === empty) {
                        cachedPrivacy = k7(privacyState, 3)
                        impl.f0(cachedPrivacy)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onPrivacy = cachedPrivacy as () -> Unit
                    // The privacy callback is wrapped in GuardianLogLambda, then in b1.k_2 with a
                    // fixed key and true. That slot travels inside GuardianHomeOptions, with a
                    // fixed string, to GuardianTab.
                    val privacySlot = GuardianLogLambda(onPrivacy, 5, 0.toByte())
                    val slot = b1.k_2(-638772614, privacySlot, true)
                    // The int argument is GuardianHomeOptions.$stable shifted left three bits, so
                    // a value of 1 becomes 8.
                    GuardianApiKt.GuardianTab(
                        onTab, GuardianHomeOptions("\u5b88\u62a4\u4fa0", slot), composer,
                        GuardianHomeOptions.`$stable` shl 3, 0
                    )
                } else {
                    impl.R()
                }
                return Unit
            }
            15 -> {
                val onClick = first as Function0<*>
                val modifier = second as h1.o_2
                val composer = p1 as r0.k_2
                v4.a_2.c(onClick, modifier, composer, r0.h_2.z(1))
                return Unit
            }
            else -> {
                val padding = first as c1_2
                val content = second as b1.k_2
                val composer = p1 as r0.k_2
                u2.b_2.a(padding, content, composer, r0.h_2.z(49))
                return Unit
            }
        }
    }
}
