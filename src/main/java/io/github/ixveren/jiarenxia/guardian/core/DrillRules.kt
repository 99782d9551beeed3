/*
 * Derives a key from the emergency-contact list and decides whether a saved drill result still
 * counts as a valid report. invalidReasons checks a record's outcome, wait time, schema, app
 * version, system fingerprint and contacts key against current values. isRecordValid only tests
 * that list for emptiness. Keys are compared as plain strings, so the current key must be built
 * with contactsKey.
 */
package io.github.ixveren.jiarenxia.guardian.core

/**
 * 实机演练报告的**纯规则**：联系人快照键、记录校验。无 Android 依赖。
 *
 * 记录以 (完成时的 versionCode, 系统指纹, 联系人快照键)
 * 作为失效键：App 升级 / 系统升级 / 联系人变更，都会让旧报告失效，须重新测试。
 */
object DrillRules {

    /** 实机演练的通过门槛（等待分钟数）。 */
    const val MIN_QUALIFY_MINUTES = 30

    /** 准时判定容差（毫秒）。 */
    const val ON_TIME_TOLERANCE_MS = 60_000L

    /** 全屏触发窗口（毫秒）。 */
    const val FULLSCREEN_WINDOW_MS = 30_000L

    /** 确认结束宽限（毫秒）。 */
    const val CONFIRM_END_GRACE_MS = 60_000L

    /** 当前演练语义版本；schema 2 起支持多个紧急联系人。 */
    const val SCHEMA = 2

    // -------- 键派生 --------

    /** 联系人规范化号码：只保留数字，保留前导 +。 */
    private fun normalizedNumber(c: EmergencyContact): String {
        // The plus check runs on the trimmed number, and all non-digits are dropped afterwards.
        // For example, " +1 (555) 123" becomes "+1555123", while a "+" that is not leading is
        // lost.
        val plus = c.number.trim().startsWith("+")
        return (if (plus) "+" else "") + c.number.filter { it.isDigit() }
    }

    /** 联系人（集合）快照键：按原顺序规范化号码，以稳定分隔符连接 → 一键判定"联系人未变"。 */
    fun contactsKey(contacts: List<EmergencyContact>): String = contacts.joinToString("|") { normalizedNumber(it) }

    // -------- 校验 --------

    /**
     * 列出使报告失效的原因；空 = 合法。
     */
    fun invalidReasons(
        record: DrillResult?,
        version: Long,
        fingerprint: String,
        contactsKey: String,
    ): List<String> {
        // A missing or unpassed record returns a single reason at once, so the checks below are
        // never reported for it.
        if (record == null) return listOf("尚未完成实机演练")
        if (record.outcome != DrillOutcome.PASSED) {
            return listOf(if (record.outcome == DrillOutcome.ABORTED) "上次演练中止" else "上次演练未通过")
        }
        // For a passed record each failed check adds its own entry. For example, an app upgrade
        // plus changed contacts gives two reasons.
        val out = mutableListOf<String>()
        if (record.waitMinutes < MIN_QUALIFY_MINUTES) out.add("上次测试等待不足 30 分钟")
        // schema 低于当前版本的旧记录须重新测试。
        if (record.schema < SCHEMA) out.add("演练规则已更新（支持多位联系人），请重新测试")
        if (record.versionCode != version) out.add("App 已升级")
        if (record.fingerprint != fingerprint) out.add("系统已升级")
        if (record.contactsKey != contactsKey) out.add("紧急联系人已变更")
        return out
    }

    /** 报告是否合法（由 [invalidReasons] 推出）。 */
    fun isRecordValid(
        record: DrillResult?,
        version: Long,
        fingerprint: String,
        contactsKey: String,
    ): Boolean =
        invalidReasons(record, version, fingerprint, contactsKey).isEmpty()

    /** 实测可选的等待时长档位（分钟）。 */
    val WAIT_OPTIONS_MIN = listOf(1, 10, 30, 60, 120)
}
