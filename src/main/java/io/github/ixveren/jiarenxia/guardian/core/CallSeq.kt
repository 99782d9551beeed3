package io.github.ixveren.jiarenxia.guardian.core

/** 通话序列状态。 */
data class CallSeq(
    val step: SeqStep = SeqStep.IDLE, val startedAt: Long = 0L, val round: Int = 0, val index: Int = 0,
    val dialedAt: Long = 0L, val dialedNumber: String = "", val offhookSeen: Boolean = false,
    val checks: Int = 0, val placedMask: Int = 0, val answeredMask: Int = 0,
    val roundAnsweredMask: Int = 0,
    /** 下一轮最早发起时刻。 */
    val nextRoundAt: Long = 0L,
) {
    // 号码以掩码形式输出，不见明文
    override fun toString(): String =
        "CallSeq(step=$step, round=$round, index=$index, dialedAt=$dialedAt, " +
            "dialedNumber=${maskNumber(dialedNumber)}, offhookSeen=$offhookSeen, checks=$checks, " +
            "placedMask=$placedMask, answeredMask=$answeredMask, roundAnsweredMask=$roundAnsweredMask, " +
            "nextRoundAt=$nextRoundAt, startedAt=$startedAt)"
}
