/*
 * Supplies label content for drill-screen buttons, a back arrow icon and text; callers provide the
 * button shell and click handling.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun drillBackButton() {
    Icon(
        imageVector = Icons.Rounded.ArrowBack,
        contentDescription = "返回",
    )
}

/**
 * Renders the same text as drillStopTestButton below.
 */
@Composable
internal fun drillStopTestOutlinedButton() {
    Text("停止测试")
}

@Composable
internal fun drillStopTestButton() {
    Text("停止测试")
}
