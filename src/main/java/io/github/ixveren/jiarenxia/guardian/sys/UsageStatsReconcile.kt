package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.util.Log

/**
 * 用「使用情况访问」补查漏掉的解锁：服务不在时收不到 USER_PRESENT，
 * 但系统的 UsageStats 里仍有 KEYGUARD_HIDDEN（解锁）事件。
 */
class UsageStatsReconcile(private val context: Context) {

    /** 是否已被授予使用情况访问（GET_USAGE_STATS app op）。 */
    fun hasAccess(): Boolean = runCatching {
        val ops = context.getSystemService(AppOpsManager::class.java) ?: return false
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        // MODE_DEFAULT 时由 PACKAGE_USAGE_STATS 权限决定。
        if (mode == AppOpsManager.MODE_DEFAULT) {
            context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            mode == AppOpsManager.MODE_ALLOWED
        }
    }.getOrDefault(false)

    /** [since] 之后系统记录的最新一次解锁时刻；无权限、无记录或系统不支持时为 null。 */
    fun missedUnlockSince(since: Long): Long? {
        // KEYGUARD_HIDDEN 自 API 28 起才有。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !hasAccess()) return null
        return try {
            val usm = context.getSystemService(UsageStatsManager::class.java) ?: return null
            val events = usm.queryEvents(since, System.currentTimeMillis()) ?: return null
            val event = UsageEvents.Event()
            var latest: Long? = null
            while (events.getNextEvent(event)) {
                if (event.eventType == UsageEvents.Event.KEYGUARD_HIDDEN && event.timeStamp > since &&
                    (latest == null || event.timeStamp > latest)
                ) {
                    latest = event.timeStamp
                }
            }
            latest
        } catch (t: Throwable) {
            Log.w(TAG, "queryEvents failed", t)
            null
        }
    }

    companion object { const val TAG = "GuardUsage" }
}
