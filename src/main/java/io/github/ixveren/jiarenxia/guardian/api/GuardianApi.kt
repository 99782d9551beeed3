/*
 * Exposes the guardian tab as a public composable that passes the settings callback and options (a
 * fresh GuardianHomeOptions by default) to GuardianTabContent.
 */
package io.github.ixveren.jiarenxia.guardian.api

import androidx.compose.runtime.Composable
import io.github.ixveren.jiarenxia.guardian.ui.GuardianHomeOptions
import io.github.ixveren.jiarenxia.guardian.ui.GuardianTabContent

/**
 * 对外的守护 Tab。
 *
 * 打开应用设置的动作由调用方经 [onOpenAppSettings] 传入。
 */
@Composable
fun GuardianTab(
    onOpenAppSettings: () -> Unit,
    options: GuardianHomeOptions = GuardianHomeOptions(),
) {
    GuardianTabContent(onOpenAppSettings, options)
}
