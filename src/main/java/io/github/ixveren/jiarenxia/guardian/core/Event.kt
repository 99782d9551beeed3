package io.github.ixveren.jiarenxia.guardian.core

/** FSM 输入事件。 */
sealed interface Event {
    /** 一次使用活动;at=事件时间(可为空) */
    data class Activity(val kind: ActivityKind, val at: Long? = null) : Event
    /** deadline 到期闹钟 */
    object DeadlineAlarm : Event
    /** 「我没事」按钮 */
    object ImOk : Event
    /** 倒数结束闹钟 */
    object ConfirmEndAlarm : Event
    /** 分轮闹钟 */
    object NextRoundAlarm : Event
    /** 每日短信闹钟 */
    object DailySmsAlarm : Event
    /** 电话状态:响铃 / 接通 / 空闲 */
    object CallRinging : Event
    /**
     * Offhook means a call is dialing, connected or on hold.
     */
    object CallOffhook : Event
    /**
     * Idle follows a hang-up or a ring that ended unanswered.
     */
    object CallIdle : Event
    /** Watchdog 巡检闹钟 */
    object WatchdogAlarm : Event
    /** 拨号回退闹钟 */
    object CallFallbackAlarm : Event
    /** 拨号检查闹钟 */
    object CallCheckAlarm : Event
    /** 立即告警 */
    object AlertNow : Event
    /** 短信发送结果:kind 类型,index 序号,ok=是否成功 */
    data class SmsSent(val kind: SmsKind, val index: Int, val ok: Boolean) : Event
    /**
     * Carries the new switch value, unlike ConfigChanged, which carries nothing.
     */
    data class EnabledChanged(val enabled: Boolean) : Event
    /** 守护配置已变更 */
    object ConfigChanged : Event
    /** 同步会话 */
    object SyncSession : Event
    /** 用户解锁 */
    object UserPresent : Event
    /** 息屏 */
    object ScreenOff : Event
    /** 开始演练,waitMinutes 为等待分钟数 */
    data class DrillStart(val waitMinutes: Int) : Event
    /** 停止演练 */
    object DrillStop : Event
    /** 演练界面已显示;keyguardLocked=是否处于锁屏 */
    data class DrillScreenShown(val keyguardLocked: Boolean) : Event
    /** 演练中联系人的回执:是否收到短信 / 来电 */
    data class DrillContactAnswer(val index: Int, val smsReceived: Boolean, val callReceived: Boolean) : Event
    /** 演练确认结束闹钟 */
    object DrillConfirmEndAlarm : Event
    /** 演练闹钟 */
    object DrillAlarm : Event
    /** 系统时钟变动 */
    object ClockShift : Event
    /** 强制触发 deadline */
    object ForceDeadline : Event
    /** 系统重置 */
    object SystemReset : Event
}
