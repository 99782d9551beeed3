package io.github.ixveren.jiarenxia.guardian.core

/**
 * 整次演练的可持久化快照。选择/确认/结果用位掩码存。
 */
data class Drill(
    val phase: DrillPhase = DrillPhase.NONE,
    /** 等待时长（分钟）。 */
    val waitMinutes: Int = 0,
    /** 开始时刻。 */
    val startedAt: Long = 0L,
    /** 锁定时刻。 */
    val lockedAt: Long = 0L,
    /** 计划触发时刻（墙钟）。 */
    val plannedAt: Long = 0L,
    /** 计划触发时刻（elapsedRealtime 基准）。 */
    val plannedAtElapsed: Long = 0L,
    /** 实际触发时刻（墙钟）。 */
    val firedAt: Long = 0L,
    /** 最近一次进入解锁屏的时刻。 */
    val screenShownAt: Long = 0L,
    /** screenShownAt 那次进屏瞬间是否处于锁定态。 */
    val screenShownLocked: Boolean = false,
    /** 确认截止时刻。 */
    val confirmEndAt: Long = 0L,
    /** 联系人集的编码键。 */
    val contactsKey: String = "",
    /** 当前呼叫序列状态，见 [CallSeq]。 */
    val calls: CallSeq = CallSeq(),
    /** 当前联系人短信已发出标记。 */
    val smsSentFlag: Boolean = false,
    /** 已提交短信的联系人位掩码（bit=index）。 */
    val smsSubmittedMask: Int = 0,
    /** 短信发送成功的联系人位掩码（bit=index）。 */
    val smsOkMask: Int = 0,
    /** 短信发送失败的联系人位掩码（bit=index）。 */
    val smsFailMask: Int = 0,
    /** 询问指针（已走到第几位）。 */
    val askIndex: Int = 0,
    /** 用户确认已发短信的联系人位掩码（bit=index）。 */
    val smsConfirmedMask: Int = 0,
    /** 用户确认电话已接通的联系人位掩码（bit=index）。 */
    val callConfirmedMask: Int = 0,
) {
    /** 不在 [DrillPhase.NONE] 即演练进行中。 */
    val active: Boolean get() = phase != DrillPhase.NONE
}
