/*
 * Holds one shared set of components built on the application Context. init creates the store, the
 * event log, the system helpers and the ports, then builds the engine from the store, a wall clock
 * and the ports. Callers must run init first, because reading any field before that throws: every
 * field is lateinit.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.content.Context
import io.github.ixveren.jiarenxia.guardian.core.Clock
import io.github.ixveren.jiarenxia.guardian.core.GuardEngine
import io.github.ixveren.jiarenxia.guardian.data.EventLog
import io.github.ixveren.jiarenxia.guardian.data.GuardStore

/**
 * 全局组件表：持有应用 Context 以及在它之上建起的存储、引擎和各系统组件。
 * 接收器、服务和界面在用到前都先调用 [init]。
 */
object ServiceLocator {
    /** 墙上时钟。 */
    private val wallClock = Clock { System.currentTimeMillis() }

    /**
     * Volatile, so a thread that did not run init still sees the latest assignment.
     */
    @Volatile lateinit var app: Context
        private set
    @Volatile lateinit var store: GuardStore
        private set
    @Volatile lateinit var engine: GuardEngine
        private set
    @Volatile lateinit var ports: AndroidPorts
        private set
    @Volatile lateinit var eventLog: EventLog
        private set
    @Volatile lateinit var scheduler: AlarmScheduler
        private set
    @Volatile lateinit var alert: AlertController
        private set
    @Volatile lateinit var callLog: CallLogReader
        private set
    @Volatile lateinit var usageStats: UsageStatsReconcile
        private set
    @Volatile lateinit var sms: SmsSender
        private set
    @Volatile lateinit var telecom: TelecomCaller
        private set

    /**
     * 可重复调用：同一个应用 Context 时什么也不做；换了 Context（新进程 / 新的 Application）则全部重建。
     */
    @Synchronized
    fun init(context: Context) {
        // Falls back to the given Context when it has no application Context.
        val appContext = context.applicationContext ?: context
        if (::app.isInitialized && app === appContext) return
        app = appContext
        store = GuardStore(appContext)
        eventLog = EventLog(appContext)
        scheduler = AlarmScheduler(appContext)
        alert = AlertController(appContext)
        callLog = CallLogReader(appContext)
        usageStats = UsageStatsReconcile(appContext)
        sms = SmsSender(appContext)
        telecom = TelecomCaller(appContext)
        ports = AndroidPorts()
        // The engine is built last because it takes the store and ports created above.
        engine = GuardEngine(store, wallClock, ports)
    }
}
