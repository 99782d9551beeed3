/*
 * Formats durations and clock times for messages and computes the scheduling times.
 * computeDeadline adds a configured offset to the last-use time, then passes the result through
 * deferQuiet. deferQuiet turns GuardConfig minute-of-day values (up to 1440) into zoned instants
 * that push a deadline out of the quiet window. nextDailySmsAt finds the next daily send time.
 */
package io.github.ixveren.jiarenxia.guardian.core

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale

object TimeRules {
    fun formatDuration(millis: Long): String {
        val s = millis / 1000
        // Negative or sub-second input, such as 999 ms, yields 0秒.
        if (s <= 0) return "0秒"
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return when {
            // Only the two largest units are kept, so 3,725,000 ms gives 1小时2分 and drops the 5
            // seconds.
            h > 0 -> if (m > 0) "${h}小时${m}分" else "${h}小时"
            m > 0 -> if (sec > 0) "${m}分${sec}秒" else "${m}分"
            else -> "${s}秒"
        }
    }

    fun formatDateTime(millis: Long): String =
        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

    fun formatClock(millis: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

    /** 静默时段：落入静默窗口则顺延到窗口结束时刻。dev 快速模式下不启用。 */
    fun deferQuiet(millis: Long, cfg: GuardConfig, zone: ZoneId = ZoneId.systemDefault()): Long {
        if (!cfg.quietEnabled || cfg.devFastThresholds) return millis
        val start = cfg.quietStartMinuteOfDay
        val end = cfg.quietEndMinuteOfDay
        // Equal start and end means there is no quiet window.
        if (start == end) return millis
        val zdt = Instant.ofEpochMilli(millis).atZone(zone)
        val minuteOfDay = zdt.hour * 60 + zdt.minute
        // When start < end the window stays within one day; otherwise it wraps midnight, so
        // 1320–420 (22:00–07:00) covers both 23:30 and 06:00.
        val inQuiet = if (start < end) minuteOfDay in start until end else minuteOfDay >= start || minuteOfDay < end
        if (!inQuiet) return millis
        // 跨午夜的窗口在结束时刻之后落入时，结束于次日；结束于 24:00（1440）的窗口也结束于次日
        val day = if (start >= end && minuteOfDay >= end || end >= 1440) zdt.toLocalDate().plusDays(1)
        else zdt.toLocalDate()
        // % 24 maps an end of 1440 minutes to 00:00 of that next day.
        val t = day.atTime(LocalTime.of(end / 60 % 24, end % 60)).atZone(zone)
        return t.toInstant().toEpochMilli()
    }

    /** 基于最后使用时刻与配置阈值计算触发时刻，并做静默顺延。 */
    fun computeDeadline(lastUsed: Long, cfg: GuardConfig, inUseNow: Boolean, zone: ZoneId = ZoneId.systemDefault()): Long {
        val offsetMs = if (inUseNow) cfg.inUseCapMillis() else cfg.effectiveThresholdMillis()
        return deferQuiet(lastUsed + offsetMs, cfg, zone)
    }

    /** 下一个 HH:mm 时刻（指定时区，默认本地时区）。 */
    fun nextDailySmsAt(now: Long, hhmm: Int, zone: ZoneId = ZoneId.systemDefault()): Long {
        val zdt = Instant.ofEpochMilli(now).atZone(zone)
        // Taking the hour % 24 lets 1440 stand for 00:00.
        val target = LocalTime.of(hhmm / 60 % 24, hhmm % 60)
        var t = zdt.toLocalDate().atTime(target).atZone(zone)
        // A target at or before now rolls to tomorrow, so now itself is never returned.
        if (t.toInstant().toEpochMilli() <= now) t = t.plusDays(1)
        return t.toInstant().toEpochMilli()
    }
}
