package io.github.ixveren.jiarenxia.guardian.core

/**
 * 守护配置。devFastThresholds=true 时使用自调试常量(阈值 30s / 确认窗 15s),
 * 否则按 thresholdMinutes / confirmWindowMinutes 计算。
 *
 * thresholdMinutes 取值范围为 [MIN_THRESHOLD_MINUTES, MAX_THRESHOLD_MINUTES],
 * 联系人最多 MAX_CONTACTS 人。
 */
data class GuardConfig(
    val enabled: Boolean = false,
    val contacts: List<EmergencyContact> = emptyList(),
    val answerPolicy: AnswerPolicy = AnswerPolicy.STOP_ON_ANSWER,
    /** 默认 8 小时 */
    val thresholdMinutes: Int = 480,
    val confirmWindowMinutes: Int = 2,
    val dailySmsEnabled: Boolean = true,
    val dailySmsMinuteOfDay: Int = 9 * 60,
    val quietEnabled: Boolean = true,
    val quietStartMinuteOfDay: Int = 23 * 60,
    val quietEndMinuteOfDay: Int = 7 * 60,
    /** 开发者快速阈值:true 时阈值 30s、确认窗 15s */
    val devFastThresholds: Boolean = false,
) {
    /** 使用中上限 = thresholdMinutes */
    fun inUseCapMillis(): Long = thresholdMinutes * 60_000L
    /** Drills ignore devFastThresholds and always use the configured minutes. */
    fun drillConfirmWindowMillis(): Long = confirmWindowMinutes * 60_000L
    /**
     * With devFastThresholds the window is 15_000 ms whatever confirmWindowMinutes holds.
     */
    fun effectiveConfirmWindowMillis(): Long =
        if (devFastThresholds) 15L * 1_000L else confirmWindowMinutes * 60_000L
    /** 自调试快档 30s,否则 thresholdMinutes */
    fun effectiveThresholdMillis(): Long =
        if (devFastThresholds) 30L * 1_000L else thresholdMinutes * 60_000L
    /** 有效联系人(号码非空白) */
    val validContacts: List<EmergencyContact>
        get() = contacts.filter { !it.number.isBlank() }.toList()

    override fun toString(): String =
        "GuardConfig(enabled=$enabled, contacts=${contacts.joinToString(prefix = "[", postfix = "]")}" +
            ", answerPolicy=$answerPolicy, thresholdMinutes=$thresholdMinutes" +
            ", confirmWindowMinutes=$confirmWindowMinutes, dailySmsEnabled=$dailySmsEnabled" +
            ", dailySmsMinuteOfDay=$dailySmsMinuteOfDay, quietEnabled=$quietEnabled" +
            ", quietStartMinuteOfDay=$quietStartMinuteOfDay, quietEndMinuteOfDay=$quietEndMinuteOfDay" +
            ", devFastThresholds=$devFastThresholds)"

    companion object {
        /** 阈值范围 1–24 小时 */
        const val MIN_THRESHOLD_MINUTES = 60
        const val MAX_THRESHOLD_MINUTES = 1440
        /** 联系人上限 */
        const val MAX_CONTACTS = 3
    }
}

/** 手机号默认脱敏：保留前 3 后 4（核心层，不依赖 Android）。 */
fun maskNumber(n: String): String {
    val v = n.trim()
    return when {
        // Numbers of 3 to 7 characters keep only the last 2, e.g. "12345" becomes "***45".
        v.length <= 2 -> v
        v.length <= 7 -> "*".repeat(v.length - 2) + v.takeLast(2)
        else -> v.take(3) + "****" + v.takeLast(4)
    }
}
