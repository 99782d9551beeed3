/*
 * Turns alarm broadcasts from AlarmScheduler into engine events and processes them off the main
 * thread. onReceive maps the intent action to one Event and, for the watchdog alarm, first
 * refreshes unused-app restrictions. It then calls goAsync and runs ServiceLocator.init followed
 * by engine.handle on AppExecutor, finishing the pending result when that work ends.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.Event

/**
 * 闹钟广播接收器。
 *
 * 每个 action 被解析为对应的事件喂给全局引擎；引擎在 [AppExecutor] 后台
 * 处理，处理完成后调用 [BroadcastReceiver.PendingResult.finish] 释放 receiver。
 * WATCHDOG 闹钟顺带刷新未使用应用的限制状态。
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val event = when (intent.action) {
            AlarmScheduler.ACTION_DEADLINE -> Event.DeadlineAlarm
            AlarmScheduler.ACTION_CONFIRM_END -> Event.ConfirmEndAlarm
            AlarmScheduler.ACTION_DAILY_SMS -> Event.DailySmsAlarm
            AlarmScheduler.ACTION_DRILL -> Event.DrillAlarm
            AlarmScheduler.ACTION_DRILL_CONFIRM_END -> Event.DrillConfirmEndAlarm
            AlarmScheduler.ACTION_WATCHDOG -> Event.WatchdogAlarm
            AlarmScheduler.ACTION_CALL_CHECK -> Event.CallCheckAlarm
            AlarmScheduler.ACTION_CALL_FALLBACK -> Event.CallFallbackAlarm
            AlarmScheduler.ACTION_NEXT_ROUND -> Event.NextRoundAlarm
            else -> return
        }
        // Runs synchronously on the receiver's thread, before the background hand-off.
        if (event == Event.WatchdogAlarm) Permissions.refreshUnusedRestrictions(context)

        // 异步处理：用 goAsync 延长 receiver 生命周期到 finish 调用前。
        // 后台跑引擎，处理完 finish 释放 receiver。
        val pending = goAsync()
        AppExecutor.runAsync(TAG) {
            try {
                ServiceLocator.init(context)
                ServiceLocator.engine.handle(event)
            } catch (throwable: Throwable) {
                Log.e(TAG, "handle $event failed", throwable)
            } finally {
                // Sits in finally so finish is called once whether handle returns or throws.
                pending.finish()
            }
        }
    }

    companion object {
        const val TAG = "GuardAlarm"
    }
}
