/*
 * A composable function object that picks one of several layouts by the integer kind and casts the
 * untyped primary and secondary arguments to whatever that branch expects. Kind 0 fills a Row with
 * row content, kind 1 provides the content style of a TextStyles around content, and kind 2 draws
 * an hour selector, a separator and a minute selector. Kinds 3 and 4 wrap content in a Box whose
 * modifier takes a remembered value built from primary. Every other kind calls secondary with
 * primary.
 */
package app.ui.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Each kind renders a different slot; primary and secondary hold that kind's arguments.
class ComposeSwitchLambda(
    private val kind: Int,
    private val primary: Any?,
    private val secondary: Any?
) : @Composable () -> Unit {

    /**
     * Swaps the argument order and fixes kind at 5, which matches none of the branches 0 to 4, so
     * invoke always takes the else branch.
     */
    constructor(secondary: @Composable (p0.q0_2) -> Unit, primary: p0.q0_2) : this(5, primary, secondary)

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        // The casts are unchecked, so arguments that do not match the kind throw
        // ClassCastException only when invoke runs.
        when (kind) {
            0 -> {
                val modifier = u.b_2.o(
                    u.l1_2.a(Modifier, ContentDefaults.width, ContentDefaults.height),
                    primary as u.c1_2
                )
                val rowContent = secondary as @Composable RowScope.() -> Unit
                Row(
                    modifier = modifier,
                    horizontalArrangement = u.h_2.e,
                    verticalAlignment = h1.b_2.n
                ) {
                    rowContent()
                }
            }

            1 ->
                ProvideContentStyle(
                    (primary as TextStyles).contentStyle,
                    secondary as @Composable () -> Unit
                )

            2 -> {
                val state = primary as TimeState
                val colors = secondary as TimeColors
                Row(
                    modifier = Modifier,
                    horizontalArrangement = u.h_2.a,
                    verticalAlignment = h1.b_2.m
                ) {
                    val selectorWidth = q0.l0.w
                    val selectorHeight = q0.l0.u
                    TimeSelector(
                        u.l1_2.h(Modifier, selectorWidth, selectorHeight),
                        if (state.is24Hour) {
                            // The 24-hour mode wraps the hour, so 24 becomes 0. In 12-hour mode, 0
                            // and 12 show as 12, 15 shows as 3 when isAfternoon(state) holds, and
                            // 9 stays 9.
                            state.hour % 24
                        } else if (state.hour % 12 == 0) {
                            12
                        } else if (isAfternoon(state)) {
                            state.hour - 12
                        } else {
                            state.hour
                        },
                        state,
                        0,
                        colors
                    )
                    TimeSeparator(u.l1_2.h(Modifier, separatorWidth, q0.l0.s))
                    // The minute selector gets the raw minute and passes 1 where the hour selector
                    // passes 0.
                    TimeSelector(
                        u.l1_2.h(Modifier, selectorWidth, selectorHeight),
                        state.minute,
                        state,
                        1,
                        colors
                    )
                }
            }

            3 -> {
                val state = primary as r0.y0_2<*>
                // The remember call has no key, so the value built from the first state is kept
                // even if a later invoke passes a different state.
                val onLayout = remember { e0.l_2(state, 8) }
                val content = secondary as @Composable () -> Unit
                Box(modifier = f2.v_2.j(Modifier, onLayout), contentAlignment = h1.b_2.d) {
                    content()
                }
            }

            4 -> {
                val entry = primary as String
                // The remember call is keyed on entry, so a new SemanticsLambda is built only when
                // the entry string changes.
                val semantics = remember(entry) { SemanticsLambda(entry, 8) }
                val content = secondary as @Composable () -> Unit
                Box(modifier = p2.o_2.a(Modifier, false, semantics), contentAlignment = h1.b_2.d) {
                    content()
                }
            }

            else ->
                (secondary as @Composable (p0.q0_2) -> Unit).invoke(primary as p0.q0_2)
        }
    }
}
