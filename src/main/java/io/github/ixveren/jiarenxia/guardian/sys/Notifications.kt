/*
 * Builds and posts each notification the guardian shows: silent alarm notifications for
 * confirmation and drills, a result notification after contacts are alerted, and the ongoing
 * status notification used by the foreground service. ensureChannels must run before anything is
 * posted. Each kind has its own notification ID, so showing it again replaces only its previous
 * copy. Each PendingIntent has its own request code, so intents aimed at the same target do not
 * overwrite each other.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.core.TimeRules
import io.github.ixveren.jiarenxia.guardian.ui.PreAlarmActivity

/**
 * 通知：确认提醒 / 演练响铃（全屏意图到 [PreAlarmActivity]）、报警结果、前台服务状态。
 */
object Notifications {
    const val CH_CONFIRM = "guard_confirm"
    const val CH_STATUS = "guard_status"
    const val CH_RESULT = "guard_result"

    /**
     * ID_STATUS is also the ID that the foreground service passes to startForeground.
     */
    const val ID_STATUS = 1
    const val ID_CONFIRM = 2
    const val ID_DRILL = 3
    const val ID_ALERTED = 4

    /**
     * Distinct request codes keep the two full-screen intents to PreAlarmActivity from collapsing
     * into one PendingIntent, because their Intents are otherwise identical.
     */
    private const val REQ_CONTENT = 20
    private const val REQ_FULLSCREEN = 21
    private const val REQ_DRILL_FULLSCREEN = 22
    private const val REQ_IM_OK = 23
    private const val REQ_ALERT_NOW = 24
    private const val REQ_DRILL_STOP = 25

