package io.github.ixveren.jiarenxia.guardian.core

/**
 * 一次演练的结果快照。
 */
data class DrillResult(
    val outcome: DrillOutcome,
    val reason: String,
    val waitMinutes: Int,
    val plannedAt: Long,
    val firedAt: Long,
    val delayMillis: Long,
    val onTime: Boolean,
    val fullscreenOk: Boolean,
    val contactResults: List<DrillContactResult>,
    val finishedAt: Long,
    val versionCode: Long,      // 完成时的 App 版本
    val fingerprint: String,    // 完成时的系统指纹
    val contactsKey: String,    // 完成时的联系人快照键
    val schema: Int = DrillRules.SCHEMA,
)
