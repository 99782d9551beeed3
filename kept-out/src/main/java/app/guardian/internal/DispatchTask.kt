/*
 * Bundles a kind code with two untyped values and runs one of twenty-one unrelated branches when
 * a() is called. A caller builds a DispatchTask with a kind and the target and argument that kind
 * expects. a() then switches on kind, casts both values to the types that branch needs and runs
 * it. Branches range from storing a value or firing a PendingIntent to scanning a slot table,
 * computing a packed caret position and walking a byte-marked slot array. The instance keeps no
 * mutable state of its own, and any change happens on the objects passed in.
 */
package app.guardian.internal

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.accessibility.AccessibilityManager
import android.view.textclassifier.TextClassification
import io.github.ixveren.jiarenxia.guardian.ui.launchFromTab
import io.github.ixveren.jiarenxia.guardian.ui.notifyContextClick
import io.github.ixveren.jiarenxia.guardian.ui.thresholdPickContact
import io.github.ixveren.jiarenxia.guardian.ui.timePickDialogEntry
import kotlin.jvm.internal.v_2
import n5.a_2

/**
 * The three fields are fixed at construction. kind picks the branch in a(), and target and
 * argument must have the types that branch casts to, or a() throws ClassCastException.
 */
public final class DispatchTask : a_2 {
    /**
     * Fixes kind to 10. The callback is cast to g5.i_2 here, so a callback that is not also a
     * g5.i_2 fails at construction rather than later in a().
     */
    public constructor(target: w5.s_2, callback: n5.c_2) : this(10, target, callback as g5.i_2)

    @JvmField
    public val target: Any?
    @JvmField
    public val argument: Any?
    @JvmField
    public val kind: Int

    public constructor(kind: Int, target: Any?, argument: Any?) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Returns Unit for branches that only cause side effects, true for kinds 13 and 17, and the
     * computed value for kinds 2, 5, 6 to 9 and 11. Any kind from 20 up, or below 0, falls to the
     * else branch.
     */
    override fun a(): Any? {
        return when (this.kind) {
            0 -> {
                val whenReady = target as Holder
                // Stores the action without running it, whereas kind 1 runs argument.a() at once
                // and keeps its result in v.d.
                val action = argument as a_2
                whenReady.action = action
                Unit
            }

            1 -> {
                val v = this.target as v_2
                v.d = (this.argument as a_2).a()
                Unit
            }

            2 -> {
                val source = this.target as g0.e_2
                // The argument is evaluated first and its result must be an f2.s_2; this branch
                // returns the wrapped result instead of Unit.
                val input = (this.argument as a_2).a() as f2.s_2
                val result = p5.a_2.Z(source.J(input))
                val textResult = e3.j_2(result)
                textResult
            }

            3 -> {
                val identity = this.target as c0.d_2
                identity.d.b(this.argument as c0.g_2)
                Unit
            }

            4 -> {
                val context = this.target as Context
                val classification = this.argument as TextClassification
                val text = classification.text
                // The request code is the hash of the classification text, or 0 when the text is
                // null, so classifications with equal text share a request code.
                val activity = PendingIntent.getActivity(
                    context, text?.hashCode() ?: 0,
                    classification.intent, 201326592
                )
                // On API 34 and above the send carries an options bundle and a CanceledException
                // is only logged. Below that, send() has no catch, so a cancelled intent throws
                // out of a().
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        activity.send(e0.v_2.e(ActivityOptions.makeBasic()).toBundle())
                    } catch (e1: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: " + activity + " error: " + e1)
                    }
                } else {
                    activity.send()
                }
                Unit
            }

            5 -> {
                val inspector = this.target as g1.e_2
                val slots = inspector.d
                val table = slots.c

                val iter = table.d()
                var start: g1.j_2? = null

                // Find the first group whose node or data slot holds the argument
                try {
                    // Scans groups in order and stops at the first match. It records the group
                    // plus the slot index for a match inside the group's slots, or a null index
                    // for a match on the group's own data slot.
                    search@ for (group in 0 until table.e) {
                        if (iter.l(group)) {
                            val dataSlot = iter.n(group)
                            val data = dataSlot as? r0.y1_2

                            if (dataSlot === this.argument || data?.a() === this.argument) {
                                start = g1.j_2(group, null)
                                break
                            }
                        }
                        // Each group takes five ints in iter.b, so the int at (group + 1) * 5 + 4
                        // marks where this group's slots end, and the last group ends at iter.e.
                        // For group 2 the end is read from iter.b[19].
                        val keyCount = u0.j_2.b(iter.b, group)
                        val end = if (group + 1 < iter.c) iter.b[(group + 1) * 5 + 4] else iter.e
                        val dataOffset = end - keyCount

                        // Slots are compared by identity, both directly and through the a() of an
                        // r0.y1_2 wrapper.
                        for (slotsIdx in 0 until dataOffset) {
                            val slot = iter.h(group, slotsIdx)

                            if (slot === this.argument || (slot as? r0.y1_2)?.a() === this.argument) {
                                start = g1.j_2(group, slotsIdx)
                                break@search
                            }
                        }
                    }
                } finally {
                    // Runs in finally, so the reader from table.d() is closed even when a cast
                    // throws during the scan.
                    iter.c()
                }

                // A second reader collects from the match onward; with no match, a5.u_2.d is used
                // in place of the collected result.
                val slots2 = if (start != null) {
                    val group = start.a
                    val dataIndex = start.b

                    val iter2 = table.d()
                    val collected = try {
                        p5.a_2.g0(iter2, group, dataIndex)
                    } finally {
                        iter2.c()
                    }
                    a5.n_2.u0(collected, slots.E())
                } else {
                    a5.u_2.d
                }

                g1.a_2(slots2, slots.C)
            }

