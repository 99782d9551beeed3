/*
 * Turns the three custom notification-button actions into engine events and ignores any other
 * action. The receiver compares against the companion's action strings, so notifications that fire
 * them must use these same constants. A matched action holds the broadcast open with goAsync. It
 * then initializes ServiceLocator and passes the event to its engine through AppExecutor, logging
 * failures and finishing the pending result in finally.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.Event

/**
 * 通知按钮动作：
 *  - [ACTION_IM_OK]      → [Event.ImOk]
 *  - [ACTION_ALERT_NOW]  → [Event.AlertNow]
 *  - [ACTION_DRILL_STOP] → [Event.DrillStop]
 *
 * 走 goAsync，事件在后台交给引擎处理，处理完后 finish。
 */
class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = when (intent.action) {
            ACTION_IM_OK -> Event.ImOk
            ACTION_ALERT_NOW -> Event.AlertNow
            ACTION_DRILL_STOP -> Event.DrillStop
            else -> return
        }
        val pending = goAsync()
        AppExecutor.runAsync(TAG) {
            try {
                ServiceLocator.init(context)
                ServiceLocator.engine.handle(event)
            } catch (e: Throwable) {
                Log.e(TAG, "handle $event failed", e)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val TAG = "GuardNotifAction"

        const val ACTION_IM_OK = "io.github.example.jiarenxia.guardian.action.IM_OK"
        const val ACTION_ALERT_NOW = "io.github.example.jiarenxia.guardian.action.ALERT_NOW"
        const val ACTION_DRILL_STOP = "io.github.example.jiarenxia.guardian.action.DRILL_STOP"
    }
}
