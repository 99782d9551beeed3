/*
 * Sets and cancels the app's wake-up alarms through AlarmManager. Each alarm is a broadcast
 * PendingIntent to AlarmReceiver, built from a fixed action string and request code. Most alarms
 * go through setUserVisibleAlarm, which uses an alarm-clock entry when exact alarms are allowed
 * and otherwise, or on SecurityException, an inexact while-idle alarm. The watchdog instead takes
 * a relative delay and uses an exact while-idle alarm. Cancelling rebuilds the same PendingIntent,
 * so scheduling and cancelling must use the same action and request-code pair.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * 后台闹钟调度中心。
 *
 * 负责各类闹钟的发起与撤销；到点广播由 [AlarmReceiver] 转成引擎事件。
 *
 * - 部署截止闹钟 [ACTION_DEADLINE]
 * - 最终确认结束闹钟 [ACTION_CONFIRM_END]
 * - 每日短信闹钟 [ACTION_DAILY_SMS]
 * - 看门狗闹钟 [ACTION_WATCHDOG]（相对延迟）
 * - 演练闹钟 [ACTION_DRILL] / [ACTION_DRILL_CONFIRM_END]
 * - 通话相关闹钟 [ACTION_CALL_CHECK] / [ACTION_CALL_FALLBACK] / [ACTION_NEXT_ROUND]
 */
class AlarmScheduler(private val context: Context) {
    /**
     * The non-null assertion makes construction throw if the service is unavailable.
     */
    private val alarmManager: AlarmManager = context.getSystemService(AlarmManager::class.java)!!

