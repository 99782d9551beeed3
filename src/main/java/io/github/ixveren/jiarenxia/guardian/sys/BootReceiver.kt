/*
 * Maps boot, locked-boot and own-package-replaced broadcasts to Event.SystemReset, and time or
 * time-zone changes to Event.ClockShift. Any other action returns before goAsync. For a matched
 * action, the work goes to AppExecutor: it initializes ServiceLocator, passes the event to its
 * engine and logs any Throwable.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.Event

/**
 * 开机完成 / 本应用更新 → SystemReset；系统校时 / 更换时区 → ClockShift。
 *
 * 走 [android.content.BroadcastReceiver.goAsync]，事件在后台交给引擎处理，处理完后 finish。
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = when (intent.action) {
            // 开机（含直接启动阶段）都映射 SystemReset
            Intent.ACTION_LOCKED_BOOT_COMPLETED -> Event.SystemReset
            Intent.ACTION_BOOT_COMPLETED -> Event.SystemReset
            // 本应用被更新后同样按 SystemReset 处理
            Intent.ACTION_MY_PACKAGE_REPLACED -> Event.SystemReset
            // 校时 / 换时区
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            -> Event.ClockShift
            else -> return
        }
        val pending = goAsync()
        AppExecutor.runAsync(TAG) {
            try {
                // init always runs before engine is read, so the engine is reachable even when
                // this receiver is the first code to touch ServiceLocator.
                ServiceLocator.init(context)
                ServiceLocator.engine.handle(event)
            } catch (e: Throwable) {
                Log.e(TAG, "SystemReset failed", e)
            } finally {
                // finish sits in finally, so the pending broadcast is released even if init or
                // handle throws. Without it, the broadcast would stay open until the system gives
                // up on it.
                pending.finish()
            }
        }
    }

    companion object {
        const val TAG = "GuardBoot"
    }
}
