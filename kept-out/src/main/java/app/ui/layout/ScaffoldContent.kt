/*
 * Stacks optional leading content, optional trailing content and then the main content in a padded
 * Column. Each slot goes through p0.g_2.c with its own size and a text style from textStyleFor.
 * The slots are emitted in a fixed order.
 */
package app.ui.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ScaffoldContent(
    private val leadingContent: (@Composable () -> Unit)?,
    private val trailingContent: (@Composable () -> Unit)?,
    // Part of the constructor signature; never read.
    extraContentSize: Long,
    private val leadingContentSize: Long,
    private val trailingContentSize: Long,
    private val contentSize: Long,
    private val mainContent: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = u.b_2.o(Modifier, ScaffoldDefaults.contentPadding),
            verticalArrangement = u.h_2.c,
            horizontalAlignment = h1.b_2.o
        ) {
            // A null slot emits nothing. Leading and trailing are checked independently, so either
            // one can appear alone.
            leadingContent?.let { leading ->
                p0.g_2.c(leadingContentSize, textStyleFor(q0.m_2.f)) { leading() }
            }

            trailingContent?.let { trailing ->
                p0.g_2.c(trailingContentSize, textStyleFor(q0.m_2.h)) { trailing() }
            }

            // The main content is always emitted, last, inside a Box, and is passed to p0.g_2.c
            // directly rather than wrapped in a new lambda.
            Box(modifier = u.l0(h1.b_2.q), contentAlignment = h1.b_2.d) {
                p0.g_2.c(contentSize, textStyleFor(q0.m_2.b), mainContent)
            }
        }
    }
}
