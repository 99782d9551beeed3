/*
 * Builds the guardian's permission checklist from live system checks and turns it into readiness
 * and anomaly reports. snapshot reads runtime permissions, the battery-optimization exemption,
 * usage access, exact alarms, full-screen intents, unused-app restrictions and, on MIUI, a
 * background-popup app-op into PermissionItem rows, each with a settings Intent. anomalyReasons
 * combines the non-optional OFF rows with drill results and the fingerprint check from
 * ServiceLocator.store. The unused-app restriction status is asynchronous, so it stays UNKNOWN in
 * snapshot until refreshUnusedRestrictions or unusedRestrictionsStatus has filled the shared
 * cache. manualItems lists steps the code cannot verify.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.content.UnusedAppRestrictionsConstants
import androidx.core.content.PackageManagerCompat
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillRules

object Permissions {

    /**
     * The getter builds a new list on every access. It must stay in step with the runtime rows
     * that snapshot adds. POST_NOTIFICATIONS is a runtime permission only from API 33, so it is
     * added only there.
     */
    val runtimePerms: List<String>
        get() = buildList {
            add(Manifest.permission.CALL_PHONE)
            add(Manifest.permission.READ_PHONE_STATE)
            add(Manifest.permission.SEND_SMS)
            add(Manifest.permission.READ_CALL_LOG)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }

    /**
     * UNKNOWN marks a check that failed or has not run yet. granted treats it as not granted, but
     * anomalyReasons does not report it.
     */
    enum class CheckState { ON, OFF, UNKNOWN }

    data class PermissionItem(
        val key: String,
        val title: String,
        val desc: String,
        val state: CheckState,
        val optional: Boolean = false,
        val settingsIntent: Intent? = null,
        /** 仅运行时权限项有值，其余项为 null。 */
        val runtimePermission: String? = null,
    ) {
        /** 仅 ON 视为已授予。 */
        val granted: Boolean get() = state == CheckState.ON
    }

    /**
     * Returns false on an empty contact list before checking any permission. Only runtimePerms are
     * checked, so battery, alarm and full-screen rows do not affect this result.
     */
    fun drillMinimumReady(context: Context): Boolean {
        val config = ServiceLocator.store.configFlow.value
        if (config.validContacts.isEmpty()) return false
        return runtimePerms.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Matches the manufacturer first. Otherwise it reads a system property through the hidden
     * SystemProperties.get, and a non-empty value counts as MIUI. Any reflection failure gives
     * false.
     */
    fun isMiuiDevice(): Boolean {
        if (android.os.Build.MANUFACTURER?.equals("Xiaomi", ignoreCase = true) == true) return true
        return runCatching {
            val cls = Class.forName("android.os.SystemProperties")
            val get = cls.getMethod("get", String::class.java)
            (get.invoke(null, "ro.miui.ui.version.name") as? String)?.isNotEmpty() == true
        }.getOrDefault(false)
    }

    /**
     * When open is null the item has no settings screen to launch, as with recents_lock.
     */
    data class ManualItem(
        val key: String,
        val title: String,
        val desc: String,
        val open: ((Context) -> Unit)? = null,
    )

    /**
     * The list is rebuilt on each call in a fixed order. dial_always appears only when
     * isMiuiDevice is true.
     */
    fun manualItems(context: Context): List<ManualItem> {
        val items = ArrayList<ManualItem>()
        items += ManualItem(
            "autostart",
            title = context.getString(R.string.manual_autostart),
            desc = context.getString(R.string.manual_autostart_desc),
            open = { OemSettings.openAutostart(it) },
        )
        items += ManualItem(
            "battery_no_limit",
            title = context.getString(R.string.manual_battery),
            desc = context.getString(R.string.manual_battery_desc),
            open = { OemSettings.openBattery(it) },
        )
        items += ManualItem(
            "recents_lock",
            title = context.getString(R.string.manual_recents_lock),
            desc = context.getString(R.string.manual_recents_lock_desc),
        )
        if (isMiuiDevice()) {
            items += ManualItem(
                "dial_always",
                title = context.getString(R.string.manual_dial_always),
                desc = context.getString(R.string.manual_dial_always_desc),
                open = { OemSettings.openAppDetails(it) },
            )
        }
        /**
         * The open lambda may receive a non-Activity context. FLAG_ACTIVITY_NEW_TASK lets
         * startActivity work there, and EXTRA_APP_PACKAGE selects this app's notification page.
         */
        items += ManualItem(
            "lockscreen_notify",
            title = context.getString(R.string.manual_lockscreen_notify),
            desc = context.getString(R.string.manual_lockscreen_notify_desc),
            open = {
                it.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, it.packageName)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
            },
        )
        return items
    }

    /**
     * The op code is used only as the op argument to checkMiuiOp.
     */
    private const val MIUI_OP_BACKGROUND_POPUP = 10021

    /**
     * Runs every check synchronously against the current system state, except unused-app
     * restrictions, which come from the cache. Rows are added in a fixed order, and the MIUI row
     * is added only on MIUI.
     */
    fun snapshot(context: Context): List<PermissionItem> {
        val items = mutableListOf<PermissionItem>()
        // The local helper appends one runtime row. Its settingsIntent is always the app details
        // page, and runtimePermission carries perm so a caller can request it directly.
        fun runtime(key: String, titleRes: Int, descRes: Int, perm: String, optional: Boolean = false) {
            val granted = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
            items += PermissionItem(
                key = key,
                title = context.getString(titleRes),
                desc = context.getString(descRes),
                state = if (granted) CheckState.ON else CheckState.OFF,
                optional = optional,
                settingsIntent = appDetails(context),
                runtimePermission = perm,
            )
        }
        runtime("call_phone", R.string.perm_call_phone, R.string.perm_call_phone_desc, Manifest.permission.CALL_PHONE)
        runtime("phone_state", R.string.perm_phone_state, R.string.perm_phone_state_desc, Manifest.permission.READ_PHONE_STATE)
        runtime("send_sms", R.string.perm_send_sms, R.string.perm_send_sms_desc, Manifest.permission.SEND_SMS)
        runtime("call_log", R.string.perm_call_log, R.string.perm_call_log_desc, Manifest.permission.READ_CALL_LOG)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            runtime("notifications", R.string.perm_notifications, R.string.perm_notifications_desc, Manifest.permission.POST_NOTIFICATIONS)
        }

        // 电池优化忽略
        val power = context.getSystemService(PowerManager::class.java)
        // A missing PowerManager counts as OFF, not UNKNOWN.
        val batteryIgnored = power?.isIgnoringBatteryOptimizations(context.packageName) == true
        items += PermissionItem(
            "battery",
            context.getString(R.string.perm_battery),
            context.getString(R.string.perm_battery_desc),
            if (batteryIgnored) CheckState.ON else CheckState.OFF,
            settingsIntent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}")),
        )

        // 使用情况访问

        val usageAccess = UsageStatsReconcile(context).hasAccess()
        // Marked optional, so anomalyReasons ignores it even when OFF.
        items += PermissionItem(
            "usage_stats",
            context.getString(R.string.perm_usage_stats),
            context.getString(R.string.perm_usage_stats_desc),
            if (usageAccess) CheckState.ON else CheckState.OFF,
            optional = true,
            settingsIntent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
        )

        // 精确闹钟：API 31 以下与 API 33+ 视为 ON；API 31–32 检查 canScheduleExactAlarms。
        val exactAlarmState: CheckState = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> CheckState.ON
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> CheckState.ON
            else -> {
                // Only API 31–32 reach this branch. A missing AlarmManager gives OFF.
                val am = context.getSystemService(android.app.AlarmManager::class.java)
                if (am?.canScheduleExactAlarms() == true) CheckState.ON else CheckState.OFF
            }
        }
        // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists only from API 31, so older versions fall back
        // to app details.
        items += PermissionItem(
            "exact_alarm",
            context.getString(R.string.perm_exact_alarm),
            context.getString(R.string.perm_exact_alarm_desc),
            exactAlarmState,
            settingsIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
            else appDetails(context),
        )

        // 全屏通知（API 34+）；更低版本默认 ON。
        val fullScreenState: CheckState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // canUseFullScreenIntent exists only from API 34. A missing NotificationManager gives
            // OFF.
            val nm = context.getSystemService(android.app.NotificationManager::class.java)
            if (nm?.canUseFullScreenIntent() == true) CheckState.ON else CheckState.OFF
        } else {
            CheckState.ON
        }
        items += PermissionItem(
            "fullscreen",
            context.getString(R.string.perm_fullscreen),
            context.getString(R.string.perm_fullscreen_desc),
            fullScreenState,
            optional = false,
            settingsIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.parse("package:${context.packageName}"))
            else appDetails(context),
        )

        // 未使用应用限制：取最近一次查询结果，尚未查询时为 UNKNOWN
        items += PermissionItem(
            "unused_restrictions",
            context.getString(R.string.perm_unused_restrictions),
            context.getString(R.string.perm_unused_restrictions_desc),
            unusedRestrictionsCache ?: CheckState.UNKNOWN,
            optional = false,
            settingsIntent = runCatching { IntentCompat.createManageUnusedAppRestrictionsIntent(context, context.packageName) }
                .getOrNull()
                ?: appDetails(context),
        )

        // MIUI 后台弹出（仅 MIUI 设备显示）
        if (isMiuiDevice()) {
            // checkMiuiOp returns MODE_ERRORED when the check fails, and this maps to UNKNOWN, so
            // a failed check is not reported as a disabled required item. Any other mode, such as
            // MODE_IGNORED, is OFF.
            val state = when (checkMiuiOp(context, MIUI_OP_BACKGROUND_POPUP)) {
                AppOpsManager.MODE_ALLOWED -> CheckState.ON
                AppOpsManager.MODE_ERRORED -> CheckState.UNKNOWN
                else -> CheckState.OFF
            }
            items += PermissionItem(
                "miui_bg_popup",
                context.getString(R.string.perm_miui_bg_popup),
                context.getString(R.string.perm_miui_bg_popup_desc),
                state,
                optional = false,
                settingsIntent = appDetails(context),
            )
        }

        return items
    }

    /**
     * Written by the listener on the main executor and read by snapshot on whatever thread calls
     * it. It stays null, shown as UNKNOWN, until the first query completes. For the
     * unused-restrictions row, a failure to build the manage intent falls back to app details.
     */
    @Volatile
    private var unusedRestrictionsCache: CheckState? = null

    /**
     * Fires the query and discards the callback, so its only effect is updating the cache later. A
     * snapshot taken right after this call may still see the old value.
     */
    fun refreshUnusedRestrictions(context: Context) {
        unusedRestrictionsStatus(context) {}
    }

    /**
     * The int-op overload of checkOpNoThrow is not public API, so it is called by reflection. A
     * missing AppOpsManager or any reflection failure gives MODE_ERRORED.
     */
    private fun checkMiuiOp(context: Context, op: Int): Int {
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return AppOpsManager.MODE_ERRORED
        return runCatching {
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
            )
            // Checks the op for this app's own uid and package.
            method.invoke(appOps, op, android.os.Process.myUid(), context.packageName) as Int
        }.getOrDefault(AppOpsManager.MODE_ERRORED)
    }

    /**
     * The listener runs on the main thread. DISABLED or FEATURE_NOT_AVAILABLE means nothing
     * restricts the app, so the result is ON. An active restriction on any API level gives OFF. If
     * getUnusedAppRestrictionsStatus itself throws, onResult gets UNKNOWN synchronously and the
     * cache is left unchanged.
     */
    fun unusedRestrictionsStatus(context: Context, onResult: (CheckState) -> Unit) {
        runCatching {
            val future = PackageManagerCompat.getUnusedAppRestrictionsStatus(context)
            future.addListener(
                {
                    // A failing future.get yields null, which falls through to UNKNOWN along with
                    // any status not listed.
                    val state = when (runCatching { future.get() }.getOrNull()) {
                        UnusedAppRestrictionsConstants.DISABLED,
                        UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE,
                        -> CheckState.ON
                        UnusedAppRestrictionsConstants.API_30_BACKPORT,
                        UnusedAppRestrictionsConstants.API_30,
                        UnusedAppRestrictionsConstants.API_31,
                        -> CheckState.OFF
                        else -> CheckState.UNKNOWN
                    }
                    // The cache is updated before onResult, so a snapshot taken inside the
                    // callback already sees the new state.
                    unusedRestrictionsCache = state
                    onResult(state)
                },
                ContextCompat.getMainExecutor(context),
            )
        }.onFailure {
            onResult(CheckState.UNKNOWN)
        }
    }

    private fun appDetails(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))

    /**
     * Returns nothing while the guardian is disabled. Otherwise reasons come in this order:
     * disabled required items, then drill hints, then the stale-fingerprint notice.
     */
    fun anomalyReasons(context: Context): List<String> {
        val store = ServiceLocator.store
        val config = store.configFlow.value
        if (!config.enabled) return emptyList()
        val state = store.stateFlow.value
        val reasons = mutableListOf<String>()

        // Optional rows and UNKNOWN rows are skipped. A usage_stats row that is OFF, or an
        // unused-restrictions row that was never queried, adds no reason.
        val required = snapshot(context).filter { item -> !item.optional && item.state == CheckState.OFF }
        if (required.isNotEmpty()) {
            reasons += "必需项已被关闭：" + required.joinToString("、") { it.title }
        }

        val fingerprint = android.os.Build.FINGERPRINT
        // When no qualified pass exists and the last drill failed, only that failure's reason is
        // shown and DrillRules is not consulted, so the two kinds of hint never appear together.
        val lastResult = state.lastDrillResult
        // qualifiedPass 为 null 时，先展示最近一次失败的具体原因
        val hints: List<String> = if (state.qualifiedPass == null && lastResult?.outcome == DrillOutcome.FAILED) {
            listOf("上次演练未通过：${lastResult.reason}")
        } else {
            // DrillRules receives the qualified pass, the app version code, the build fingerprint
            // and a key derived from the valid contacts.
            DrillRules.invalidReasons(state.qualifiedPass, ServiceLocator.ports.appVersionCode(), fingerprint, DrillRules.contactsKey(config.validContacts))
        }
        reasons += hints
        // Flags manual items, which cannot be checked in code, for reconfirmation when the store
        // reports that the recorded fingerprint no longer matches.
        if (store.manualFingerprintStale(fingerprint)) {
            reasons += "系统已升级，请重新确认权限清单中的手动项"
        }
        return reasons
    }

}
