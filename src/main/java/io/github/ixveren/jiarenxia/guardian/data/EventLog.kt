/*
 * Appends "time | tag | message" lines to a log file and returns the newest non-blank lines on
 * request. Device-protected storage stays readable before the user first unlocks the device after
 * boot. Both methods synchronize on the instance, and any I/O failure is swallowed.
 */
package io.github.ixveren.jiarenxia.guardian.data

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 简单事件日志：写入 device-protected 存储，超过 MAX_LINES 行时只保留最新的部分。
 */
class EventLog(context: Context) {
    private val file = File(context.createDeviceProtectedStorageContext().filesDir, "guard_events.log")
    /**
     * SimpleDateFormat is not thread-safe and is used only inside the synchronized append.
     */
    private val fmt = SimpleDateFormat("MM-dd HH:mm:ss", Locale.US)

    companion object { const val MAX_LINES = 300 }

    @Synchronized
    fun append(tag: String, msg: String) {
        runCatching {
            val line = "${fmt.format(Date())} | ${tag} | ${msg}\n"
            FileOutputStream(file, true).use { it.write(line.toByteArray()) }
            // The whole file is reread after every write, so at 301 lines it is rewritten with the
            // newest 300.
            val lines = file.readLines()
            if (lines.size > MAX_LINES) {
                val keep = lines.takeLast(MAX_LINES)
                FileOutputStream(file).use { it.write((keep.joinToString("\n") + "\n").toByteArray()) }
            }
        }
    }

    @Synchronized
    fun tail(n: Int): List<String> = runCatching {
        // A missing file returns an empty list instead of throwing.
        if (!file.exists()) emptyList() else file.readLines().filter { it.isNotBlank() }.takeLast(n)
    }.getOrDefault(emptyList())
}
