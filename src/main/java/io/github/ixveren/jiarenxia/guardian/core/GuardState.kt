/*
 * Holds the guardian's whole state as one immutable data class: the phase, activity and lock
 * timestamps, drill progress and results, the unified outgoing call sequence and SMS bit flags.
 * Timestamps default to 0L, which lastLockAt documents as meaning unset.
 */
package io.github.ixveren.jiarenxia.guardian.core

/** 守护状态。 */
data class GuardState(
    val phase: Phase = Phase.MONITORING,
    val lastActivityAt: Long = 0L,
    val lastActivityKind: ActivityKind? = null,
    val deadlineAt: Long = 0L,
    val confirmEndAt: Long = 0L,
    val nextDailySmsAt: Long = 0L,
    val alertedAt: Long = 0L,
    val selfDialing: Boolean = false,
    val lastRingAt: Long = 0L,
    val inUse: Boolean = false,
    /** 上次锁定的时间戳，0 = 尚未锁定。 */
    val lastLockAt: Long = 0L,
    val drill: Drill = Drill(),
    val lastDrillResult: DrillResult? = null,
    val qualifiedPass: DrillResult? = null,
    // ---- 统一外拨序列 ----
    val alertSeq: CallSeq = CallSeq(),
    /** 紧急短信发送位掩码（SMS_* 常量）。 */
    val alertSmsFlags: Int = 0,
) {
    /**
     * alertSmsFlags combines these bits with or; each is a distinct power of two, so 0x1 or 0x4
     * gives 0x5, recording emergency and resolved SMS as sent.
     */
    companion object {
        const val SMS_EMERGENCY_SENT = 0x1
        const val SMS_FINAL_SENT = 0x2
        const val SMS_RESOLVED_SENT = 0x4
    }
}
