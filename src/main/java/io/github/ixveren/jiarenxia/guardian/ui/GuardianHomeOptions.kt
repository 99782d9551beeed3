/*
 * Bundles a title, which defaults to a fixed string, with an optional composable footer.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.runtime.Composable

class GuardianHomeOptions(
    val title: String = "守护侠",
    val footer: (@Composable () -> Unit)? = null,
)
