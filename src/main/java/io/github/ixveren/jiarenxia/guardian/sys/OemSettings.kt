/*
 * Opens manufacturer settings pages for auto-start and battery limits, and falls back to this
 * app's system detail page when no known page opens. Every attempt goes through start, which adds
 * NEW_TASK and turns a launch failure into false, so callers can try candidates in turn.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

/**
 * 各厂商设置页入口：自启动、电池不限制、应用详情。打不开时退回应用详情页。
 */
object OemSettings {

    /** 已知的厂商自启动管理页（包名, 类名）。 */
    private val AUTOSTART = mapOf(
        "xiaomi" to listOf("com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "redmi" to listOf("com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "huawei" to listOf(
            "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity",
        ),
        "honor" to listOf("com.hihonor.systemmanager" to "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        "oppo" to listOf(
            "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.oplus.safecenter" to "com.oplus.safecenter.permission.startup.StartupAppListActivity",
        ),
        "vivo" to listOf("com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        "meizu" to listOf("com.meizu.safe" to "com.meizu.safe.permission.SmartBGActivity"),
    )

    fun openAppDetails(context: Context) {
        start(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
    }

    /** MIUI 有单独的省电策略页；其余机型在应用详情页里设电池「不限制」。 */
    fun openBattery(context: Context) {
        // The intent is built before the device check. Its extras give this package name and its
        // user-visible label.
        val miui = Intent().setComponent(
            ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"),
        ).putExtra("package_name", context.packageName)
            .putExtra("package_label", context.applicationInfo.loadLabel(context.packageManager).toString())
        // The method returns here only if the device check passes and the page actually opens;
        // otherwise the detail page opens.
        if (Permissions.isMiuiDevice() && start(context, miui)) return
        openAppDetails(context)
    }

    fun openAutostart(context: Context) {
        // AUTOSTART keys are lowercase, so the manufacturer is lowercased to match. A manufacturer
        // that is not in the map gives an empty list and goes straight to the detail page.
        val maker = Build.MANUFACTURER.orEmpty().lowercase()
        // forEach is inline, so the return inside it leaves openAutostart, and the first candidate
        // that opens ends the search.
        AUTOSTART[maker].orEmpty().forEach { (pkg, cls) ->
            if (start(context, Intent().setComponent(ComponentName(pkg, cls)))) return
        }
        openAppDetails(context)
    }

    /** 可从任意 Context 打开：补 NEW_TASK；找不到页面或无权打开返回 false。 */
    private fun start(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        // A missing activity or a refused launch lands here. The log names the component, or the
        // action when there is no component.
        Log.w("GuardOem", "open ${intent.component ?: intent.action} failed", e)
        false
    }
}
