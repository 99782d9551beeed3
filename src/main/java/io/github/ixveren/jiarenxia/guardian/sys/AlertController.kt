/*
 * Runs the ringing alert: a looping alarm-stream MediaPlayer, a repeating vibration, a partial
 * wake lock, a temporary raise of the alarm volume and the matching notification. Both start
 * methods first tear down any current ringing, then raise the volume and start sound, vibration
 * and wake lock in that order. stopRinging does the same teardown and also cancels both the
 * confirm and drill notifications. player, wakeLock and prevAlarmVolume are the state that
 * teardown releases or restores.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

/**
 * 报警声 + 震动 + 通知控制器。
 *
 * - 最终确认响铃：闹钟声 + 循环震动 + [Notifications.showConfirm] 通知。
 * - 演练响铃：同上，通知换成 [Notifications.showDrillConfirm]。
 *
 * 响铃期间闹钟音量低于一半则临时拉到一半，停止时恢复。中间没有自动超时，
 * 由外部调用 [stopRinging] 结束。
 *
 * 各步骤都包于 try/catch，出错不向外抛出。
 * `@Synchronized` 确保开始响铃与 stopRinging 互斥执行。
 */
class AlertController(private val context: Context) {
    private val audio = context.getSystemService(AudioManager::class.java)
    private val power = context.getSystemService(PowerManager::class.java)
    /**
     * Non-null from startPlayer until the next stopRingingInternal.
     */
    private var player: MediaPlayer? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * -1 means nothing to restore. A real value is set only when raiseAlarmVolume actually
     * raised the stream.
     */
    private var prevAlarmVolume: Int = -1

    @Synchronized
    fun startConfirmRinging(confirmEnd: Long) {
        // Releases any ringing already running and restores its saved volume before the new one is
        // recorded; without this the old player would be overwritten while still looping.
        stopRingingInternal()
        raiseAlarmVolume()
        startPlayer()
        startVibrate()
        acquireWakeLock()
        Notifications.showConfirm(context, confirmEnd)
        Log.d(TAG, "startConfirmRinging confirmEnd=$confirmEnd")
    }

    @Synchronized
    fun stopRinging() {
        stopRingingInternal()
        Notifications.cancelConfirm(context)
        Notifications.cancelDrill(context)
        Log.d(TAG, "stopRinging")
    }

    /**
     * 演练版响铃：语义同 [startConfirmRinging]，区别在于通知是 [Notifications.showDrillConfirm]；
     * 本方法只发起响铃。
     */
    @Synchronized
    fun startDrillRinging(confirmEnd: Long) {
        stopRingingInternal()
        raiseAlarmVolume()
        startPlayer()
        startVibrate()
        acquireWakeLock()
        Notifications.showDrillConfirm(context, confirmEnd)
        Log.d(TAG, "startDrillRinging confirmEnd=$confirmEnd")
    }

    private fun startPlayer() {
        try {
            // Uses the default ringtone when no alarm sound is set; if neither exists, no player
            // is created and only vibration and notification remain.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: return
            MediaPlayer().also { player = it }.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                setDataSource(context, uri)
                isLooping = true
                // prepare runs synchronously on the calling thread. The player is already held, so
                // on failure stopRinging still releases it.
                prepare()
                start()
            }
        } catch (t: Throwable) {
            Log.e(TAG, "startPlayer", t)
        }
    }

    private fun startVibrate() {
        try {
            // The pattern is 0 ms delay, 900 ms on, 300 ms off, 900 ms on; repeat index 0 restarts
            // it from the beginning until cancel.
            vibrator()?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 900, 300, 900), 0))
        } catch (t: Throwable) {
            Log.w(TAG, "vibrate", t)
        }
    }

    /**
     * VibratorManager exists from Android 12 (S); earlier versions get the Vibrator service
     * directly. Null if the service is missing.
     */
    private fun vibrator(): Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Vibrator::class.java)
    }

    /** 持有 WakeLock 最多 10 分钟，防意外永久唤醒耗电。 */
    private fun acquireWakeLock() {
        try {
            val wl = power?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "guard:confirm",
            )
            // The lock is released by stopRingingInternal or by this timeout, whichever comes first.
            wl?.acquire(10 * 60_000L)
            wakeLock = wl
        } catch (t: Throwable) {
            Log.w(TAG, "wakeLock", t)
        }
    }

    private fun raiseAlarmVolume() {
        try {
            val am = audio ?: return
            val max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            val now = am.getStreamVolume(AudioManager.STREAM_ALARM)
            // Integer halving: with max 7, half is 3. A volume of 2 is raised to 3 and 2 is saved,
            // while a volume of 3 or more is left alone and nothing is saved.
            if (now >= max / 2) return
            prevAlarmVolume = now
            am.setStreamVolume(AudioManager.STREAM_ALARM, max / 2, 0)
        } catch (t: Throwable) {
            Log.w(TAG, "raiseAlarmVolume", t)
        }
    }

    private fun restoreAlarmVolume() {
        val prev = prevAlarmVolume
        if (prev < 0) return
        try {
            audio?.setStreamVolume(AudioManager.STREAM_ALARM, prev, 0)
        } catch (_: Throwable) {
        }
        // Reset even when setStreamVolume failed, so a later stop never applies the same stale
        // value again.
        prevAlarmVolume = -1
    }

    /**
     * Each release step has its own try so one failure does not skip the rest; notifications are
     * left to the callers.
     */
    private fun stopRingingInternal() {
        try {
            player?.stop()
        } catch (_: Throwable) {
        }
        try {
            player?.release()
        } catch (_: Throwable) {
        }
        player = null
        try {
            vibrator()?.cancel()
        } catch (_: Throwable) {
        }
        try {
            // The isHeld check skips a lock that the timeout has already released.
            wakeLock?.takeIf { it.isHeld }?.release()
        } catch (_: Throwable) {
        }
        wakeLock = null
        restoreAlarmVolume()
    }

    companion object {
        const val TAG = "GuardAlert"
    }
}
