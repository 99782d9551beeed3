/*
 * Plain JVM tests of the time, drill-validity and status-text rules, with no Android runtime.
 * Every timestamp is built in UTC on fixed days of one month, and the same UTC zone is passed to
 * the rules, so results do not depend on the machine's time zone.
 */
package io.github.ixveren.jiarenxia.guardian.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

/** TimeRules、DrillRules、GuardianFormat 的纯规则。 */
class GuardRulesTest {
    private val utc: ZoneId = ZoneOffset.UTC
    /**
     * Epoch millis for day d at h:m UTC. For example, at(10, 23, 30) is 23:30 on day 10.
     */
    private fun at(d: Int, h: Int, m: Int) = LocalDateTime.of(2024, 3, d, h, m).toInstant(ZoneOffset.UTC).toEpochMilli()

    @Test
    fun quietHoursOverMidnightDeferToTheirEnd() {
        // A 23:00–07:00 window whose start, 1380, is greater than its end, 420, so it wraps past
        // midnight.
        val cfg = GuardConfig(quietEnabled = true, quietStartMinuteOfDay = 23 * 60, quietEndMinuteOfDay = 7 * 60)
        // 23:30 lies inside the window and is pushed to 07:00 on the next day.
        assertEquals(at(11, 7, 0), TimeRules.deferQuiet(at(10, 23, 30), cfg, utc))
        assertEquals(at(11, 7, 0), TimeRules.deferQuiet(at(11, 6, 59), cfg, utc))
        // The end minute is not part of the window: 07:00 itself is returned unchanged.
        assertEquals(at(11, 7, 0), TimeRules.deferQuiet(at(11, 7, 0), cfg, utc))
        // One minute before the start is outside the window and stays as it is.
        assertEquals(at(11, 22, 59), TimeRules.deferQuiet(at(11, 22, 59), cfg, utc))
        // With quietEnabled false, even a time inside the window is not moved.
        assertEquals(at(10, 23, 30), TimeRules.deferQuiet(at(10, 23, 30), cfg.copy(quietEnabled = false), utc))
        // A window that ends at 24:00 ends at 00:00 of the next day.
        assertEquals(at(11, 0, 0), TimeRules.deferQuiet(at(10, 23, 30), cfg.copy(quietStartMinuteOfDay = 22 * 60, quietEndMinuteOfDay = 1440), utc))
        // 阈值到点落在静默时段：deadline 顺延到结束
        assertEquals(at(11, 7, 0), TimeRules.computeDeadline(at(10, 16, 0), cfg, false, utc))
    }

    @Test
    fun nextDailyMinuteIsStrictlyAfterNow() {
        // Target 09:00 with the clock at 08:59 gives 09:00 the same day.
        assertEquals(at(10, 9, 0), TimeRules.nextDailySmsAt(at(10, 8, 59), 9 * 60, utc))
        // Exactly 09:00 is not "after now", so the result moves to the next day.
        assertEquals(at(11, 9, 0), TimeRules.nextDailySmsAt(at(10, 9, 0), 9 * 60, utc))
        assertEquals(at(11, 9, 0), TimeRules.nextDailySmsAt(at(10, 21, 0), 9 * 60, utc))
    }

    @Test
    fun drillRecordInvalidReasons() {
        // A number with a country prefix, spaces and dashes, to check what contactsKey keeps.
        val contacts = listOf(EmergencyContact("妈妈", "+86 138-0013-8000"))
        val key = DrillRules.contactsKey(contacts)
        // The key for one contact keeps the plus sign and digits and drops the spaces and dashes.
        assertEquals("+8613800138000", key)
        // Following the field order used by GuardPhone.pass, this record carries version code 7,
        // fingerprint "fp" and the contacts key. It is valid when checked against those same three
        // values.
        val ok = DrillResult(DrillOutcome.PASSED, "", 30, 0, 0, 0, true, true, emptyList(), 0, 7, "fp", key)
        assertTrue(DrillRules.isRecordValid(ok, 7, "fp", key))
        // A missing record yields only the "not yet drilled" reason.
        assertEquals(listOf("尚未完成实机演练"), DrillRules.invalidReasons(null, 7, "fp", key))
        // An aborted record yields only the abort reason, even though its other fields still
        // match.
        assertEquals(listOf("上次演练中止"), DrillRules.invalidReasons(ok.copy(outcome = DrillOutcome.ABORTED), 7, "fp", key))
        // When several things differ at once, every reason is listed, in this fixed order: wait
        // under 30 minutes, old schema, app version, system fingerprint, contacts.
        assertEquals(
            listOf("上次测试等待不足 30 分钟", "演练规则已更新（支持多位联系人），请重新测试", "App 已升级", "系统已升级", "紧急联系人已变更"),
            DrillRules.invalidReasons(ok.copy(waitMinutes = 10, schema = 1), 8, "fp2", "+8613900139000"),
        )
    }

    @Test
    fun statusTextPerPhase() {
        val contacts = listOf(EmergencyContact("妈妈", "13800138000"), EmergencyContact("", "13900139000"))
        // A default state reads as guarding with no suffix.
        assertEquals("守护中", GuardianFormat.statusText(GuardState()))
        // inUse together with a recorded activity adds the "in use" suffix.
        assertEquals("守护中｜正在使用", GuardianFormat.statusText(GuardState(inUse = true, lastActivityAt = 1)))
        assertEquals("正在等待确认", GuardianFormat.statusText(GuardState(phase = Phase.CONFIRMING)))
        // Index 1 points at the second contact. Its label is blank, so the dialing text shows its
        // number instead.
        val dialing = GuardState(phase = Phase.ALERTING, alertSeq = CallSeq(step = SeqStep.DIALING, round = 2, index = 1))
        assertEquals("正在报警：第 2 / 2 轮，正在拨打 13900139000", GuardianFormat.statusText(dialing, contacts))
        // Bit 0 of answeredMask marks the first contact as answered. With no alert time set, the
        // time shows as "--".
        val alerted = GuardState(phase = Phase.ALERTED, alertSeq = CallSeq(step = SeqStep.DONE, answeredMask = 0b01))
        assertEquals("已于 -- 完成报警：妈妈已接听", GuardianFormat.statusText(alerted, contacts))
        // An active drill in RINGING takes over the text even though the real phase is ALERTED.
        val drill = GuardState(phase = Phase.ALERTED, drill = Drill(phase = DrillPhase.RINGING))
        assertEquals("守护测试：正在响铃确认", GuardianFormat.statusText(drill))
    }

    @Test
    fun contactStatesFollowTheSequence() {
        // Maps each of the 3 contact states to the first letter of its enum name. Each sequence
        // step is then checked as a short string.
        fun states(seq: CallSeq) = GuardianFormat.seqContactStates(seq, 3).map { it.name.first() }.joinToString("")
        // While DIALING at index 1: contact 0 is N, contact 1 is D and contact 2 is W.
        assertEquals("NDW", states(CallSeq(step = SeqStep.DIALING, index = 1)))
        // At START, the contact whose mask bit is set shows A and the others show W.
        assertEquals("WAW", states(CallSeq(step = SeqStep.START, answeredMask = 0b010)))
        // In DONE at index 1, contacts up to the index show N and the rest show W.
        assertEquals("NNW", states(CallSeq(step = SeqStep.DONE, index = 1)))
        // In ROUND_WAIT, bit 2 of the mask makes the last contact A while the first two show N.
        assertEquals("NNA", states(CallSeq(step = SeqStep.ROUND_WAIT, answeredMask = 0b100)))
    }
}
