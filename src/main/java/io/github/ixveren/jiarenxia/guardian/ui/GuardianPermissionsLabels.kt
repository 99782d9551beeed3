/*
 * Supplies a back arrow icon and two text labels used inside permissions-screen buttons; callers
 * own the button and its click action.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun permissionsBackButton() {
    Icon(
        imageVector = Icons.Rounded.ArrowBack,
        contentDescription = "返回",
    )
}

@Composable
internal fun permissionsEnableButton() {
    Text("去开启")
}

@Composable
internal fun permissionsSettingsButton() {
    Text("去设置")
}
