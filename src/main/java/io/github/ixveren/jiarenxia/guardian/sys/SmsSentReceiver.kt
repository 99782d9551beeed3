/*
 * Turns the system's SMS-sent broadcast into an engine event and runs it on the background
 * executor. goAsync keeps the broadcast open until the engine has handled the event.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.SmsKind

/**
 * 短信发送回执：结果码 RESULT_OK 为成功，其余为失败，转成 [Event.SmsSent] 交给引擎。
 */
class SmsSentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SMS_SENT) return
        // A missing kind extra (the !!) or an unknown kind name throws inside runCatching, and the
        // broadcast is then dropped.
        val kind = runCatching { SmsKind.valueOf(intent.getStringExtra(EXTRA_KIND)!!) }.getOrNull() ?: return
        // A missing slot becomes -1. resultCode is the code that the sending system set on this
        // broadcast.
        val event = Event.SmsSent(kind, intent.getIntExtra(EXTRA_SLOT, -1), resultCode == Activity.RESULT_OK)
        val pending = goAsync()
        AppExecutor.runAsync(TAG) {
            try {
                // init comes first because a fresh process may start with this broadcast.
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
        const val TAG = "GuardSmsSent"
        const val ACTION_SMS_SENT = "io.github.ixveren.jiarenxia.guardian.SMS_SENT"
        const val EXTRA_KIND = "kind"
        const val EXTRA_SLOT = "slot"
    }
}
