/*
 * Reports whether an outgoing call to a given number, placed at or after a given time, was
 * answered. queryOutgoingCall first checks READ_CALL_LOG, then queries outgoing calls newest first
 * and copies at most 20 rows into CallLogMatch.Row values. It hands those rows to
 * CallLogMatch.pick, with a matcher that binds this reader's context into CallLogMatch.sameNumber.
 * A denied permission, a null cursor or any thrown error all return UNAVAILABLE.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CallLog
import android.util.Log
import androidx.core.content.ContextCompat
import io.github.ixveren.jiarenxia.guardian.core.CallLogResult
import io.github.ixveren.jiarenxia.guardian.core.maskNumber

/**
 * 从本地 `CallLog.Calls.CONTENT_URI` 查询向某号码的拨出情况：
 * 无匹配记录 → [CallLogResult.NOT_FOUND]；通话时长 >0 → [CallLogResult.ANSWERED]；
 * 否则 → [CallLogResult.NOT_ANSWERED]。
 *
 * 只查 sentAtMs 之后、类型为拨出的最近 20 条记录。
 *
 * 权限：READ_CALL_LOG（危险权限）。未授权或查询失败 → [CallLogResult.UNAVAILABLE]。
 */
class CallLogReader(private val context: Context) {

    /**
     * sentAtMs is compared with CallLog.Calls.DATE, which holds epoch milliseconds, so callers
     * must pass the same unit.
     */
    fun queryOutgoingCall(number: String, sentAtMs: Long): CallLogResult {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "READ_CALL_LOG 未授权")
            return CallLogResult.UNAVAILABLE
        }

        val rows = mutableListOf<CallLogMatch.Row>()
        try {
            // If query returns a null cursor, the elvis branch returns UNAVAILABLE instead of
            // NOT_FOUND. This keeps "provider gave nothing" apart from "no matching call".
            context.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.DATE,
                    CallLog.Calls.TYPE,
                ),
                // 按拨号类型 + 时间窗口筛：只查本地拨出记录，号码匹配交给 sameNumber()。
                "${CallLog.Calls.TYPE} = ? AND ${CallLog.Calls.DATE} >= ?",
                arrayOf(CallLog.Calls.OUTGOING_TYPE.toString(), sentAtMs.toString()),
                "${CallLog.Calls.DATE} DESC",
            )?.use {
                val numCol = it.getColumnIndex(CallLog.Calls.NUMBER)
                val durCol = it.getColumnIndex(CallLog.Calls.DURATION)
                val dateCol = it.getColumnIndex(CallLog.Calls.DATE)
                var n = 0
                // n is tested before moveToNext, so the cursor never advances past the 20th row.
                // With DATE DESC these are the 20 newest outgoing calls since sentAtMs. A matching
                // call older than those yields NOT_FOUND.
                while (n < 20 && it.moveToNext()) {
                    n++
                    rows.add(
                        CallLogMatch.Row(
                            number = it.getString(numCol).orEmpty(),
                            durationSec = it.getLong(durCol),
                            date = it.getLong(dateCol),
                        ),
                    )
                }
            } ?: return CallLogResult.UNAVAILABLE
        } catch (e: Throwable) {
            Log.e(TAG, "查通话记录失败 ${maskNumber(number)}", e)
            // Any Throwable, including a SecurityException if the permission is revoked between
            // the check and the query, is reported as UNAVAILABLE rather than as an answer.
            return CallLogResult.UNAVAILABLE
        }
        // rows keep their newest-first order, so pick grades the most recent matching call. An
        // empty list gives NOT_FOUND.
        val result = CallLogMatch.pick(rows, number) { a, b -> sameNumber(a, b) }
        // 只记去敏指标（号码脱敏 + 结果枚举 + 扫描条数），绝不写明文
        Log.d(TAG, "通话记录查询 ${maskNumber(number)} result=$result rows=${rows.size}")
        return result
    }

    /**
     * 两个号码是否同一个：优先用号码工具判定
     * （API 31+ 用 areSamePhoneNumber + 国家码），取不到再退化到「尾 11 位数字相等」。
     * 纯规则在 [CallLogMatch.sameNumber]。
     */
    private fun sameNumber(a: String, b: String): Boolean = CallLogMatch.sameNumber(context, a, b)

    companion object { const val TAG = "GuardCallLog" }
}
