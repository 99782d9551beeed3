/*
 * Maps the call state from phone-state broadcasts to an engine event and hands it to the
 * background executor. goAsync keeps the broadcast open until the engine is done.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.Event

/**
 * 电话状态广播：RINGING / OFFHOOK / IDLE → [Event.CallRinging] / [Event.CallOffhook] / [Event.CallIdle]。
 *
 * 走 goAsync，事件在后台交给引擎处理，处理完后 finish。
 */
class PhoneStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) return
        // A missing or unknown state returns before goAsync, so no pending result is left open.
        val event = when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING -> Event.CallRinging
            TelephonyManager.EXTRA_STATE_OFFHOOK -> Event.CallOffhook
            TelephonyManager.EXTRA_STATE_IDLE -> Event.CallIdle
            else -> return
        }
        val pending = goAsync()
        AppExecutor.runAsync(TAG) {
            try {
                // init runs first because this receiver may be the first code in a fresh process,
                // where ServiceLocator's lateinit fields are still unset.
                ServiceLocator.init(context)
                ServiceLocator.engine.handle(event)
            } catch (e: Throwable) {
                Log.e(TAG, "handle $event failed", e)
            } finally {
                // finish sits in finally, so the broadcast is released even when init or handle
                // throws.
                pending.finish()
            }
        }
    }

    companion object { const val TAG = "GuardPhone" }
}
