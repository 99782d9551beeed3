/*
 * Wraps a bound receiver and a kind code in a zero-argument callable whose reference metadata goes
 * to the j_2 superclass, and on invoke runs the body that kind selects against that receiver. Kind
 * 0 and the fallback return one call on the receiver or its field, and kind 1 looks up a content
 * capture session for a view. Kind 2 settles focus states for nodes held in the receiver's two
 * sets by sweeping a set stored as packed metadata words plus an element array, and by climbing
 * the ancestor chain from the active focus target.
 */
package app.guardian.ui

import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import h2.b2_2
import h2.g0_2
import k.j0_2

class ContentCaptureRef(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : kotlin.jvm.internal.j_2(arity, flags, owner, boundReceiver, name, signature), Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                return (this.receiver as g0.e_2).v0()
            }
            1 -> {
                val view = this.receiver as View
                val sdk = Build.VERSION.SDK_INT
                // Content capture sessions exist from API 29, so the lookup is gated. Below 29, or
                // when no session is found, the result is null; the extra call on API 30 and above
                // runs first.
                if (sdk >= 30) {
                    l2.a_2.h(view)
                }
                if (sdk >= 29) {
                    val session: ContentCaptureSession? = k3.a_2.a(view)
                    if (session != null) {
                        return i0.m_2(session, view)
                    }
                }
                return null
            }
            2 -> {
                // Applies pending focus state changes to the collected focus targets.
                val owner = this.receiver as m1.i_2
                val pendingFocused: j0_2 = owner.c
                val pendingNodes: j0_2 = owner.d
                val focusOwner = owner.a
                val activeTarget = focusOwner.f()
                if (activeTarget == null) {
                    // Marks every node still in the set as inactive.
                    val elements = pendingNodes.b
                    val metadata = pendingNodes.a
                    // The metadata holds eight one-byte slots per long, and lastIndex is the last
                    // word scanned; an array smaller than 2 leaves nothing to visit.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var index = 0
                        while (true) {
                            var word = metadata[index]
                            if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // count is 8 for each word before lastIndex and 7 for lastIndex
                                // itself. With lastIndex 1, index 0 gives 8 - (0 ushr 31) = 8 and
                                // index 1 gives 8 - (-1 ushr 31) = 7, after which the count != 8
                                // test ends the loop.
                                val count = 8 - ((index - lastIndex).inv() ushr 31)
                                for (slot in 0 until count) {
                                    // Only a byte below 128 leads to its element being read; that
                                    // element sits at index * 8 + slot, so word 2, slot 3 is
                                    // element 19.
                                    if ((word and 0xffL) < 128L) {
                                        (elements[(index shl 3) + slot] as m1.g_2).a0(m1.x_2.Inactive)
                                    }
                                    word = word shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (index == lastIndex) {
                                break
                            }
                            index++
                        }
                    }
                } else if (activeTarget.q) {
                    if (pendingFocused.c(activeTarget)) {
                        activeTarget.R0()
                    }
                    val state = activeTarget.Q0()
                    if (!activeTarget.d.q) {
                        e2.a_2.b("visitAncestors called on an unattached node")
                    }
                    var node: h1.n_2? = activeTarget.d
                    var layoutNode: g0_2? = h2.k_2.x(activeTarget)
                    // focusTargets counts nodes with the 0x400 bit passed so far, including the
                    // active target's own node. A pending node therefore gets the target's state
                    // while the count is 0 or 1, and gets ActiveParent once a second such node has
                    // been passed.
                    var focusTargets = 0
                    while (layoutNode != null) {
                        // The inner walk follows h links and runs only when the g field of H.j has
                        // a bit of 0x1400 set. Afterwards q() gives the next layout node, whose
                        // H.i becomes the new start, until q() returns null.
                        if (((layoutNode.H.j as h1.n_2).g and 0x1400) != 0) {
                            while (node != null) {
                                val kindSet = node.f
                                if ((kindSet and 0x1400) != 0) {
                                    if ((kindSet and 0x400) != 0) {
                                        focusTargets++
                                    }
                                    if (node is m1.g_2 && pendingNodes.c(node)) {
                                        if (focusTargets <= 1) {
                                            (node as m1.g_2).a0(state)
                                        } else {
                                            (node as m1.g_2).a0(m1.x_2.ActiveParent)
                                        }
                                        pendingNodes.k(node)
                                    }
                                }
                                node = node.h
                            }
                        }
                        layoutNode = layoutNode.q()
                        node = if (layoutNode != null) {
                            val chain = layoutNode.H
                            if (chain != null) chain.i as b2_2 else null
                        } else {
                            null
                        }
                    }
                    // Marks the remaining nodes in the set as inactive.
                    val elements = pendingNodes.b
                    val metadata = pendingNodes.a
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var index = 0
                        while (true) {
                            var word = metadata[index]
                            if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((index - lastIndex).inv() ushr 31)
                                for (slot in 0 until count) {
                                    if ((word and 0xffL) < 128L) {
                                        (elements[(index shl 3) + slot] as m1.g_2).a0(m1.x_2.Inactive)
                                    }
                                    word = word shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (index == lastIndex) {
                                break
                            }
                            index++
                        }
                    }
                }
                if (focusOwner.f() == null || focusOwner.c.Q0() == m1.x_2.Inactive) {
                    focusOwner.c()
                }
                // Every path of kind 2 reaches these calls, including a null active target and one
                // whose q is false, so both sets go to b() and owner.e ends false.
                pendingFocused.b()
                pendingNodes.b()
                owner.e = false
                return Unit
            }
            else -> {
                return m1.y_2.T0((this.receiver as p.g0_2).x)
            }
        }
    }
}
