/*
 * Implements the core Ports interface on Android by forwarding each call to a platform service or
 * to a collaborator from ServiceLocator. Queries such as call state, device use and version info
 * wrap platform calls in runCatching and return false or 0 on failure. Alarm, ringing, SMS and
 * call-log calls are passed straight to AlarmScheduler, AlertController and other ServiceLocator
 * members. No state is held here, and collaborators are looked up on every call.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.telecom.TelecomManager
import android.util.Log
import androidx.core.content.ContextCompat
import io.github.ixveren.jiarenxia.guardian.core.BatteryStatus
import io.github.ixveren.jiarenxia.guardian.core.CallLogResult
import io.github.ixveren.jiarenxia.guardian.core.Ports
import io.github.ixveren.jiarenxia.guardian.core.SmsKind

/**
 * [Ports] 的 Android 实现，把 [Ports] 接口路由到各真实组件。
 */
class AndroidPorts : Ports {

    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    /**
     * Returns false when the phone-state permission is not granted, when TelecomManager is
     * missing, and when the query throws.
     */
    @SuppressLint("MissingPermission")
    override fun isInCall(): Boolean =
        ContextCompat.checkSelfPermission(ServiceLocator.app, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED &&
            runCatching {
                ServiceLocator.app
                    .getSystemService(TelecomManager::class.java)
                    ?.isInCall == true
            }.getOrDefault(false)

    /**
     * True only while the screen is interactive and the keyguard is unlocked; a missing service or
     * an exception gives false.
     */
    override fun isDeviceInUse(): Boolean {
        return runCatching {
            val app = ServiceLocator.app
            val power = app.getSystemService(PowerManager::class.java)
            val keyguard = app.getSystemService(KeyguardManager::class.java)
            power?.isInteractive == true && keyguard?.isKeyguardLocked == false
        }.getOrDefault(false)
    }

    /**
     * Build.FINGERPRINT is a platform type, so the elvis guards against a null value.
     */
    override fun buildFingerprint(): String = Build.FINGERPRINT ?: ""

    /**
     * longVersionCode exists from Android 9 (P); older versions widen the int versionCode. Any
     * failure yields 0.
     */
    override fun appVersionCode(): Long = runCatching {
        val app = ServiceLocator.app
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
        else @Suppress("DEPRECATION") info.versionCode.toLong()
    }.getOrDefault(0L)

    override fun showAlertedNotification(timeMillis: Long) {
        Notifications.showAlerted(ServiceLocator.app, timeMillis)
    }

    override fun placeCall(number: String): Boolean = ServiceLocator.telecom.placeCall(number)

    override fun showConfirmNotification(timeMillis: Long) {
        Notifications.showConfirm(ServiceLocator.app, timeMillis)
    }

    override fun queryOutgoingCall(number: String, sinceMillis: Long): CallLogResult =
        ServiceLocator.callLog.queryOutgoingCall(number, sinceMillis)

    override fun reconcileMissedUnlockSince(sinceMillis: Long): Long? =
        ServiceLocator.usageStats.missedUnlockSince(sinceMillis)

    /**
     * The battery reading comes from the sms member, not from a separate component.
     */
    override fun batteryStatus(): BatteryStatus = ServiceLocator.sms.batteryInfo()

    override fun sendSms(number: String, body: String, kind: SmsKind, slot: Int): Boolean =
        ServiceLocator.sms.send(number, body, kind, slot)

    /**
     * Drill alarms are not covered here; they are cancelled through cancelDrill.
     */
    override fun cancelAll() = scheduler().cancelAll()
    override fun cancelCallAlarms() = scheduler().cancelCallAlarms()
    override fun cancelConfirmAndAlert() = scheduler().cancelConfirmAndAlert()
    override fun scheduleConfirmEnd(triggerAtMillis: Long) =
        scheduler().scheduleConfirmEnd(triggerAtMillis)

    override fun scheduleCallCheck(triggerAtMillis: Long) =
        scheduler().scheduleCallCheck(triggerAtMillis)

    override fun scheduleCallFallback(triggerAtMillis: Long) =
        scheduler().scheduleCallFallback(triggerAtMillis)

    override fun cancelDrill() = scheduler().cancelDrill()

    override fun scheduleWatchdog(delayMillis: Long) = scheduler().scheduleWatchdog(delayMillis)

    override fun startConfirmRinging(confirmEnd: Long) = alert().startConfirmRinging(confirmEnd)

    override fun startDrillRinging(confirmEnd: Long) = alert().startDrillRinging(confirmEnd)

    override fun stopRinging() = alert().stopRinging()

    /**
     * Besides stopping GuardService, also clears the legacy status notification.
     */
    override fun stopService() {
        val app = ServiceLocator.app
        app.stopService(Intent(app, GuardService::class.java))
        Notifications.cancelLegacyStatus(app)
    }

    override fun ensureServiceRunning() {
        // 启动前台服务，失败只记日志。
        runCatching {
            val app = ServiceLocator.app
            app.startForegroundService(Intent(app, GuardService::class.java))
        }.onFailure { Log.e(TAG, "ensureServiceRunning failed", it) }
    }

    override fun scheduleDeadline(triggerAtMillis: Long) =
        scheduler().scheduleDeadline(triggerAtMillis)

    override fun scheduleDailySms(triggerAtMillis: Long) =
        scheduler().scheduleDailySms(triggerAtMillis)

    override fun scheduleDrillAlarm(triggerAtMillis: Long) =
        scheduler().scheduleDrillAlarm(triggerAtMillis)

    override fun scheduleDrillConfirmEnd(triggerAtMillis: Long) =
        scheduler().scheduleDrillConfirmEnd(triggerAtMillis)

    override fun scheduleNextRound(triggerAtMillis: Long) =
        scheduler().scheduleNextRound(triggerAtMillis)

    override fun log(tag: String, msg: String) {
        // 写系统日志，同时追加到事件日志；事件日志出错时忽略。
        Log.d(tag, msg)
        runCatching { ServiceLocator.eventLog.append(tag, msg) }
    }

    /**
     * Resolved through ServiceLocator on each call instead of being cached in a field.
     */
    private fun alert() = ServiceLocator.alert
    private fun scheduler(): AlarmScheduler = ServiceLocator.scheduler

    companion object {
        const val TAG = "GuardPorts"
    }
}
