/*
 * Sends SMS through the platform SmsManager and reports results asynchronously. send only submits
 * the message, and the outcome arrives later as a broadcast to SmsSentReceiver tagged with the
 * message kind and slot. It also reads the battery level and charging state from BatteryManager.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.util.Log
import androidx.core.content.ContextCompat
import io.github.ixveren.jiarenxia.guardian.core.BatteryStatus
import io.github.ixveren.jiarenxia.guardian.core.SmsKind
import io.github.ixveren.jiarenxia.guardian.core.maskNumber

/**
 * 经 [SmsManager] 发短信；发送结果经 [SmsSentReceiver] 回到引擎（Event.SmsSent）。
 * 顺带提供短信正文要用的电量。
 */
class SmsSender(private val context: Context) {

    /** 提交一条短信（长文自动分段）；未授权或提交出错返回 false。 */
    fun send(number: String, body: String, kind: SmsKind, slot: Int): Boolean {
        // Without SEND_SMS, this returns false before any SmsManager is touched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "SEND_SMS 未授权")
            return false
        }
        return try {
            // smsManager throws when the system service is missing, and the catch below turns that
            // into false.
            val sms = smsManager()
            val parts = sms.divideMessage(body)
            val sent = sentIntent(kind, slot)
            // divideMessage splits long text into parts. The same PendingIntent is passed once per
            // part, so SmsSentReceiver gets one broadcast per part with the same kind and slot.
            if (parts.size > 1) {
                // 每段都带回执，任一段失败都会记成失败。
                sms.sendMultipartTextMessage(number, null, parts, ArrayList(parts.map { sent }), null)
            } else {
                sms.sendTextMessage(number, null, body, sent, null)
            }
            // true means only that the message was handed to the system, not that it was sent.
            true
        } catch (t: Throwable) {
            Log.e(TAG, "发短信失败 ${maskNumber(number)} kind=$kind", t)
            false
        }
    }

    /** 电量百分比（取不到为 -1）与是否在充电。 */
    fun batteryInfo(): BatteryStatus {
        val bm = context.getSystemService(BatteryManager::class.java)
            ?: return BatteryStatus(-1, false)
        // If the read fails, or returns a value outside 0..100 such as 150 or a negative number,
        // the percentage becomes -1.
        val pct = runCatching { bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) }
            .getOrDefault(-1)
            .takeIf { it in 0..100 } ?: -1
        return BatteryStatus(pct, runCatching { bm.isCharging }.getOrDefault(false))
    }

    /** 有默认短信卡时按该卡取 SmsManager，分段与发送都不必再向系统查询订阅。 */
    private fun smsManager(): SmsManager {
        val sub = SmsManager.getDefaultSmsSubscriptionId()
        val hasSim = sub != SubscriptionManager.INVALID_SUBSCRIPTION_ID
        // From Android 12 the manager comes from getSystemService; older versions use the
        // deprecated static factories.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val sms = checkNotNull(context.getSystemService(SmsManager::class.java))
            if (hasSim) sms.createForSubscriptionId(sub) else sms
        } else {
            @Suppress("DEPRECATION")
            if (hasSim) SmsManager.getSmsManagerForSubscriptionId(sub) else SmsManager.getDefault()
        }
    }

    /** 每个 (kind, slot) 一个请求码，回执里的 extras 互不覆盖。 */
    private fun sentIntent(kind: SmsKind, slot: Int): PendingIntent {
        val intent = Intent(context, SmsSentReceiver::class.java)
            .setAction(SmsSentReceiver.ACTION_SMS_SENT)
            .putExtra(SmsSentReceiver.EXTRA_KIND, kind.name)
            .putExtra(SmsSentReceiver.EXTRA_SLOT, slot)
        // Example: a kind with ordinal 1 and slot 2 gives request code 100 + 16 + 2 = 118. Codes
        // stay distinct for slots 0 through 15.
        return PendingIntent.getBroadcast(
            context,
            REQ_BASE + kind.ordinal * 16 + slot,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    companion object {
        const val TAG = "GuardSms"
        private const val REQ_BASE = 100
    }
}