    fun ensureChannels(context: Context) {
        // 确认渠道不带声音与震动：响铃由 AlertController 自己负责。
        NotificationManagerCompat.from(context).createNotificationChannelsCompat(
            listOf(
                NotificationChannelCompat.Builder(CH_CONFIRM, NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setName(context.getString(R.string.channel_confirm))
                    .setSound(null, null)
                    .setVibrationEnabled(false)
                    .build(),
                NotificationChannelCompat.Builder(CH_STATUS, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(context.getString(R.string.channel_status))
                    .setShowBadge(false)
                    .build(),
                NotificationChannelCompat.Builder(CH_RESULT, NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setName(context.getString(R.string.channel_result))
                    .build(),
            ),
        )
    }

    fun showConfirm(context: Context, confirmEnd: Long) {
        // The text shows confirmEnd as a clock time. Both buttons broadcast to
        // NotificationActionReceiver, and icon 0 means the buttons carry no icon.
        val n = alarmBuilder(context, REQ_FULLSCREEN, R.string.confirm_notif_title,
            context.getString(R.string.confirm_notif_text, TimeRules.formatClock(confirmEnd)))
            .addAction(0, context.getString(R.string.btn_im_ok),
                action(context, NotificationActionReceiver.ACTION_IM_OK, REQ_IM_OK))
            .addAction(0, context.getString(R.string.btn_alert_now),
                action(context, NotificationActionReceiver.ACTION_ALERT_NOW, REQ_ALERT_NOW))
            .build()
        notify(context, ID_CONFIRM, n)
    }

    fun cancelConfirm(context: Context) = NotificationManagerCompat.from(context).cancel(ID_CONFIRM)

    fun showDrillConfirm(context: Context, confirmEnd: Long) {
        // Drills post under their own ID, so a drill and a real confirmation are shown and
        // cancelled separately.
        val n = alarmBuilder(context, REQ_DRILL_FULLSCREEN, R.string.drill_notif_title,
            context.getString(R.string.drill_notif_text, TimeRules.formatClock(confirmEnd)))
            .addAction(0, context.getString(R.string.drill_btn_stop),
                action(context, NotificationActionReceiver.ACTION_DRILL_STOP, REQ_DRILL_STOP))
            .build()
        notify(context, ID_DRILL, n)
    }

    fun cancelDrill(context: Context) = NotificationManagerCompat.from(context).cancel(ID_DRILL)

    /** 报警完成：已通知联系人的时刻。 */
    fun showAlerted(context: Context, at: Long) {
        // This is posted on the result channel, which sets no custom sound. Auto-cancel removes it
        // once the user taps through to the app.
        val n = NotificationCompat.Builder(context, CH_RESULT)
            .setSmallIcon(R.drawable.ic_stat_guardian)
            .setContentTitle(context.getString(R.string.status_alerted))
            .setContentText(context.getString(R.string.alerted_msg, TimeRules.formatDateTime(at)))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(launch(context))
            .setAutoCancel(true)
            .build()
        notify(context, ID_ALERTED, n)
    }

    /** 旧版本以普通通知发的状态通知，服务停止后一并清掉。 */
    fun cancelLegacyStatus(context: Context) = NotificationManagerCompat.from(context).cancel(ID_STATUS)

    /** 前台服务的状态通知，文案随当前阶段。 */
    fun status(context: Context): Notification {
        // Both reads are wrapped because the store may not be set up yet, and a failure counts as
        // disabled. For example, enabled with phase ALERTING gives status_alerted, enabled with
        // phase null or any phase not listed gives status_monitoring, and an unreadable store
        // gives status_disabled.
        val enabled = runCatching { ServiceLocator.store.configFlow.value.enabled }.getOrDefault(false)
        val phase = runCatching { ServiceLocator.store.stateFlow.value.phase }.getOrNull()
        val textRes = when {
            !enabled -> R.string.status_disabled
            phase == Phase.CONFIRMING -> R.string.status_confirming
            phase == Phase.ALERTING || phase == Phase.ALERTED -> R.string.status_alerted
            else -> R.string.status_monitoring
        }
        return NotificationCompat.Builder(context, CH_STATUS)
            .setSmallIcon(R.drawable.ic_stat_guardian)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(textRes))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(launch(context))
            .build()
    }

    /**
     * Lint's missing-permission check is silenced because posting is attempted whether or not the
     * notification permission is granted.
     */
    @SuppressLint("MissingPermission")
    private fun notify(context: Context, id: Int, n: Notification) {
        // 没有通知权限时系统会丢弃；出错只记日志。
        runCatching { NotificationManagerCompat.from(context).notify(id, n) }
            .onFailure { Log.w(TAG, "notify $id failed", it) }
    }

    /** 响铃类通知（确认 / 演练）：最高优先级、锁屏可见、点开与全屏都到 [PreAlarmActivity]。 */
    private fun alarmBuilder(context: Context, fullScreenReq: Int, titleRes: Int, text: String): NotificationCompat.Builder {
        // One PendingIntent serves both the tap and the full-screen launch. Ongoing keeps the
        // notification from being swiped away, so it leaves only through cancelConfirm or
        // cancelDrill.
        val full = fullScreen(context, fullScreenReq)
        return NotificationCompat.Builder(context, CH_CONFIRM)
            .setSmallIcon(R.drawable.ic_stat_guardian)
            .setContentTitle(context.getString(titleRes))
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setContentIntent(full)
            .setFullScreenIntent(full, true)
    }

    /**
     * NEW_TASK is needed because the activity may be started from outside any activity.
     * FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that has the same request code.
     */
    private fun fullScreen(context: Context, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
            context,
            requestCode,
            Intent(context, PreAlarmActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * The buttons differ by both action string and request code.
     */
    private fun action(context: Context, action: String, requestCode: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(context, NotificationActionReceiver::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * Returns null when the package has no launch intent, and then tapping opens nothing.
     * CLEAR_TOP clears the activities above an existing launch activity instead of stacking a new
     * copy.
     */
    private fun launch(context: Context): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(
                context,
                REQ_CONTENT,
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }

    const val TAG = "GuardNotif"
}
