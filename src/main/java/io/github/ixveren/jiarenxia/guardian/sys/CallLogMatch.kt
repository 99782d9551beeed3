/*
 * Matches call-log rows against a target number on plain lists, with no cursor or provider
 * involved. pick walks rows in the order given and stops at the first one the supplied predicate
 * accepts, then grades that row by duration. sameNumber is the predicate callers usually pass. It
 * asks PhoneNumberUtils first, picking the API by SDK level, and falls back to comparing the last
 * 11 digits.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import io.github.ixveren.jiarenxia.guardian.core.CallLogResult

/**
 * 通话记录匹配纯逻辑——与 [android.provider] / [android.content.ContentResolver] 解耦。
 *
 * 按号码挑出匹配的拨出记录，以通话时长判断是否接通。号码匹配先用
 * [PhoneNumberUtils.compare]（旧版 API）/ [PhoneNumberUtils.areSamePhoneNumber]（API 31+，
 * 需国家 ISO），再以尾 11 位数字兜底。
 */
object CallLogMatch {
    /** 一条通话记录，由调用方从 Cursor 解出来。 */
    data class Row(val number: String, val durationSec: Long, val date: Long)

    /** 国家码：取网络注册国家，取不到再用 SIM 所在国，都取不到回落 "cn"。 */
    private fun countryIso(context: Context): String =
        runCatching { context.getSystemService(TelephonyManager::class.java) }.getOrNull()
            ?.let { tm ->
                runCatching { tm.networkCountryIso }.getOrNull()?.takeIf { it.isNotBlank() }
                    ?: runCatching { tm.simCountryIso }.getOrNull()
            }
            ?.takeIf { it.isNotBlank() }
            ?.lowercase()
            ?: "cn"

    /** 取号码末尾最多 [count] 位数字（默认 11）。 */
    fun digitsTail(number: String, count: Int = 11): String =
        number.filter { it.isDigit() }.takeLast(count)

    /** 挑匹配行：无匹配记录 → NOT_FOUND；有记录且通话时长 >0 → ANSWERED；否则 → NOT_ANSWERED。 */
    fun pick(rows: List<Row>, target: String, same: (String, String) -> Boolean): CallLogResult {
        // Only the first accepted row counts. With rows sorted newest first, the newest matching
        // call decides, and matching rows further down are never read.
        val row = rows.firstOrNull { same(it.number, target) } ?: return CallLogResult.NOT_FOUND
        // Any positive duration means ANSWERED. A duration of zero or less gives NOT_ANSWERED.
        return if (row.durationSec > 0) CallLogResult.ANSWERED else CallLogResult.NOT_ANSWERED
    }

    /**
     * 两个号码是否同一个：旧版 [PhoneNumberUtils.compare] 语义；新 API 用
     * [PhoneNumberUtils.areSamePhoneNumber]（需国家 ISO）。最终兜底：尾 11 位数字相等且非空。
     */
    fun sameNumber(context: Context, a: String, b: String): Boolean {
        // An exception from either platform helper, or from the country lookup, becomes false, so
        // the digit fallback still runs.
        val byUtils = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PhoneNumberUtils.areSamePhoneNumber(a, b, countryIso(context))
            } else {
                @Suppress("DEPRECATION")
                PhoneNumberUtils.compare(context, a, b)
            }
        }.getOrDefault(false)
        if (byUtils) return true
        // Example: "+86 123 4567 8901" filters to "8612345678901", whose last 11 digits are
        // "12345678901". That equals the tail of "12345678901", so the two numbers match.
        val ta = digitsTail(a)
        val tb = digitsTail(b)
        // Without the emptiness check, two strings with no digits at all would match each other.
        return ta.isNotEmpty() && ta == tb
    }
}
