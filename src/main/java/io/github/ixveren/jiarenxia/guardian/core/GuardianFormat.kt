/*
 * Turns GuardState values and contact lists into Chinese display strings: relative day-times,
 * elapsed time, countdowns, per-contact sequence states and a phase-dependent status line.
 * statusText checks the drill phase first, then GuardState.phase, and hands finished alerts to
 * alertResultText, which uses alertOutcomeText. Contacts are matched by list index to bits in
 * alertSeq.answeredMask.
 */
package io.github.ixveren.jiarenxia.guardian.core

import java.time.Instant
import java.time.ZoneId

/** UI-free formatting helpers. */
object GuardianFormat {

    /**
     * Compares calendar dates in the given zone rather than elapsed hours, so an epochMs at 23:50
     * seen at 00:05 the next day gives "昨天 23:50"; older and future dates show month and day
     * without a year.
     */
    fun formatRelativeDayTime(epochMs: Long, nowMs: Long, zone: ZoneId = ZoneId.systemDefault()): String {
        val time = Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDateTime()
        val now = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDateTime()
        val hm = String.format("%02d:%02d", time.hour, time.minute)
        val day = time.toLocalDate()
        return when (day) {
            now.toLocalDate() -> "今天 $hm"
            now.toLocalDate().minusDays(1) -> "昨天 $hm"
            else -> "${time.monthValue}月${time.dayOfMonth}日 $hm"
        }
    }

    fun alertOutcomeText(state: GuardState, contacts: List<EmergencyContact>): String {
        // Bit i of answeredMask marks contact i as answered; for example, mask 0b101 selects
        // contacts 0 and 2.
        val answered = contacts.mapIndexedNotNull { i, c ->
            if ((state.alertSeq.answeredMask and (1 shl i)) != 0) c.label() else null
        }
        return when {
            answered.isEmpty() -> "多次拨打无人接听，已发短信"
            else -> answered.joinToString("、") + "已接听"
        }
    }

    fun alertResultText(state: GuardState, contacts: List<EmergencyContact>): String {
        // An alertedAt of 0 is treated as unset and shown as "--".
        return "已于 ${if (state.alertedAt > 0L) TimeRules.formatClock(state.alertedAt) else "--"} 完成报警：${alertOutcomeText(state, contacts)}"
    }

    fun formatAgo(past: Long, now: Long): String {
        // A past later than now is clamped to 0 and shows "刚刚"; units truncate, so 119 s gives "1
        // 分钟前".
        val d = (now - past).coerceAtLeast(0L)
        return when {
            d < 60_000L -> "刚刚"
            d < 3_600_000L -> "${d / 60_000} 分钟前"
            d < 86_400_000L -> "${d / 3_600_000} 小时前"
            else -> "${d / 86_400_000} 天前"
        }
    }

    fun formatCountdown(ms: Long): String {
        // Truncates to whole seconds: 3,725,000 ms is 3725 s, so h=1 and m=2, shown as "1小时2分"
        // with the seconds dropped.
        val s = (ms / 1000).coerceAtLeast(0L)
        val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
        return when {
            h > 0 -> "${h}小时${m}分"
            m > 0 -> "${m}分${sec}秒"
            else -> "${sec}秒"
        }
    }

    /** 手机号基础校验：至少 5 位数字，仅允许数字、+、- 与空格。 */
    fun isValidContactNumber(raw: String): Boolean {
        val v = raw.trim()
        if (v.isEmpty()) return false
        // Only outer spaces are trimmed, so inner spaces and dashes are allowed: "+86 138-0000"
        // passes with 9 digits.
        if (!v.all { it.isDigit() || it == '+' || it == '-' || it == ' ' }) return false
        return v.count { it.isDigit() } >= 5
    }

    // ---- 序列联系人视图 ----

    /** 紧急序列中单个联系人的展示状态。 */
    enum class SeqContactState { WAITING, DIALING, ANSWERED, NO_ANSWER }

    /**
     * The answered bit outranks the step. In ROUND_WAIT every unanswered contact is no-answer. In
     * DONE, contacts up to and including index are no-answer. Otherwise index is dialing, earlier
     * contacts are no-answer and later ones are waiting. For example, DIALING with index 1 and
     * mask 0b1 gives [ANSWERED, DIALING, WAITING].
     */
    fun seqContactStates(
        seq: CallSeq,
        contactCount: Int,
    ): List<SeqContactState> = List(contactCount) { i ->
        when {
            (seq.answeredMask and (1 shl i)) != 0 -> SeqContactState.ANSWERED
            seq.step == SeqStep.IDLE || seq.step == SeqStep.START -> SeqContactState.WAITING
            seq.step == SeqStep.ROUND_WAIT -> SeqContactState.NO_ANSWER
            seq.step == SeqStep.DONE -> if (i <= seq.index) SeqContactState.NO_ANSWER else SeqContactState.WAITING
            i == seq.index -> SeqContactState.DIALING
            i < seq.index -> SeqContactState.NO_ANSWER
            else -> SeqContactState.WAITING
        }
    }

    /** 根据当前状态生成分阶段的状态文案。 */
    fun statusText(state: GuardState, contacts: List<EmergencyContact> = emptyList()): String {
        // The specific drill phases are tested before drill.active, and any drill text outranks
        // the guard phase.
        return when {
            state.drill.phase == DrillPhase.RINGING ->
                "守护测试：正在响铃确认"
            state.drill.phase == DrillPhase.CALLING ->
                "守护测试：正在发测试短信并依次拨号"
            state.drill.phase == DrillPhase.ASK_ANSWER ->
                "守护测试：等待逐位确认"
            state.drill.active ->
                "守护测试进行中（请锁屏后放着别动）"
            else -> when (state.phase) {
                Phase.MONITORING -> when {
                    state.inUse -> "守护中｜正在使用"
                    state.lastActivityAt > 0L ->
                        "守护中｜上次使用 ${TimeRules.formatClock(state.lastActivityAt)}"
                    else -> "守护中"
                }
                Phase.CONFIRMING -> "正在等待确认"
                Phase.ALERTING -> {
                    val seq = state.alertSeq
                    when (seq.step) {
                        // round is the round just finished, so round+1 is the next round, which
                        // starts at nextRoundAt.
                        SeqStep.ROUND_WAIT ->
                            "正在报警：本轮无人接听，${TimeRules.formatClock(seq.nextRoundAt)} 开始第 ${seq.round + 1} 轮"
                        SeqStep.DIALING, SeqStep.CHECKING -> {
                            // With the default empty contacts list or a short one, this falls back
                            // to a 1-based position such as "第 2 位".
                            val who = contacts.getOrNull(seq.index)?.label() ?: "第 ${seq.index + 1} 位"
                            "正在报警：第 ${seq.round} / ${AlertRules.MAX_ROUNDS} 轮，正在拨打 $who"
                        }
                        SeqStep.START -> "正在报警：正在发紧急短信"
                        else -> "正在报警"
                    }
                }
                Phase.ALERTED -> alertResultText(state, contacts)
            }
        }
    }
}
