/*
 * Builds the fixed Chinese SMS texts the guardian sends: a daily all-is-well report, an emergency
 * alert, and short notices for an answered call, the call summary, recovery, no answer and drills.
 * Times are formatted through TimeRules, and a lastUsedMillis of zero or less is reported as
 * having no record.
 */
package io.github.ixveren.jiarenxia.guardian.core

object SmsText {
    fun daily(lastUsedMillis: Long, now: Long, battery: Int, charging: Boolean, screenOn: Boolean): String {
        // With the screen on, lastUsedMillis is ignored; otherwise 90 idle minutes reads
        // "1小时30分前".
        val lastUseText = if (screenOn) "最后一次使用手机：正在使用。"
        else "最后一次使用手机：${if (lastUsedMillis > 0) TimeRules.formatDateTime(lastUsedMillis) else "无记录"}" +
            "（${if (lastUsedMillis > 0) "${TimeRules.formatDuration(now - lastUsedMillis)}前" else "未知"}）。"
        val batt = "电量${battery}%" + if (charging) "，充电中" else ""
        return "【守护侠】一切正常。$lastUseText$batt。若长时间未收到本短信，请检查手机是否关机或APP被清理。"
    }

    fun emergency(lastUsedMillis: Long, now: Long, battery: Int, charging: Boolean): String {
        val idleFor = if (lastUsedMillis > 0) TimeRules.formatDuration(now - lastUsedMillis) else "未知时长"
        // Unlike daily, a negative battery level is shown as unknown rather than printed.
        val batt = if (battery >= 0) "电量$battery%" + (if (charging) "，充电中" else "") else "电量未知"
        return "【守护侠】紧急：这是守护侠自动发出的提醒。手机已${idleFor}无人使用（最后使用：${if (lastUsedMillis > 0) TimeRules.formatDateTime(lastUsedMillis) else "无记录"}），$batt。正在依次给你们打电话，接通后若没人说话，说明对方可能无法说话，请立即上门或联系附近的人。"
    }

    fun answered(name: String): String =
        "【守护侠】报警电话已由 $name 接听，不再拨打其他联系人。"

    fun summary(names: List<String>): String =
        "【守护侠】报警电话已全部拨完，接听的有：${names.joinToString("、")}。"

    fun resolved(): String = "【守护侠】已解除：手机已恢复使用（可能是误报）。"

    fun noAnswer(): String =
        "【守护侠】多次拨打均无人接听，请尽快设法联系或上门查看。"

    fun drillTest(): String =
        "【守护侠·测试】这是一次演练，不是真实报警。稍后会给你打一通测试电话，请接听。"
}