    fun scheduleDeadline(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_DEADLINE, REQ_DEADLINE))
    }

    fun scheduleConfirmEnd(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_CONFIRM_END, REQ_CONFIRM_END))
    }

    fun scheduleDailySms(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_DAILY_SMS, REQ_DAILY_SMS))
    }

    /**
     * Unlike the other alarms this one is not an alarm-clock entry, so it is not shown to the
     * user; if the exact call is refused it is set as an inexact while-idle alarm instead.
     */
    fun scheduleWatchdog(delayMillis: Long) {
        // The trigger is wall-clock time counted from this call; with RTC_WAKEUP a clock change
        // shifts it.
        val trigger = System.currentTimeMillis() + delayMillis
        val pi = buildActionIntent(ACTION_WATCHDOG, REQ_WATCHDOG)
        try {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi)
        } catch (_: SecurityException) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi)
        }
    }

    /**
     * Schedules the next drill alarm at the given trigger time. Uses the exact-alarm
     * fallback chain.
     */
    fun scheduleDrillAlarm(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_DRILL, REQ_DRILL))
    }

    /**
     * Schedules the drill ringing-end alarm.
     */
    fun scheduleDrillConfirmEnd(triggerAtMillis: Long) {
        setUserVisibleAlarm(
            triggerAtMillis,
            buildActionIntent(ACTION_DRILL_CONFIRM_END, REQ_DRILL_CONFIRM_END),
        )
    }

    /** Schedules the next-round call alarm. */
    fun scheduleNextRound(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_NEXT_ROUND, REQ_NEXT_ROUND))
    }

    /** 拨号后的通话检查闹钟（[ACTION_CALL_CHECK]）；兜底闹钟见 [scheduleCallFallback]（[ACTION_CALL_FALLBACK]）。 */
    fun scheduleCallCheck(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_CALL_CHECK, REQ_CALL_CHECK))
    }

    fun scheduleCallFallback(triggerAtMillis: Long) {
        setUserVisibleAlarm(triggerAtMillis, buildActionIntent(ACTION_CALL_FALLBACK, REQ_CALL_FALLBACK))
    }

    /**
     * Also cancels the next-round alarm, so none of the three call-related alarms remain
     * afterwards.
     */
    fun cancelCallAlarms() {
        alarmManager.cancel(buildActionIntent(ACTION_CALL_CHECK, REQ_CALL_CHECK))
        alarmManager.cancel(buildActionIntent(ACTION_CALL_FALLBACK, REQ_CALL_FALLBACK))
        alarmManager.cancel(buildActionIntent(ACTION_NEXT_ROUND, REQ_NEXT_ROUND))
    }

    /** Cancels the drill alarm + confirm-end pair and dismisses the drill
     * notification. */
    fun cancelDrill() {
        alarmManager.cancel(buildActionIntent(ACTION_DRILL, REQ_DRILL))
        alarmManager.cancel(buildActionIntent(ACTION_DRILL_CONFIRM_END, REQ_DRILL_CONFIRM_END))
        Notifications.cancelDrill(context)
    }

    /**
     * Below Android 12 (S), exact alarms need no special access, so this returns true; from S on,
     * AlarmManager decides.
     */
    fun canScheduleExact(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    /**
     * Removes only the confirm-end alarm and its notification; the deadline, daily SMS and
     * watchdog alarms stay set.
     */
    fun cancelConfirmAndAlert() {
        alarmManager.cancel(buildActionIntent(ACTION_CONFIRM_END, REQ_CONFIRM_END))
        Notifications.cancelConfirm(context)
    }

    /**
     * 解除部署：撤销截止、确认结束、每日短信、看门狗与通话相关闹钟（不含演练闹钟），
     * 并撤销确认通知。
     */
    fun cancelAll() {
        alarmManager.cancel(buildActionIntent(ACTION_DEADLINE, REQ_DEADLINE))
        alarmManager.cancel(buildActionIntent(ACTION_CONFIRM_END, REQ_CONFIRM_END))
        alarmManager.cancel(buildActionIntent(ACTION_DAILY_SMS, REQ_DAILY_SMS))
        alarmManager.cancel(buildActionIntent(ACTION_WATCHDOG, REQ_WATCHDOG))
        cancelCallAlarms()
        Notifications.cancelConfirm(context)
    }

    /**
     * setAlarmClock fires at the exact time even in idle and shows as an upcoming alarm; the
     * setAndAllowWhileIdle fallback may be delayed by the system. Both paths take triggerAtMillis
     * as absolute wall-clock time.
     */
    private fun setUserVisibleAlarm(triggerAtMillis: Long, operation: PendingIntent) {
        try {
            if (canScheduleExact()) {
                alarmManager.setAlarmClock(
                    AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent()),
                    operation,
                )
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation)
            }
        } catch (_: SecurityException) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation)
        }
    }

    /**
     * Builds the intent that opens the app when the user taps the alarm-clock entry.
     */
    private fun showIntent(): PendingIntent {
        val launch = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ?: Intent()
        return PendingIntent.getActivity(
            context,
            0,
            launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * With the same action and request code, FLAG_UPDATE_CURRENT yields a PendingIntent matching
     * the earlier one, so rescheduling replaces that action's alarm instead of adding another.
     * FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
     */
    private fun buildActionIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).setAction(action)
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * These strings must match the cases in AlarmReceiver.onReceive; an action it does not map is
     * ignored there.
     */
    companion object {
        const val ACTION_DEADLINE = "io.github.ixveren.jiarenxia.guardian.alarm.DEADLINE"
        const val ACTION_CONFIRM_END = "io.github.ixveren.jiarenxia.guardian.alarm.CONFIRM_END"
        const val ACTION_DAILY_SMS = "io.github.ixveren.jiarenxia.guardian.alarm.DAILY_SMS"
        const val ACTION_WATCHDOG = "io.github.ixveren.jiarenxia.guardian.alarm.WATCHDOG"
        const val ACTION_DRILL = "io.github.ixveren.jiarenxia.guardian.alarm.DRILL"
        const val ACTION_DRILL_CONFIRM_END =
            "io.github.ixveren.jiarenxia.guardian.alarm.DRILL_CONFIRM_END"
        const val ACTION_CALL_CHECK = "io.github.ixveren.jiarenxia.guardian.alarm.CALL_CHECK"
        const val ACTION_CALL_FALLBACK =
            "io.github.ixveren.jiarenxia.guardian.alarm.CALL_FALLBACK"
        const val ACTION_NEXT_ROUND = "io.github.ixveren.jiarenxia.guardian.alarm.NEXT_ROUND"

        /**
         * Each action has its own request code; changing one means alarms already set under the
         * old code are no longer matched by the cancel methods.
         */
        private const val REQ_DEADLINE = 1
        private const val REQ_CONFIRM_END = 2
        private const val REQ_DAILY_SMS = 3
        private const val REQ_WATCHDOG = 4
        private const val REQ_DRILL = 5
        private const val REQ_DRILL_CONFIRM_END = 6
        private const val REQ_CALL_CHECK = 7
        private const val REQ_CALL_FALLBACK = 8
        private const val REQ_NEXT_ROUND = 9
    }
}
