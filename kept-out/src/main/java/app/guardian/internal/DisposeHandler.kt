/*
 * Undoes, on dispose, what a matching SwitchLambda branch set up, choosing the action by kind and
 * casting first and second to that kind's types. SwitchLambda kinds 0, 1, 8, 9 and 10 return
 * DisposeHandler kinds 0, 1, 4, 2 and 3 with the same two operands. Kind 0 releases the holder's
 * resources or its observer. Kind 1 writes the entry's values back under "guardian". Kinds 2 to 4
 * remove a child from one of the transition's collections, kind 5 counts down before detaching
 * view listeners, and every other kind hands a pending state value to a source; a mismatched kind
 * and operand pair fails with ClassCastException.
 */
package app.guardian.internal

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.view.View
import b.a0_2
import n.p0_2
import n.q0_2
import n.s0_2
import n.w0_2
import r0.x_2
import r0.y0_2
import u.w1_2
import u3.q_2
import u3.v_2
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

class DisposeHandler(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : x_2 {

    @Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "PrivatePropertyName", "ComplexMethod", "LongMethod")
    override fun dispose() {
        when (kind) {
            0 -> {
                val owner = first as d.b_2
                val holder = second as Holder
                // A null owner.a means SwitchLambda kind 0 took its dispatcher path, which filled
                // callback.c and callback.a, so both are torn down here. If owner.b is also null,
                // the same "Unreachable" error is thrown as during setup.
                if (owner.a == null) {
                    if (owner.b == null) {
                        throw IllegalStateException("Unreachable")
                    }
                    val callback = holder.callback
                    val registrations = callback.a
                    val closeables = callback.c
                    // Each element is released according to its runtime type. An element of any
                    // other type throws IllegalArgumentException partway through, so later
                    // elements stay open and neither list is cleared.
                    val iterator = closeables.iterator()
                    while (iterator.hasNext()) {
                        val closeable: Any? = iterator.next()
                        if (closeable is AutoCloseable) {
                            closeable.close()
                            continue
                        }
                        if (closeable is ExecutorService) {
                            // The shared common pool is left running; only other executors are
                            // shut down and waited on.
                            if (closeable === ForkJoinPool.commonPool()) {
                                continue
                            }
                            var terminated = closeable.isTerminated
                            if (!terminated) {
                                closeable.shutdown()
                                var interrupted = false
                                // Waits until the executor has terminated, forcing shutdown once on interruption
                                while (!terminated) {
                                    try {
                                        // Each wait lasts at most one day, and the loop repeats
                                        // until the executor reports termination.
                                        terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
                                    } catch (e: InterruptedException) {
                                        // Only the first interruption escalates to shutdownNow;
                                        // later ones are ignored and the wait goes on.
                                        if (!interrupted) {
                                            closeable.shutdownNow()
                                            interrupted = true
                                        }
                                    }
                                }
                                // Restores the interrupt flag that the catch consumed, so code
                                // after dispose can still see it.
                                if (interrupted) {
                                    Thread.currentThread().interrupt()
                                }
                            }
                            continue
                        }
                        if (closeable is TypedArray) {
                            closeable.recycle()
                            continue
                        }
                        if (closeable is MediaMetadataRetriever) {
                            closeable.release()
                            continue
                        }
                        if (closeable !is MediaDrm) {
                            throw IllegalArgumentException()
                        }
                        closeable.release()
                    }
                    closeables.clear()
                    // The size is read once before the loop, and each registration created by
                    // SwitchLambda kind 0 gets e() called on it. The list is then emptied.
                    val size = registrations.size
                    var index = 0
                    while (index < size) {
                        val registration = registrations[index]
                        index++
                        (registration as a0_2).e()
                    }
                    registrations.clear()
                    return
                }
                // Lifecycle path: only the observer registered in SwitchLambda kind 0 is told to
                // stop.
                holder.observer.e()
                return
            }
            1 -> {
                val registry = first as e1.c_2
                val current = registry.b.j("guardian")
                val entry = second as e1.g_2
                // The values are saved only if "guardian" still maps to this exact entry. An empty
                // result removes the saved key instead of storing an empty value.
                if (current === entry) {
                    val saved = registry.a
                    val values = entry.b()
                    if (values.isEmpty()) {
                        saved.remove("guardian")
                    } else {
                        saved.put("guardian", values)
                    }
                }
                return
            }
            2 -> {
                val transition = first as w0_2
                val child = second as w0_2
                transition.j.remove(child)
                return
            }
            3 -> {
                val transition = first as w0_2
                // Kind 3 reads the child state's value at dispose time; a null value means there
                // is nothing to remove.
                val value = (second as q0_2).b.value as p0_2?
                if (value != null) {
                    val child = value.d
                    transition.i.remove(child)
                }
                return
            }
            4 -> {
                val transition = first as w0_2
                val child = second as s0_2
                transition.i.remove(child)
                return
            }
            5 -> {
                val insets = first as w1_2
                val view = second as View
                // Pre-decrement counter: the listeners are cleared only when the count drops to
                // zero. For example, 2 becomes 1 and nothing is cleared, then 1 becomes 0 and both
                // the listeners and the attach-state listener are removed.
                if (--insets.u_3 == 0) {
                    val fieldValue = v_2.a
                    q_2.b(view, null)
                    v_2.a(view, null)
                    view.removeOnAttachStateChangeListener(insets.v)
                }
                return
            }
            else -> {
                // Only a non-null state value acts. It is wrapped in s.j_2 and passed to the
                // source if there is one, and the state is cleared even when the source is null.
                val state = first as y0_2
                val value = state.value as s.k_2?
                if (value != null) {
                    val interaction = s.j_2(value)
                    val source = second as s.i_2?
                    source?.b(interaction)
                    state.value = null
                }
                return
            }
        }
    }
}
