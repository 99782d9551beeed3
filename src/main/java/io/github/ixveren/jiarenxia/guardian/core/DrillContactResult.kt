/*
 * Holds one contact's drill outcome, and its toString prints a non-empty name as *** and passes
 * the number through maskNumber instead of printing either directly.
 */
package io.github.ixveren.jiarenxia.guardian.core

/** 单联系人演练结果。 */
data class DrillContactResult(
    val name: String,
    val number: String,
    val smsSent: Boolean,
    val callAnswered: Boolean,
    val smsConfirmed: Boolean,
    val callConfirmed: Boolean,
) {
    /**
     * True only when all four flags hold, so an answered call whose answer the user never
     * confirmed still counts as not ok.
     */
    val ok: Boolean get() = smsSent && callAnswered && smsConfirmed && callConfirmed

    /** 显示名/号码脱敏。 */
    override fun toString(): String =
        "DrillContactResult(name=${if (name.isEmpty()) "" else "***"}, " +
            "number=${maskNumber(number)}, smsSent=$smsSent, callAnswered=$callAnswered, " +
            "smsConfirmed=$smsConfirmed, callConfirmed=$callConfirmed)"
}
