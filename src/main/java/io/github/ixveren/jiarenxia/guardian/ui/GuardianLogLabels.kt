/*
 * Supplies back and refresh icons and a title text for the event log screen; callers add any
 * clickable container.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun logBackButton() {
    // The content description is the only label screen readers get for this icon.
    Icon(
        imageVector = Icons.Rounded.ArrowBack,
        contentDescription = "返回",
    )
}

@Composable
fun logRefreshButton() {
    Icon(
        imageVector = Icons.Rounded.Refresh,
        contentDescription = "刷新",
    )
}

@Composable
fun eventLogContent() {
    Text(
        text = "事件日志",
    )
}
