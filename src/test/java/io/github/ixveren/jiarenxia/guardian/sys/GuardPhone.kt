/*
 * Shared fixture for the background-guarding tests. GuardPhone is a singleton that writes config
 * and state into GuardStore before the engine starts, sets the shadowed power and keyguard state,
 * sends broadcasts, fires scheduled alarms and waits until both the main looper and the
 * AppExecutor thread have settled. It also reads state, notifications, SMS and the event log
 * through ServiceLocator. The usual order is seed, then broadcast or fire (each drains), then
 * assertions. CallLogRows stands in for the call log, filtering and ordering rows kept in a static
 * list.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.app.AlarmManager
import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.PowerManager
import android.provider.CallLog
import android.telephony.SmsManager
import androidx.test.core.app.ApplicationProvider
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillResult
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.EmergencyContact
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.data.GuardStore
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSmsManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** 测试用的「手机」：往存储里预置状态、投递广播、触发闹钟，并等后台线程跑完。 */
object GuardPhone {
    /**
     * A getter, so every use fetches the current test application instead of keeping one across
     * tests.
     */
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val mom = EmergencyContact("妈妈", "13800138000")
    val dad = EmergencyContact("爸爸", "13900139000")

    /** 已开启守护的配置：关掉静默时段，阈值 60 分钟。 */
    fun guarded(vararg contacts: EmergencyContact) =
        GuardConfig(enabled = true, contacts = contacts.toList(), thresholdMinutes = 60, quietEnabled = false)

    /** 本机本版本的合格演练记录（开启守护的凭据）。 */
    fun pass(contacts: List<EmergencyContact>) = DrillResult(
        DrillOutcome.PASSED, "演练通过", 30, 0L, 0L, 0L, true, true, emptyList(), System.currentTimeMillis(),
        app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode, Build.FINGERPRINT ?: "",
        DrillRules.contactsKey(contacts),
    )

    /** 在 ServiceLocator 建起引擎之前写入存储，如同上次进程留下的状态。 */
    fun seed(config: GuardConfig, state: GuardState = GuardState()) {
        // A fresh GuardStore writes both values to storage. An engine built afterwards loads them
        // as if an earlier process had left them.
        GuardStore(app).run { saveConfig(config); saveState(state) }
    }

    /** 熄屏且锁屏：手机放着没人用。 */
    fun phoneIdle(idle: Boolean = true) {
        // Interactive is the opposite of idle, and the keyguard is locked exactly when idle.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(!idle)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(idle)
    }

    /** 跑完主线程排队的广播与后台线程上的引擎处理。 */
    fun drain() {
        // Three rounds let work finish when it passes between the main looper and the executor
        // more than once. Each round runs queued main-thread messages, then queues a marker task
        // on AppExecutor and waits for it. check fails the test if the marker has not run within
        // 10 seconds.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            val done = CountDownLatch(1)
            AppExecutor.runAsync("test") { done.countDown() }
            check(done.await(10, TimeUnit.SECONDS))
        }
        // A final idle runs anything the last executor task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 真实时间走到 [t] 之后：引擎读的是墙上时钟。 */
    fun sleepUntil(t: Long) {
        // Polls every 20 ms until the clock is strictly past t. A deadline equal to the current
        // time therefore counts as reached.
        while (System.currentTimeMillis() <= t) Thread.sleep(20)
    }

    fun broadcast(intent: Intent) {
        // Delivery is queued on the main looper, so drain is needed before the receivers have run.
        app.sendBroadcast(intent)
        drain()
    }

    private fun alarms(): ShadowAlarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Returns the most recently scheduled alarm whose PendingIntent carries this action, or null
     * if none is scheduled.
     */
    fun alarm(action: String): ShadowAlarmManager.ScheduledAlarm? =
        alarms().scheduledAlarms.lastOrNull { shadowOf(it.operation).savedIntent.action == action }

    /** 到点：系统投递 AlarmScheduler 设下的闹钟。 */
    fun fire(action: String) {
        // Fails with a message naming the action if no such alarm is scheduled. Otherwise it
        // delivers the alarm and drains.
        alarms().fireAlarm(checkNotNull(alarm(action)) { "no alarm $action" })
        drain()
    }

    /** 默认短信卡的 SmsManager 上记下的发送。 */
    fun sms(): ShadowSmsManager = shadowOf(app.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(SIM))

    /**
     * The subscription id shared by grant and sms(), so sends and inspection use the same
     * SmsManager.
     */
    const val SIM = 1

    /**
     * Reads the current value of the store's state flow. ServiceLocator must already be
     * initialised, for example by a boot broadcast or init.
     */
    val state: GuardState get() = ServiceLocator.store.stateFlow.value

    fun notification(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /**
     * True if any of the last 200 event-log lines contains the text as a substring.
     */
    fun logHas(text: String) = ServiceLocator.eventLog.tail(200).any { text in it }
}

/** 手机通话记录的替身：按 CallLogReader 的查询（类型、起始时刻）从测试给出的行里筛选。 */
class CallLogRows : ContentProvider() {
    /**
     * A test call-log row. Unless a type is given, the row is an outgoing call.
     */
    data class Row(val number: String, val durationSec: Long, val date: Long, val type: Int = CallLog.Calls.OUTGOING_TYPE)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        /**
         * A null projection returns all four columns.
         */
        val columns = projection ?: arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.TYPE)
        val cursor = MatrixCursor(columns)
        /**
         * With selection args, args[0] is the required call type and args[1] the earliest date,
         * and only matching rows are kept. Without args every row is returned. Either way, rows
         * come newest first.
         */
        rows.filter { args == null || (it.type == args[0].toInt() && it.date >= args[1].toLong()) }
            .sortedByDescending { it.date }
            .forEach { r ->
                cursor.addRow(columns.map {
                    // Each requested column is filled from the row. Any column other than number,
                    // duration or date gets the call type.
                    when (it) {
                        CallLog.Calls.NUMBER -> r.number
                        CallLog.Calls.DURATION -> r.durationSec
                        CallLog.Calls.DATE -> r.date
                        else -> r.type
                    }
                })
            }
        return cursor
    }

    /**
     * Returning true marks the provider as loaded, so queries reach it.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    /**
     * One static list for the whole JVM. Tests that rely on it must clear it first, or rows from
     * an earlier test leak in.
     */
    companion object { val rows = mutableListOf<Row>() }
}