            6 -> {
                val IntSize = this.target as n5.c_2
                val IntOffset = this.argument as r0.y0_2<*>
                IntSize.thresholdPickContact(IntOffset)
            }

            7 -> {
                val selector = this.target as n5.c_2
                val pickerLabel = this.argument as o0.g7
                selector.timePickDialogEntry(pickerLabel)
            }

            8 -> {
                val item = this.target as n5.c_2
                val listItem = this.argument as Context
                item.notifyContextClick(listItem)
            }

            9 -> {
                val listItem = this.target as ValueActionFactory
                val listItemContainer = this.argument as Context
                listItem.launchFromTab(listItemContainer)
            }

            10 -> {
                val point = this.target as w5.s_2
                val anchor = this.argument as g5.i_2
                w5.u_2.p(point, null, b2.n0_2(anchor as n5.c_2, null), 1)
                Unit
            }

            11 -> {
                val editor = this.target as k0.f1_2
                val constraint = this.argument as r0.y0_2<*>
                // The constraint holds a packed size whose high 32 bits are read as the width in
                // the distance check below.
                val size = (constraint.value as e3.l_2).a
                // Packed value of an unspecified offset
                var result = 9205357640488583168L

                val anchor = editor.i()
                if (anchor != null) {
                    val position = anchor.a
                    val text = editor.m()

                    if (text != null && text.e.length != 0) {
                        val handle = editor.q.value as z.y_2?

                        if (handle != null) {
                            // The when covers every handle type: a cursor or selection-start
                            // handle reads the high 32 bits of the selection, and a selection-end
                            // handle reads the low 32 bits.
                            val selectionOffset = when (handle) {
                                z.y_2.Cursor, z.y_2.SelectionStart -> editor.n().b shr 32
                                z.y_2.SelectionEnd -> editor.n().b and 0xffffffffL
                            }.toInt()

                            val fieldState = editor.d
                            if (fieldState != null) {
                                val layoutProxy = fieldState.d()
                                if (layoutProxy != null) {
                                    val currentState = editor.d
                                    if (currentState != null) {
                                        val annotatedText = currentState.a.a
                                        if (annotatedText != null) {
                                            // The offset is mapped through editor.b, then clamped
                                            // to 0..text length before its line is found. caretX
                                            // is read as raw float bits from the high 32 bits of
                                            // the position's layout value.
                                            val transformedOffset = k0.r0_2.o(editor.b.b(selectionOffset), 0, annotatedText.e.length)
                                            val caretX = java.lang.Float.intBitsToFloat((layoutProxy.d(position) shr 32).toInt())
                                            val layoutResult = layoutProxy.a
                                            val multiParagraph = layoutResult.b
                                            val line = multiParagraph.d(transformedOffset)
                                            val lineLeft = layoutResult.d(line)
                                            val lineRight = layoutResult.e(line)
                                            // Clamps the caret x into the line's horizontal span,
                                            // using min and max so the range is valid whichever
                                            // edge value is larger.
                                            val clampedX = k0.r0_2.n(caretX, Math.min(lineLeft, lineRight), Math.max(lineLeft, lineRight))

                                            // Drop the position when the caret is too far outside the line
                                            if (e3.l_2.a(size, 0L) || !(Math.abs(caretX - clampedX) > (size shr 32).toInt() / 2)) {
                                                // Example: width 100, a line spanning 0 to 200 and
                                                // caretX 260 give clampedX 200 and a gap of 60. That
                                                // is above the limit of 50, so the result stays
                                                // unspecified. When e3.l_2.a(size, 0L) is true the
                                                // distance check is skipped.
                                                val top = multiParagraph.f(line)
                                                // The y is the midpoint of the line's top and
                                                // bottom; for example, top 40 and bottom 60 give 50.
                                                val centerY = (multiParagraph.b(line) - top) / 2 + top
                                                // Packs clampedX into the high 32 bits and centerY
                                                // into the low 32 bits, both as raw float bits.
                                                result = (java.lang.Float.floatToRawIntBits(clampedX).toLong() shl 32) or
                                                    (java.lang.Float.floatToRawIntBits(centerY).toLong() and 0xffffffffL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every early exit leaves the initial value, so the caller gets it when there is
                // no anchor, empty text, no handle or no layout.
                n1.b_2(result)
            }

            12 -> {
                val constraint = this.target as y5.i_2
                val timePickDialogFinished = this.argument
                constraint.q(timePickDialogFinished)
                Unit
            }

            13 -> {
                val intervalLabel = this.target as o0.u4_2
                val constraint = this.argument as w5.s_2
                // The call to w5.u_2.p runs only when this state check returns true, and the
                // branch returns true either way.
                val scoped = intervalLabel.c.d.b(o0.v4_2.PartiallyExpanded) as Boolean

                if (scoped) {
                    w5.u_2.p(constraint, null, o0.b3_2(intervalLabel, null, 7), 3)
                }

                true
            }

            14 -> {
                val textOptions = this.target as p.n_2
                val modifier = this.argument as h2.i0_2
                val modifierType = textOptions.s.a(modifier.d.d(), modifier.layoutDirection, modifier)
                textOptions.x = modifierType
                Unit
            }

            15 -> {
                val v = this.target as v_2
                val scope = this.argument as p.g0_2
                // Stores the result for the scope into v.d, the same field kind 1 writes.
                val r = h2.k_2.h(scope, f2.o0_2.a)
                v.d = r
                Unit
            }

            16 -> {
                val whenReady = this.target as p0.h0_2
                val info = this.argument as AccessibilityManager

                // Unregisters the listeners held by the target: the touch-exploration one only
                // when g is set, and the one in h only on API 33 and above when h is set.
                info.removeAccessibilityStateChangeListener(whenReady)

                val listener = whenReady.g;
                if (listener != null) {
                    info.removeTouchExplorationStateChangeListener(listener)
                }

                if (Build.VERSION.SDK_INT >= 33) {
                    val whenReady2 = whenReady.h;
                    if (whenReady2 != null) {
                        p0.e0_2.b(info, b.b_2.f(whenReady2))
                    }
                }
                Unit
            }

            17 -> {
                val uri = this.target as w5.s_2
                val destination = this.argument as o0.r7
                w5.u_2.p(uri, null, p0.p_2(destination, null, 0), 3)
                true
            }

            18 -> {
                val otherHasher = this.target as a3.o_2
                val hasherToCombine = this.argument as r0.q1_2
                val hasher = otherHasher.a as b1.a_2
                val int = hasher.get()

                // hasherToCombine.a() runs only when the counter reads 0; any other value leaves
                // it untouched.
                if (int == 0) {
                    hasherToCombine.a()
                }

                Unit
            }

            19 -> {
                val whenReady = this.target as k.j0_2
                val constraint = this.argument as r0.p_2
                val slots = whenReady.b
                val list = whenReady.a
                // Each long in list packs eight one-byte markers, and byte i of word index maps to
                // slots[index * 8 + i]. max is the index of the last word scanned, so a list
                // shorter than two words is not scanned at all.
                val max = list.size - 2

                // Visit every occupied slot of the set
                if (max >= 0) {
                    var index = 0
                    while (true) {
                        var long = list[index]
                        // A word that matches the mask pattern is skipped whole. Otherwise each
                        // byte is read from the low end, and a byte below 128 marks an occupied
                        // slot whose value is passed to constraint.u.
                        if (((long.inv() shl 7) and long and -0x7f7f7f7f7f7f7f80L) != -9187201950435737472L) {
                            // Gives 8 for every word before max and 7 for the word at max, because
                            // for index below max, (index - max).inv() is non-negative and ushr 31
                            // yields 0. With max 2, words 0 and 1 scan 8 bytes and word 2 scans 7.
                            val offset = 8 - (index - max).inv().ushr(31)
                            for (offset in 0 until offset) {
                                if ((long and 0xffL).toInt() < 128) {
                                    val value = slots[(index shl 3) + offset]
                                    constraint.u(value)
                                }
                                long = long shr 8
                            }
                            // Only the final word yields a count other than 8, so this ends the
                            // walk once that word has been scanned.
                            if (offset != 8) {
                                break
                            }
                        }
                        if (index == max) {
                            break
                        }
                        index += 1
                    }
                }

                Unit
            }

            else -> {
                val textFieldValue = this.target as x2.u_2
                val holder = this.argument as r0.y0_2<Any?>
                val current = holder.value as x2.u_2
                // Replaces the holder's value only when s2.m0.b reports that b differs or c
                // differs, so an equal value causes no write.
                if (!s2.m0.b(textFieldValue.b, current.b) || textFieldValue.c != current.c) {
                    holder.value = textFieldValue
                }
                Unit
            }
        }
    }
}
