/*
 * Holds one emergency contact. label falls back to the number when the name is blank, and toString
 * masks both fields.
 */
package io.github.ixveren.jiarenxia.guardian.core

/**
 * 紧急联系人：姓名与号码。
 */
data class EmergencyContact(val name: String = "", val number: String = "") {
    fun label(): String = if (name.isNotBlank()) name else number

    // 不输出明文姓名与号码
    override fun toString() =
        "EmergencyContact(name=${if (name.isEmpty()) "" else "***"}, number=${maskNumber(number)})"
}
