/*
 * Runs a guard state machine. Every Event enters through the synchronized handle, which updates
 * the in-memory GuardConfig and GuardState, writes them back through Store, and acts through Ports
 * (alarms, ringing, notifications, calls, SMS). The real guard moves from MONITORING to CONFIRMING
 * when the inactivity deadline passes, to ALERTING when the confirm window lapses, and to ALERTED
 * when its dial sequence ends; any activity while enabled returns it to MONITORING. A drill runs
 * alongside through WAIT_LOCK/WAITING, RINGING, CALLING and ASK_ANSWER, and its result gates
 * enabling the guard, while a real alert aborts a running drill. Both dial sequences share one
 * persisted CallSeq driver, so resumeSeq can continue either one after a restart.
 */
package io.github.ixveren.jiarenxia.guardian.core

import kotlin.math.abs

/**
 * GuardEngine —— 守护引擎。
 *
 * 状态只在 Event 边界变更；所有副作用经 [Ports] 完成。
 *
 * 拨号序列（真实报警 alertSeq / 演练 drill.calls）由持久化的 CallSeq 驱动：
 * - 真实告警序列：alertStep / alertAdvance / finishAlert
 * - 演练联系人序列：drillStep / drillAdvance
 * - 通用：dialCurrent / runCallCheck / onCallVerdict / resumeSeq / seqOf / writeSeq
 */
class GuardEngine(
    private val store: Store,
    private val clock: Clock,
    private val ports: Ports,
) {

    /**
     * Persistence boundary: config and state are read once when the engine is built, and every
     * later change is written back as a whole object.
     */
    interface Store {
        fun loadConfig(): GuardConfig
        fun loadState(): GuardState
        fun saveConfig(config: GuardConfig)
        fun saveState(state: GuardState)
    }

    /**
     * In-memory copies that the private handlers reassign; those handlers are reached only through
     * the synchronized handle, so reads and writes are serialized.
     */
    private var config = store.loadConfig()
    private var state = store.loadState()

    /** 所有事件入口串行化。 */
    @Synchronized
    fun handle(e: Event) {
        // Some events call two handlers in a fixed order, so the drill reacts to the raw screen
        // event before the real guard turns it into activity.
        when (e) {
            is Event.EnabledChanged -> onEnabledChanged(e.enabled)
            is Event.Activity -> onActivity(e.kind, e.at)
            // The drill check runs first: an unlock while a drill is WAITING ends that drill
            // before the same unlock is counted as activity at the current time.
            Event.UserPresent -> {
                onDrillUserPresent()
                onActivity(ActivityKind.UNLOCK, null)
            }
            // onDrillScreenOff starts a WAIT_LOCK drill's timer before onScreenOff updates the
            // guard's use session.
            Event.ScreenOff -> {
                onDrillScreenOff()
                onScreenOff()
            }
            Event.SyncSession -> onSyncSession()
            Event.DeadlineAlarm -> onDeadline(forced = false)
            Event.ForceDeadline -> onDeadline(forced = true)
            Event.ConfirmEndAlarm -> onConfirmEnd()
            Event.CallRinging -> onCallRinging()
            Event.CallOffhook -> onCallOffhook()
            Event.CallIdle -> onCallIdle()
            Event.CallCheckAlarm -> onCallCheckAlarm()
            Event.CallFallbackAlarm -> onCallFallback()
            Event.NextRoundAlarm -> onNextRoundAlarm()
            is Event.SmsSent -> onSmsSent(e)
            Event.ImOk -> onActivity(ActivityKind.MANUAL_IM_OK, null)
            Event.AlertNow -> onAlertNow()
            Event.WatchdogAlarm -> onWatchdog()
            Event.DailySmsAlarm -> onDailySms()
            // SystemReset aborts an active drill; ClockShift reuses the same realignment but keeps
            // the drill unless its timing baseline has drifted.
            Event.SystemReset -> doSystemReset(abortActiveDrill = true)
            Event.ClockShift -> onClockShift()
            Event.ConfigChanged -> onConfigChanged()
            is Event.DrillStart -> onDrillStart(e.waitMinutes)
            Event.DrillStop -> onDrillStop()
            Event.DrillAlarm -> onDrillAlarm()
            Event.DrillConfirmEndAlarm -> onDrillConfirmEnd()
            is Event.DrillScreenShown -> onDrillScreenShown(e.keyguardLocked)
            is Event.DrillContactAnswer -> onDrillContactAnswer(e)
        }
    }

    /**
     * Synchronized so a reader always sees the state as left by a completed handler, never one
     * halfway through an event.
     */
    @Synchronized fun snapshot(): GuardState = state
    @Synchronized fun snapshotConfig(): GuardConfig = config

    // ===== 事件处理 =====

    private fun onEnabledChanged(enabled: Boolean) {
        // Enabling needs at least one valid contact and a drill record accepted by
        // drillRecordValid; a refused enable returns before the config is saved. Disabling has no
        // precondition.
        if (enabled) {
            if (config.validContacts.isEmpty()) {
                ports.log(TAG, "未设置紧急联系人，无法开启守护")
                return
            }
            if (!drillRecordValid()) {
                ports.log(TAG, "无有效演练记录，拒绝开启守护")
                return
            }
        }
        config = config.copy(enabled = enabled)
        saveConfig()
        // Enabling starts a fresh MONITORING period from now, whatever phase was stored before,
        // with the deadline based on whether the device is currently in use.
        if (enabled) {
            val now = now()
            val inUse = ports.isDeviceInUse()
            state = state.copy(
                phase = Phase.MONITORING,
                lastActivityAt = now,
                lastActivityKind = ActivityKind.ENABLE,
                deadlineAt = TimeRules.computeDeadline(now, config, inUse),
                confirmEndAt = 0L,
                selfDialing = false,
                inUse = inUse,
            )
            // The daily SMS time is computed from now and the configured minute of day, then armed
            // together with the deadline, the service and the watchdog.
            val nextSms = TimeRules.nextDailySmsAt(now, config.dailySmsMinuteOfDay)
            state = state.copy(nextDailySmsAt = nextSms)
            saveState()
            ports.scheduleDeadline(state.deadlineAt)
            ports.ensureServiceRunning()
            ports.scheduleDailySms(nextSms)
            ports.scheduleWatchdog(WATCHDOG_INTERVAL_MS)
            ports.log(TAG, "守护已开启 deadline=${state.deadlineAt} nextSms=$nextSms")
        } else {
            // A ringing drill keeps its sound; any other ringing, such as the confirm window, is
            // stopped.
            if (state.drill.phase != DrillPhase.RINGING) ports.stopRinging()
            ports.cancelAll()
            ports.cancelCallAlarms()
            // The call alarms of a calling drill went with them, so its sequence is re-armed.
            if (state.drill.phase == DrillPhase.CALLING) resumeSeq(SeqOwner.DRILL)
            // The service stays up while a drill is active, because the drill keeps running with
            // the guard off.
            if (!state.drill.active) ports.stopService()
            // An ALERTING sequence is closed as ALERTED with step DONE, so no resume path dials
            // again; other phases keep their value but lose their deadline and confirm times.
            state = state.copy(
                phase = if (state.phase == Phase.ALERTING) Phase.ALERTED else state.phase,
                deadlineAt = 0L,
                confirmEndAt = 0L,
                selfDialing = false,
                inUse = false,
                alertSeq = if (state.phase == Phase.ALERTING) state.alertSeq.copy(step = SeqStep.DONE) else state.alertSeq,
            )
            saveState()
            ports.log(TAG, "守护已关闭")
        }
    }

    /**
     * Any activity while enabled returns the guard to MONITORING from any phase and restarts the
     * deadline from the activity time. While disabled it only logs, and stays silent when a drill
     * is running.
     */
    private fun onActivity(kind: ActivityKind, ts: Long?) {
        if (!config.enabled) {
            if (!state.drill.active) ports.log(TAG, "忽略活动（未开启）kind=$kind")
            return
        }
        val eventTs = ts ?: now()
        // 活动时刻不晚于当前时刻
        val activityAt = minOf(eventTs, now())
        val oldPhase = state.phase
        // True for CONFIRMING, ALERTING and ALERTED; each of these has ringing or alert alarms to
        // cancel below.
        val wasAlerting = oldPhase != Phase.MONITORING
        // Only UNLOCK starts a use session and only LOCK_AFTER_USE ends one; every other kind
        // keeps the stored flag.
        val inUse = when (kind) {
            ActivityKind.UNLOCK -> true
            ActivityKind.LOCK_AFTER_USE -> false
            else -> state.inUse
        }
        state = state.copy(
            phase = Phase.MONITORING,
            lastActivityAt = activityAt,
            lastActivityKind = kind,
            deadlineAt = TimeRules.computeDeadline(activityAt, config, inUse),
            confirmEndAt = 0L,
            selfDialing = false,
            inUse = inUse,
            lastLockAt = if (kind == ActivityKind.LOCK_AFTER_USE) activityAt else state.lastLockAt,
        )
        // Only a started real alert cancels call alarms and may send the resolved message;
        // CONFIRMING has sent nothing yet. The sequence and all flag bits are then cleared, so the
        // next alert starts from scratch.
        if (oldPhase == Phase.ALERTING || oldPhase == Phase.ALERTED) {
            ports.cancelCallAlarms()
            // 位 1：告警短信已发；位 4：解除短信已发
            if (state.alertSmsFlags and GuardState.SMS_EMERGENCY_SENT != 0 && state.alertSmsFlags and GuardState.SMS_RESOLVED_SENT == 0) {
                sendGroup(SmsKind.RESOLVED, SmsText.resolved())
                state = state.copy(alertSmsFlags = state.alertSmsFlags or GuardState.SMS_RESOLVED_SENT)
            }
            state = state.copy(alertSeq = CallSeq(), alertSmsFlags = 0)
        }
        saveState()
        // Ringing and alert alarms are stopped only after the new state is saved.
        if (wasAlerting) {
            ports.stopRinging()
            ports.cancelConfirmAndAlert()
        }
        // The deadline alarm is always re-armed for the new deadline, whatever the old phase was.
        ports.scheduleDeadline(state.deadlineAt)
        ports.log(TAG, "活动 kind=${kind.label} ts=$activityAt deadline=${state.deadlineAt}")
    }

    /**
     * Acts only while enabled and MONITORING, so a late or duplicate alarm in any other phase does
     * nothing.
     */
    private fun onDeadline(forced: Boolean) {
        if (!config.enabled || state.phase != Phase.MONITORING) return
        // 先用 UsageStats 找回可能漏收的解锁
        val unlock = ports.reconcileMissedUnlockSince(state.lastActivityAt)
        // A recovered unlock newer than the last activity counts as activity at that unlock time,
        // so the deadline is recomputed and no confirm window starts.
        if (unlock != null && unlock > state.lastActivityAt) {
            ports.log(TAG, "UsageStats 找回解锁 ts=$unlock")
            onActivity(ActivityKind.USAGE_STATS, unlock)
            return
        }
        val now = now()
        // A forced deadline skips both the quiet-period deferral and the early-alarm check and
        // goes straight to confirming.
        if (!forced) {
            // 落在免打扰时段的 deadline 顺延到时段之外
            val deferred = TimeRules.deferQuiet(state.deadlineAt, config)
            if (deferred != state.deadlineAt) {
                state = state.copy(deadlineAt = deferred)
                saveState()
                ports.scheduleDeadline(deferred)
                ports.log(TAG, "deadline 落在免打扰时段，顺延到 $deferred")
                return
            }
            if (now < state.deadlineAt) {
                // 闹钟早于 deadline 到时则补排
                ports.scheduleDeadline(state.deadlineAt)
                return
            }
        }
        // Reached only when the deadline has really passed, outside a quiet period, or when
        // forced.
        enterConfirming(now)
    }

    /**
     * Starts the confirm window; a running drill is aborted first so its ringing and alarms do not
     * compete with the real alert.
     */
    private fun enterConfirming(now: Long) {
        // 真实报警优先：先中止进行中的演练
        if (state.drill.active) {
            abortDrillForRealAlert("真实报警进行中，演练中止")
        }
        state = state.copy(
            phase = Phase.CONFIRMING,
            confirmEndAt = now + config.effectiveConfirmWindowMillis(),
        )
        saveState()
        // Ringing, notification and alarm all use the same confirmEndAt, so they end together.
        ports.startConfirmRinging(state.confirmEndAt)
        ports.showConfirmNotification(state.confirmEndAt)
        ports.scheduleConfirmEnd(state.confirmEndAt)
        ports.log(TAG, "进入确认 phase=CONFIRMING confirmEnd=${state.confirmEndAt}")
    }

    /**
     * Phase is checked before enabled: a disabled guard can stay CONFIRMING, and its alarm is then
     * only logged.
     */
    private fun onConfirmEnd() {
        if (state.phase != Phase.CONFIRMING) return
        if (!config.enabled) {
            ports.log(TAG, "确认结束闹钟到时但已关闭守护，忽略")
            return
        }
        val now = now()
        if (now < state.confirmEndAt) {
            // 闹钟早到时补排
            ports.scheduleConfirmEnd(state.confirmEndAt)
            return
        }
        // A confirm window that ran out with no activity starts the real dial sequence.
        dialOut("确认超时无人响应")
    }

    /**
     * Lets the user skip the waiting: from MONITORING or CONFIRMING it dials at once. In ALERTING
     * a sequence is already running, and ALERTED is final until activity.
     */
    private fun onAlertNow() {
        if (!config.enabled) return
        when (state.phase) {
            Phase.MONITORING, Phase.CONFIRMING -> dialOut("手动立即拨打")
            else -> ports.log(TAG, "AlertNow 在 ${state.phase} 下忽略")
        }
    }

    /** 进入真实报警拨号序列：发告警短信，再逐个拨打紧急联系人。 */
    private fun dialOut(reason: String) {
        if (state.drill.active) {
            abortDrillForRealAlert("真实报警进行中，演练中止")
        }
        // A fresh sequence starts at round 1, contact 0, with all SMS flags cleared, so this alert
        // sends its own emergency message.
        state = state.copy(
            phase = Phase.ALERTING,
            alertedAt = 0L,
            alertSeq = CallSeq(
                step = SeqStep.START,
                startedAt = now(),
                round = 1,
                index = 0,
            ),
            alertSmsFlags = 0,
        )
        // Saved as START before anything else happens, so a restart here lets resumeSeq rerun
        // alertStep.
        saveState()
        ports.stopRinging()
        ports.log(TAG, "进入拨号序列 reason=$reason")
        alertStep()
    }

    /**
     * Runs only at START. Because the emergency flag is saved right after sending, a rerun after a
     * restart skips the SMS and goes on to dialing.
     */
    private fun alertStep() {
        if (state.alertSeq.step != SeqStep.START) return
        // 位 1：告警短信已发
        if (state.alertSmsFlags and GuardState.SMS_EMERGENCY_SENT == 0) {
            val batt = ports.batteryStatus()
            sendGroup(
                SmsKind.EMERGENCY,
                SmsText.emergency(state.lastActivityAt, now(), batt.pct, batt.charging),
            )
            state = state.copy(alertSmsFlags = state.alertSmsFlags or GuardState.SMS_EMERGENCY_SENT)
            saveState()
        }
        dialCurrent(SeqOwner.ALERT)
    }

    // ===== 序列公共驱动（持久化、可恢复） =====
    //
    // 序列由持久化的 CallSeq（step/index/dialedAt/...）驱动，
    // 进程或手机重启后 resumeSeq 从最近一次持久提交处继续。

    enum class SeqOwner { ALERT, DRILL }

    /**
     * writeSeq changes only the in-memory state; every caller follows it with saveState.
     */
    private fun seqOf(owner: SeqOwner): CallSeq =
        if (owner == SeqOwner.ALERT) state.alertSeq else state.drill.calls

    private fun writeSeq(owner: SeqOwner, seq: CallSeq) {
        state = if (owner == SeqOwner.ALERT) state.copy(alertSeq = seq)
        else state.copy(drill = state.drill.copy(calls = seq))
    }

    /**
     * 拨打 [owner] 序列当前游标指向的联系人：先持久化 DIALING 并排兜底闹钟，再拨号；
     * 拨号失败直接按未接判定。
     */
    private fun dialCurrent(owner: SeqOwner) {
        // Picks the contact at the sequence's index; getOrNull returns null when the list is empty
        // or the index no longer fits a shorter list.
        val contacts = config.validContacts
        var seq = seqOf(owner)
        val contact = contacts.getOrNull(seq.index)
        if (contact == null) {
            // 没有可拨的联系人：真实报警按无人接听收尾，演练直接进入逐位问答
            ports.log(TAG, "无有效联系人可拨，按无人接听收尾 owner=$owner")
            // With nobody to dial, a real alert ends as no-answer, and a drill skips to the
            // per-contact questions with its sequence marked DONE.
            if (owner == SeqOwner.ALERT) {
                finishAlert(SmsKind.NO_ANSWER, SmsText.noAnswer())
            } else {
                ports.cancelCallAlarms()
                writeSeq(owner, seq.copy(step = SeqStep.DONE))
                state = state.copy(drill = state.drill.copy(phase = DrillPhase.ASK_ANSWER, askIndex = 0))
                saveState()
            }
            return
        }
        // DIALING and the fallback alarm are saved before placeCall, so if the process dies during
        // the call, resumeSeq or the fallback alarm still reaches a verdict.
        val dialedAt = now()
        writeSeq(
            owner,
            seq.copy(
                step = SeqStep.DIALING,
                dialedAt = dialedAt,
                dialedNumber = contact.number,
                offhookSeen = false,
                checks = 0,
            ),
        )
        // selfDialing stays true only while placeCall runs, so off-hook events raised during it
        // are ignored by onCallOffhook.
        state = state.copy(selfDialing = true)
        saveState()
        ports.scheduleCallFallback(dialedAt + ALERT_CALL_GUARD_MS)
        val placed = try {
            ports.placeCall(contact.number)
        } catch (e: SecurityException) {
            ports.log(TAG, "拨号权限不足 ${e.message}")
            false
        } catch (e: Throwable) {
            ports.log(TAG, "拨号异常 $e")
            false
        }
        // The sequence is read again after placeCall, so any change saved to state during the call
        // (such as offhookSeen) is kept and not overwritten by the earlier copy.
        seq = seqOf(owner)
        // Example: a call placed for index 2 sets bit 1 shl 2 = 4 in placedMask; the drill report
        // later uses this to tell a failed dial from an unanswered one.
        writeSeq(owner, if (placed) seq.copy(placedMask = seq.placedMask or (1 shl seq.index)) else seq)
        state = state.copy(selfDialing = false)
        saveState()
        ports.log(TAG, "序列拨号 owner=$owner index=${seq.index} ${maskNumber(contact.number)} ok=$placed")
        // onCallVerdict also cancels the fallback alarm just armed.
        if (!placed) {
            // 拨号未发出，直接按未接处理
            onCallVerdict(owner, answered = false)
        }
    }

    /**
     * step=CHECKING 时查通话记录：有定论就交给 [onCallVerdict]，
     * 记录未写入（NOT_FOUND）则有限次重查，耗尽记未接；查询异常按 UNAVAILABLE 记未接。
     */
    private fun runCallCheck(owner: SeqOwner) {
        // Looks up the dialed number from a little before dialedAt, so a log entry stamped
        // slightly earlier still matches.
        val seq = seqOf(owner)
        val record = try {
            ports.queryOutgoingCall(seq.dialedNumber, seq.dialedAt - AlertRules.CALL_LOG_SINCE_TOLERANCE_MS)
        } catch (e: Throwable) {
            ports.log(TAG, "查通话记录异常 $e")
            CallLogResult.UNAVAILABLE
        }
        ports.log(TAG, "通话记录 owner=$owner index=${seq.index} ${maskNumber(seq.dialedNumber)} result=$record checks=${seq.checks}")
        when (record) {
            CallLogResult.ANSWERED -> onCallVerdict(owner, answered = true)
            CallLogResult.NOT_ANSWERED, CallLogResult.UNAVAILABLE -> onCallVerdict(owner, answered = false)
            // checks restarts at 0 each time CHECKING is entered. With a limit of 3, the queries
            // at checks 0 and 1 schedule retries, and a third NOT_FOUND (2 + 1 < 3 is false)
            // counts as unanswered.
            CallLogResult.NOT_FOUND ->
                if (seq.checks + 1 < AlertRules.CALL_LOG_MAX_CHECKS) {
                    writeSeq(owner, seq.copy(checks = seq.checks + 1))
                    saveState()
                    ports.scheduleCallCheck(now() + AlertRules.CALL_LOG_RETRY_MS)
                } else {
                    onCallVerdict(owner, answered = false)
                }
        }
    }

    // ===== 真实告警序列 =====

    /** 当前活跃拨号序列：真实告警优先于演练 CALLING。null 表示没有正在跑的拨号序列。 */
    private fun activeOwner(): SeqOwner? = when {
        // A real alert counts only while enabled; a drill CALLING counts even with the guard off,
        // and a real alert wins when both are running.
        config.enabled && state.phase == Phase.ALERTING -> SeqOwner.ALERT
        state.drill.phase == DrillPhase.CALLING -> SeqOwner.DRILL
        else -> null
    }

    /**
     * The FINAL flag keeps the result message from being sent twice if this runs again. The phase
     * becomes ALERTED and the step DONE whether or not a message went out.
     */
    private fun finishAlert(kind: SmsKind, text: String) {
        // 位 2：结果短信已发
        if (state.alertSmsFlags and GuardState.SMS_FINAL_SENT == 0) {
            sendGroup(kind, text)
            state = state.copy(alertSmsFlags = state.alertSmsFlags or GuardState.SMS_FINAL_SENT)
        }
        val now = now()
        state = state.copy(
            phase = Phase.ALERTED,
            alertedAt = now,
            selfDialing = false,
            alertSeq = state.alertSeq.copy(step = SeqStep.DONE),
        )
        saveState()
        // The alerted notification is shown only after the final state is saved.
        ports.showAlertedNotification(now)
        ports.log(TAG, "拨号序列结束 kind=$kind alertedAt=$now")
    }

    /** 本通判定：记录接通位，然后推进到下一联系人或收尾。 */
    private fun onCallVerdict(owner: SeqOwner, answered: Boolean) {
        // Call alarms are cancelled first, so a leftover fallback or check alarm cannot fire
        // against the next contact's dial.
        ports.cancelCallAlarms()
        val seq = seqOf(owner)
        if (answered) {
            // Example: an answer from index 1 sets bit 2 in both the all-rounds mask and the
            // current-round mask.
            val bit = 1 shl seq.index
            writeSeq(
                owner,
                seq.copy(
                    answeredMask = seq.answeredMask or bit,
                    roundAnsweredMask = seq.roundAnsweredMask or bit,
                ),
            )
            saveState()
        }
        ports.log(TAG, "本通判定 owner=$owner index=${seq.index} answered=$answered")
        if (owner == SeqOwner.ALERT) alertAdvance(answered) else drillAdvance()
    }

    /**
     * Checks run in order: an answer under STOP_ON_ANSWER ends the alert, otherwise the next
     * contact is dialed; at the end of the list a round with any answer ends with a summary, an
     * empty round waits for another round while rounds remain, and otherwise it ends with no
     * answer.
     */
    private fun alertAdvance(answered: Boolean) {
        val seq = state.alertSeq
        val contacts = config.validContacts
        if (answered && config.answerPolicy == AnswerPolicy.STOP_ON_ANSWER) {
            finishAlert(SmsKind.ANSWERED, SmsText.answered(contacts.getOrNull(seq.index)?.label().orEmpty()))
        } else if (seq.index + 1 < contacts.size) {
            writeSeq(SeqOwner.ALERT, seq.copy(index = seq.index + 1))
            saveState()
            dialCurrent(SeqOwner.ALERT)
        } else if (seq.roundAnsweredMask != 0) {
            finishAlert(SmsKind.SUMMARY, SmsText.summary(contacts.mapIndexedNotNull { i, c ->
                if (seq.roundAnsweredMask and (1 shl i) != 0) c.label() else null
            }))
        } else if (seq.round < AlertRules.MAX_ROUNDS) {
            // 最多两轮，轮间等待 3 分钟
            val next = now() + AlertRules.ROUND_INTERVAL_MS
            writeSeq(SeqOwner.ALERT, seq.copy(step = SeqStep.ROUND_WAIT, nextRoundAt = next))
            saveState()
            ports.scheduleNextRound(next)
            ports.log(TAG, "本轮无人接通，等下一轮 nextRoundAt=$next")
        } else {
            finishAlert(SmsKind.NO_ANSWER, SmsText.noAnswer())
        }
    }

    /**
     * Acts only for a live real alert in ROUND_WAIT, so a stale round alarm after activity or
     * disabling does nothing.
     */
    private fun onNextRoundAlarm() {
        if (activeOwner() != SeqOwner.ALERT) return
        val seq = state.alertSeq
        if (seq.step != SeqStep.ROUND_WAIT) return
        if (now() < seq.nextRoundAt) {
            // 闹钟早到时补排
            ports.scheduleNextRound(seq.nextRoundAt)
            return
        }
        // A new round resets the index and the per-round answer mask but keeps the all-rounds
        // answeredMask; the log adds 1 because seq is the copy taken before the update.
        writeSeq(SeqOwner.ALERT, seq.copy(round = seq.round + 1, index = 0, roundAnsweredMask = 0))
        saveState()
        ports.log(TAG, "开始第 ${seq.round + 1} 轮拨号")
        dialCurrent(SeqOwner.ALERT)
    }

    // ===== 子系统 =====

    private fun onCallRinging() {
        state = state.copy(lastRingAt = now())
        saveState()
        ports.log(TAG, "来电响铃 lastRingAt=${state.lastRingAt}")
    }

    /**
     * 摘机：先区分序列自拨、自拨中、报警序列、演练拨号与报警电话自身的摘机，
     * 其余才是手机持有人的通话 → 记为活动。
     */
    private fun onCallOffhook() {
        // An off-hook with no ring recorded after dialedAt is the sequence's own call being
        // connected; onCallIdle later waits for this mark.
        val now = now()
        val owner = activeOwner()
        if (owner != null) {
            val seq = seqOf(owner)
            // 拨号后没有新的来电响铃：这是序列自己拨出的电话
            if (seq.step == SeqStep.DIALING && now >= seq.dialedAt && state.lastRingAt <= seq.dialedAt) {
                writeSeq(owner, seq.copy(offhookSeen = true))
                saveState()
                ports.log(TAG, "自拨号摘机 owner=$owner index=${seq.index}")
                return
            }
        }
        // Example: dialedAt = 1000 and lastRingAt = 1500 means someone called in after the dial,
        // so none of the ignore branches applies and the off-hook counts as activity, which ends
        // an ALERTING sequence.
        if (state.selfDialing) {
            ports.log(TAG, "忽略自拨号摘机")
        } else if (config.enabled && state.phase == Phase.ALERTING && state.lastRingAt <= state.alertSeq.dialedAt) {
            ports.log(TAG, "忽略报警序列期间的摘机")
        } else if (state.drill.phase == DrillPhase.CALLING && state.lastRingAt <= state.drill.calls.dialedAt) {
            ports.log(TAG, "忽略演练拨号期间的摘机")
        } else if (state.phase == Phase.ALERTED && state.alertSeq.dialedAt > 0 &&
            now - state.alertSeq.dialedAt <= ALERT_CALL_GUARD_MS && state.lastRingAt <= state.alertSeq.dialedAt
        ) {
            ports.log(TAG, "忽略报警电话自身的摘机")
        } else {
            onActivity(ActivityKind.CALL, ts = null)
        }
    }

    /**
     * Only a DIALING call that was seen off-hook moves to CHECKING; an idle without an off-hook is
     * left for the fallback alarm.
     */
    private fun onCallIdle() {
        val owner = activeOwner() ?: return
        val seq = seqOf(owner)
        // 自拨电话摘机后挂断：转查通话记录
        if (seq.step == SeqStep.DIALING && seq.offhookSeen) {
            writeSeq(owner, seq.copy(step = SeqStep.CHECKING, checks = 0))
            saveState()
            // The call log is queried only after CALL_LOG_DELAY_MS; a record still missing then is
            // handled by runCallCheck's NOT_FOUND retries.
            ports.scheduleCallCheck(now() + AlertRules.CALL_LOG_DELAY_MS)
            ports.log(TAG, "通话结束转查记录 owner=$owner index=${seq.index}")
        } else {
            ports.log(TAG, "忽略 IDLE（step=${seq.step} offhookSeen=${seq.offhookSeen}）")
        }
    }

    private fun onCallCheckAlarm() {
        val owner = activeOwner() ?: return
        // Drops a check alarm that outlived its step, for example after a verdict was already
        // reached.
        if (seqOf(owner).step != SeqStep.CHECKING) return
        runCallCheck(owner)
    }

    /** 拨号兜底闹钟：拨出后迟迟没有挂断事件时，转查通话记录。 */
    private fun onCallFallback() {
        val owner = activeOwner() ?: return
        val seq = seqOf(owner)
        if (seq.step != SeqStep.DIALING) return
        val now = now()
        // An early alarm is re-armed for exactly dialedAt + ALERT_CALL_GUARD_MS.
        if (now < seq.dialedAt + ALERT_CALL_GUARD_MS) {
            ports.scheduleCallFallback(seq.dialedAt + ALERT_CALL_GUARD_MS)
            return
        }
        if (ports.isInCall()) {
            // 仍在通话中，1 分钟后再看
            ports.scheduleCallFallback(now + AlertRules.CALL_FALLBACK_RECHECK_MS)
            return
        }
        // At least the guard time has passed since dialing, so the call log is queried at once
        // without the idle path's delay.
        writeSeq(owner, seq.copy(step = SeqStep.CHECKING, checks = 0))
        saveState()
        ports.log(TAG, "兜底超时转查记录 owner=$owner index=${seq.index}")
        runCallCheck(owner)
    }

    /**
     * Only DRILL_TEST receipts that arrive during CALLING or ASK_ANSWER change state; all other
     * receipts are only logged.
     */
    private fun onSmsSent(sent: Event.SmsSent) {
        val number = config.validContacts.getOrNull(sent.index)?.number.orEmpty()
        ports.log(TAG, "短信回执 kind=${sent.kind} index=${sent.index} ${maskNumber(number)} ok=${sent.ok}")
        val d = state.drill
        // 演练测试短信的回执记入演练结果
        if (sent.kind == SmsKind.DRILL_TEST &&
            (d.phase == DrillPhase.CALLING || d.phase == DrillPhase.ASK_ANSWER)
        ) {
            // Success and failure are kept as separate masks: one failure receipt for a contact
            // makes its smsSent false in the drill report, even if a success receipt also arrived.
            val bit = 1 shl sent.index
            state =
                state.copy(
                    drill =
                        d.copy(
                            smsOkMask = if (sent.ok) d.smsOkMask or bit else d.smsOkMask,
                            smsFailMask = if (sent.ok) d.smsFailMask else d.smsFailMask or bit,
                        ),
                )
            saveState()
        }
    }

    /**
     * Acts only while enabled and inside a use session, so repeated screen-off events after the
     * first do nothing.
     */
    private fun onScreenOff() {
        if (!config.enabled) {
            if (!state.drill.active) ports.log(TAG, "忽略熄屏（未开启）")
            return
        }
        if (!state.inUse) return
        // In MONITORING, locking counts as activity: the deadline restarts from now with inUse
        // false and lastLockAt recorded.
        if (state.phase == Phase.MONITORING) {
            onActivity(ActivityKind.LOCK_AFTER_USE, ts = null)
        } else {
            state = state.copy(inUse = false)
            saveState()
            ports.log(TAG, "报警流程中熄屏：仅结束使用会话，不算平安")
        }
    }

    /** 系统时间或时区变化：演练计时基准偏差过大则中止演练，然后重新对齐各计时。 */
    private fun onClockShift() {
        val d = state.drill
        if (d.active && d.phase == DrillPhase.WAITING && d.plannedAt > 0 && d.plannedAtElapsed > 0) {
            val now = now()
            // plannedAtElapsed − elapsed is the time left on the monotonic clock and plannedAt −
            // now the time left on the wall clock. Example: after a 5-minute forward jump they
            // read 30 and 25 minutes; the 5-minute gap is over 60,000 ms, so the drill is aborted.
            if (abs(d.plannedAtElapsed - ports.elapsedRealtime() + now - d.plannedAt) > 60_000L) {
                finishDrill(
                    DrillOutcome.ABORTED,
                    "系统时间变化较大，演练计时基准失效，请重新开始",
                )
            }
        }
        // Realigns the timers without aborting a drill that passed the drift check.
        doSystemReset(abortActiveDrill = false)
    }

    private fun onConfigChanged() {
        // The config is reloaded from Store instead of being passed in the event.
        config = store.loadConfig()
        ports.log(TAG, "配置更新 $config")
        // 演练期间联系人变更：中止并要求重新开始
        val drill = state.drill
        // A drill started with a different contact set is aborted even while the guard is off.
        if (drill.active && drill.contactsKey != DrillRules.contactsKey(config.validContacts)) {
            finishDrill(DrillOutcome.ABORTED, "演练期间修改了紧急联系人，请重新开始")
        }
        if (!config.enabled) return
        val now = now()
        if (state.phase == Phase.MONITORING) {
            // 阈值变更后按新配置重算 deadline
            val recomputed = TimeRules.computeDeadline(state.lastActivityAt, config, state.inUse)
            if (recomputed != state.deadlineAt) {
                state = state.copy(deadlineAt = recomputed)
                saveState()
                ports.scheduleDeadline(recomputed)
            }
        }
        // The next daily SMS is recomputed from now, so a changed minute of day takes effect at
        // its next occurrence.
        val nextSms = TimeRules.nextDailySmsAt(now, config.dailySmsMinuteOfDay)
        if (nextSms != state.nextDailySmsAt) {
            state = state.copy(nextDailySmsAt = nextSms)
            saveState()
            ports.scheduleDailySms(nextSms)
        }
        ports.scheduleWatchdog(WATCHDOG_INTERVAL_MS)
    }

    /**
     * Fires on each daily alarm while enabled. The message goes out only in MONITORING, but the
     * next alarm is always scheduled, so the chain continues even when daily SMS is turned off.
     */
    private fun onDailySms() {
        if (!config.enabled) return
        if (config.dailySmsEnabled && state.phase == Phase.MONITORING) {
            val batt = ports.batteryStatus()
            sendGroup(
                SmsKind.DAILY,
                SmsText.daily(state.lastActivityAt, now(), batt.pct, batt.charging, state.inUse),
            )
            ports.log(TAG, "已群发每日平安短信")
        } else if (config.dailySmsEnabled) {
            ports.log(TAG, "报警流程中不发平安短信 phase=${state.phase}")
        }
        val nextSms = TimeRules.nextDailySmsAt(now(), config.dailySmsMinuteOfDay)
        state = state.copy(nextDailySmsAt = nextSms)
        saveState()
        ports.scheduleDailySms(nextSms)
    }

    /** 会话校准：先续上演练，再校正使用会话与各计时。 */
    private fun onSyncSession() {
        // The drill is resumed even when the guard is off; the rest of the sync needs the guard
        // enabled.
        onDrillSync()
        syncSession()
        if (!config.enabled) return
        val now = now()
        when (state.phase) {
            Phase.MONITORING ->
                run {
                    val deferred = TimeRules.deferQuiet(state.deadlineAt, config)
                    if (deferred != state.deadlineAt) {
                        state = state.copy(deadlineAt = deferred)
                        saveState()
                    }
                    // in 1..now skips a zero deadline, which means none is set, and handles one
                    // already due at once.
                    if (state.deadlineAt in 1..now) {
                        onDeadline(forced = false)
                    } else if (state.deadlineAt > now) {
                        ports.scheduleDeadline(state.deadlineAt)
                    }
                }
            Phase.CONFIRMING -> {
                // Only a future confirm end is re-armed here; one already past is handled by the
                // watchdog's check.
                if (state.confirmEndAt > now) ports.scheduleConfirmEnd(state.confirmEndAt)
            }
            Phase.ALERTING -> resumeSeq(SeqOwner.ALERT)
            Phase.ALERTED -> Unit
        }
        // A stored next-SMS time still in the future is kept; a missed one is replaced by the next
        // occurrence from now.
        val nextSms = if (state.nextDailySmsAt > now) state.nextDailySmsAt
        else TimeRules.nextDailySmsAt(now, config.dailySmsMinuteOfDay)
        if (nextSms != state.nextDailySmsAt) {
            state = state.copy(nextDailySmsAt = nextSms)
            saveState()
        }
        ports.scheduleDailySms(nextSms)
        ports.scheduleWatchdog(WATCHDOG_INTERVAL_MS)
    }

    /** 看门狗：确保服务在跑，补做错过的 deadline / 确认结束，并恢复拨号序列。 */
    private fun onWatchdog() {
        if (!config.enabled) return
        ports.ensureServiceRunning()
        syncSession()
        val now = now()
        when (state.phase) {
            Phase.MONITORING -> {
                val deferred = TimeRules.deferQuiet(state.deadlineAt, config)
                if (deferred != state.deadlineAt) {
                    state = state.copy(deadlineAt = deferred)
                    saveState()
                    ports.scheduleDeadline(deferred)
                } else if (state.deadlineAt in 1..now) {
                    onDeadline(forced = false)
                }
            }
            Phase.CONFIRMING -> {
                if (state.confirmEndAt in 1..now) onConfirmEnd()
                else if (state.confirmEndAt > 0) { // 确认中响铃与通知重新挂上
                    ports.startConfirmRinging(state.confirmEndAt)
                    ports.showConfirmNotification(state.confirmEndAt)
                }
            }
            Phase.ALERTING -> resumeSeq(SeqOwner.ALERT)
            Phase.ALERTED -> Unit
        }
        // Every run schedules the next one, WATCHDOG_INTERVAL_MS (30 minutes) later.
        ports.scheduleWatchdog(WATCHDOG_INTERVAL_MS)
        ports.log(TAG, "看门狗自查 phase=${state.phase} now=$now")
    }

    /** 开机、应用更新或时间变化后重新对齐各计时与闹钟。 */
    private fun doSystemReset(abortActiveDrill: Boolean) {
        if (abortActiveDrill && state.drill.active) {
            finishDrill(DrillOutcome.ABORTED, "演练期间手机重启或应用更新，请重新开始")
        }
        if (!config.enabled) return
        ports.ensureServiceRunning()
        val now = now()
        val clockRolledBack: Boolean
        // A last activity later than now means the clock went back. Example: activity at 12:00
        // with the clock now at 11:00 is clamped to 11:00, and the deadline is recomputed from
        // there.
        if (state.lastActivityAt > now) {
            state = state.copy(lastActivityAt = now)
            saveState()
            ports.log(TAG, "时钟回拨，lastActivity 钳到 $now")
            clockRolledBack = true
        } else {
            clockRolledBack = false
        }
        syncSession()
        when (state.phase) {
            Phase.MONITORING -> {
                val deadlineAt = state.deadlineAt
                // The stored deadline is kept only if it is set, still in the future, not affected
                // by a rollback and outside any quiet period; otherwise it is recomputed from the
                // last activity.
                val deadline =
                    if (deadlineAt <= 0L || now >= deadlineAt || clockRolledBack ||
                        TimeRules.deferQuiet(deadlineAt, config) != deadlineAt
                    ) {
                        TimeRules.computeDeadline(state.lastActivityAt, config, state.inUse)
                    } else {
                        deadlineAt
                    }
                if (now >= deadline) {
                    state = state.copy(deadlineAt = deadline)
                    saveState()
                    ports.log(TAG, "SystemReset: deadline 已过，进入确认流程")
                    // Forced so the quiet-period and early-alarm checks are skipped, though
                    // onDeadline still looks for a missed unlock first.
                    onDeadline(forced = true)
                } else {
                    state = state.copy(deadlineAt = deadline)
                    saveState()
                    ports.scheduleDeadline(deadline)
                }
            }
            Phase.CONFIRMING -> {
                // A confirm window with no stored end gets a full new window starting now.
                if (state.confirmEndAt <= 0L) {
                    state = state.copy(confirmEndAt = config.effectiveConfirmWindowMillis() + now)
                    saveState()
                }
                ports.startConfirmRinging(state.confirmEndAt)
                ports.showConfirmNotification(state.confirmEndAt)
                ports.scheduleConfirmEnd(state.confirmEndAt)
            }
            Phase.ALERTING -> resumeSeq(SeqOwner.ALERT)
            Phase.ALERTED -> ports.log(TAG, "SystemReset: 已报警状态，仅记录")
        }
        // The time is read again because the phase handling above may have started a confirm
        // window or a dial sequence.
        val afterNow = now()
        val nextSms = if (state.nextDailySmsAt > afterNow) state.nextDailySmsAt
        else TimeRules.nextDailySmsAt(afterNow, config.dailySmsMinuteOfDay)
        if (nextSms != state.nextDailySmsAt) {
            state = state.copy(nextDailySmsAt = nextSms)
            saveState()
        }
        ports.scheduleDailySms(nextSms)
        ports.scheduleWatchdog(WATCHDOG_INTERVAL_MS)
        ports.log(TAG, "SystemReset 完成 phase=${state.phase} deadline=${state.deadlineAt}")
    }

    // ===== 演练 =====

    private fun drillRecordValid(): Boolean =
        DrillRules.isRecordValid(
            state.qualifiedPass,
            ports.appVersionCode(),
            ports.buildFingerprint(),
            DrillRules.contactsKey(config.validContacts),
        )

    /**
     * Refuses a second drill, a non-positive wait, an empty contact list, and a start while the
     * enabled guard is not MONITORING; a drill can start with the guard off.
     */
    private fun onDrillStart(waitMinutes: Int) {
        if (state.drill.active) {
            ports.log(TAG, "已有演练进行中，忽略重复开始")
            return
        }
        if (waitMinutes <= 0) return
        if (config.validContacts.isEmpty()) {
            ports.log(TAG, "未设置紧急联系人，不能开始演练")
            return
        }
        if (config.enabled && state.phase != Phase.MONITORING) {
            ports.log(TAG, "真实守护不在监测中（${state.phase}），不能开始演练")
            return
        }
        val now = now()
        val inUse = ports.isDeviceInUse()
        // 已锁屏则立即开始计时，否则等锁屏后再计时
        val plannedAt = if (!inUse) now + waitMinutes * 60_000L else 0L
        state = state.copy(
            drill = Drill(
                phase = if (!inUse) DrillPhase.WAITING else DrillPhase.WAIT_LOCK,
                waitMinutes = waitMinutes,
                startedAt = now,
                lockedAt = if (!inUse) now else 0L,
                plannedAt = plannedAt,
                plannedAtElapsed = if (!inUse) plannedAt - now + ports.elapsedRealtime() else 0L,
                contactsKey = DrillRules.contactsKey(config.validContacts),
            ),
        )
        saveState()
        if (plannedAt > 0L) ports.scheduleDrillAlarm(plannedAt)
        ports.ensureServiceRunning()
        ports.log(TAG, "演练开始 wait=${waitMinutes}分 locked=${!inUse} planned=$plannedAt")
    }

    /**
     * A stop request with no active drill is ignored.
     */
    private fun onDrillStop() {
        if (!state.drill.active) return
        finishDrill(DrillOutcome.ABORTED, "用户停止了测试")
    }

    /**
     * The wait is counted from the moment of locking, not from the drill start.
     */
    private fun onDrillScreenOff() {
        val drill = state.drill
        if (drill.phase != DrillPhase.WAIT_LOCK) return
        val now = now()
        val plannedAt = now + drill.waitMinutes * 60_000L
        state = state.copy(
            drill = drill.copy(
                phase = DrillPhase.WAITING,
                lockedAt = now,
                plannedAt = plannedAt,
                plannedAtElapsed = plannedAt - now + ports.elapsedRealtime(),
            ),
        )
        saveState()
        ports.scheduleDrillAlarm(plannedAt)
        ports.log(TAG, "演练锁屏计时开始 planned=$plannedAt")
    }

    /**
     * An unlock while still WAITING means the drill alarm has not rung yet: past plannedAt it
     * missed its time and fails; before that the user broke the test and it is aborted.
     */
    private fun onDrillUserPresent() {
        val drill = state.drill
        if (drill.phase != DrillPhase.WAITING) return
        if (now() >= drill.plannedAt) {
            finishDrill(
                DrillOutcome.FAILED,
                "到点没有响铃：后台很可能被系统清理，请检查省电策略、自启动、多任务锁定",
            )
        } else {
            finishDrill(DrillOutcome.ABORTED, "等待中解锁了手机，请锁屏后放着别动再试")
        }
    }

    /**
     * An early alarm is re-armed; a device in use when the alarm fires fails the drill, with
     * firedAt saved so the result records the delay.
     */
    private fun onDrillAlarm() {
        val drill = state.drill
        if (drill.phase != DrillPhase.WAITING) return
        val now = now()
        if (now < drill.plannedAt) {
            ports.scheduleDrillAlarm(drill.plannedAt)
            return
        }
        if (ports.isDeviceInUse()) {
            state = state.copy(drill = drill.copy(firedAt = now))
            finishDrill(
                DrillOutcome.FAILED,
                "锁屏期间守护未能按时响铃（后台可能被清理或闹钟被推迟），请检查省电策略、自启动、多任务锁定",
            )
            return
        }
        // A real alert outside MONITORING takes precedence and aborts the drill.
        if (config.enabled && state.phase != Phase.MONITORING) {
            abortDrillForRealAlert("真实报警进行中，演练中止")
            return
        }
        // Example: firedAt − plannedAt is the delay shown in the log and later judged against the
        // on-time tolerance.
        val confirmEndAt = now + config.drillConfirmWindowMillis()
        state = state.copy(
            drill = drill.copy(phase = DrillPhase.RINGING, firedAt = now, confirmEndAt = confirmEndAt),
        )
        saveState()
        ports.startDrillRinging(confirmEndAt)
        ports.scheduleDrillConfirmEnd(confirmEndAt)
        ports.log(TAG, "演练到点响铃 firedAt=$now delay=${now - drill.plannedAt}ms")
    }

    /**
     * Only the first display during RINGING is recorded; later calls keep that time and lock flag.
     */
    private fun onDrillScreenShown(locked: Boolean) {
        val drill = state.drill
        if (drill.phase == DrillPhase.RINGING && drill.screenShownAt <= 0L) {
            state = state.copy(drill = drill.copy(screenShownAt = now(), screenShownLocked = locked))
            saveState()
            ports.log(TAG, "演练全屏页已显示 locked=$locked")
        }
    }

    /**
     * An early alarm is re-armed. Handling later than the grace period fails the drill, since the
     * dial step did not start on time.
     */
    private fun onDrillConfirmEnd() {
        val drill = state.drill
        if (drill.phase != DrillPhase.RINGING) return
        val now = now()
        if (now < drill.confirmEndAt) {
            ports.scheduleDrillConfirmEnd(drill.confirmEndAt)
            return
        }
        if (now - drill.confirmEndAt > DrillRules.CONFIRM_END_GRACE_MS) {
            finishDrill(DrillOutcome.FAILED, "确认窗口结束后没有自动拨号：后台被清理")
            return
        }
        if (config.enabled && state.phase != Phase.MONITORING) {
            abortDrillForRealAlert("真实报警进行中，演练中止")
            return
        }
        // The drill's own CallSeq starts at START with contact 0, and the drill's ringing is
        // stopped before dialing.
        state = state.copy(
            drill = drill.copy(
                phase = DrillPhase.CALLING,
                calls = CallSeq(step = SeqStep.START, startedAt = now, round = 1, index = 0),
            ),
        )
        saveState()
        ports.stopRinging()
        ports.log(TAG, "演练进入拨号序列")
        drillStep()
    }

    /**
     * smsSentFlag makes the test SMS go out once even if drillStep runs again on resume; the mask
     * records which contacts the SMS was submitted for.
     */
    private fun drillStep() {
        val drill = state.drill
        if (drill.phase != DrillPhase.CALLING || drill.calls.step != SeqStep.START) return
        if (!drill.smsSentFlag) {
            val submitted = sendGroup(SmsKind.DRILL_TEST, SmsText.drillTest())
            state = state.copy(drill = state.drill.copy(smsSentFlag = true, smsSubmittedMask = submitted))
            saveState()
        }
        dialCurrent(SeqOwner.DRILL)
    }

    /**
     * Drill dialing ignores answers and calls every contact once; after the last one it moves to
     * the per-contact questions.
     */
    private fun drillAdvance() {
        val drill = state.drill
        if (drill.calls.index + 1 < config.validContacts.size) {
            writeSeq(SeqOwner.DRILL, drill.calls.copy(index = drill.calls.index + 1))
            saveState()
            dialCurrent(SeqOwner.DRILL)
            return
        }
        ports.cancelCallAlarms()
        state = state.copy(
            drill = drill.copy(
                phase = DrillPhase.ASK_ANSWER,
                calls = drill.calls.copy(step = SeqStep.DONE),
                askIndex = 0,
            ),
        )
        saveState()
        ports.log(TAG, "演练拨号完毕，进入逐位问答")
    }

    /** 逐位记录用户对每个联系人是否收到短信与电话的确认；全部问完后给出演练结论。 */
    private fun onDrillContactAnswer(answer: Event.DrillContactAnswer) {
        val drill = state.drill
        // Answers must arrive in index order; a duplicate or out-of-order index is ignored.
        if (drill.phase != DrillPhase.ASK_ANSWER || answer.index != drill.askIndex) return
        val bit = 1 shl answer.index
        state = state.copy(
            drill = drill.copy(
                askIndex = drill.askIndex + 1,
                smsConfirmedMask = if (answer.smsReceived) drill.smsConfirmedMask or bit else drill.smsConfirmedMask,
                callConfirmedMask = if (answer.callReceived) drill.callConfirmedMask or bit else drill.callConfirmedMask,
            ),
        )
        saveState()
        val d = state.drill
        val contacts = config.validContacts
        // The verdict is made only after the answer for the last contact.
        if (d.askIndex < contacts.size) return
        // Example: plannedAt = 1,000,000 and firedAt = 1,030,000 give a delay of 30,000 ms; a
        // drill that never fired gets -1 and fails the on-time check.
        val delay = if (d.firedAt > 0L) d.firedAt - d.plannedAt else -1L
        // 闹钟触发不晚于计划 1 分钟
        val alarmOnTime = d.firedAt > 0L && delay <= DrillRules.ON_TIME_TOLERANCE_MS
        // 全屏页在锁屏状态下、触发后 30 秒内弹出
        val screenShown = d.screenShownAt > 0L && d.screenShownLocked && d.screenShownAt - d.firedAt <= DrillRules.FULLSCREEN_WINDOW_MS
        // A contact's SMS counts as sent only when it was submitted, got a success receipt and got
        // no failure receipt.
        val results = contacts.mapIndexed { i, c ->
            val bit = 1 shl i
            DrillContactResult(
                c.name,
                c.number,
                d.smsSubmittedMask and bit != 0 && d.smsOkMask and bit != 0 && d.smsFailMask and bit == 0,
                d.calls.answeredMask and bit != 0,
                d.smsConfirmedMask and bit != 0,
                d.callConfirmedMask and bit != 0,
            )
        }
        // Passing needs all three: the alarm on time, the full-screen page shown while locked, and
        // at least one contact with every contact result ok.
        val passed = alarmOnTime && screenShown && results.isNotEmpty() && results.all { it.ok }
        val reason = if (passed) {
            "演练通过"
        } else {
            buildList {
                if (d.firedAt <= 0L || !alarmOnTime) add("闹钟被系统限制（晚于计划触发）")
                if (!screenShown) add("全屏页未在锁屏弹出：请检查全屏通知/后台弹出界面是否允许")
                results.forEachIndexed { i, r ->
                    val name = contacts.getOrNull(i)?.label() ?: "联系人${i + 1}"
                    // A clear placedMask bit means the call was never placed, which is reported
                    // instead of an unanswered call.
                    if (d.calls.placedMask and (1 shl i) == 0) {
                        add("$name：拨号失败：拨号权限不足，或系统弹出了选卡/确认框（小米需把拨打电话设为“始终允许”并记住选择）")
                    } else if (!r.callAnswered) {
                        add("$name：电话未接通，请确认号码正确、对方手机可接听")
                    }
                    if (!r.smsSent) add("$name：测试短信未发出，请检查短信权限与 SIM 卡")
                    if (!r.smsConfirmed) add("$name：你确认对方没收到测试短信")
                    if (!r.callConfirmed) add("$name：你确认对方没接到电话")
                }
            }.joinToString("；")
        }
        finishDrill(if (passed) DrillOutcome.PASSED else DrillOutcome.FAILED, reason, alarmOnTime, screenShown, results)
    }

    /** 演练恢复：进程重启或会话校准时续上演练的闹钟、响铃与拨号序列。 */
    private fun onDrillSync() {
        val drill = state.drill
        if (!drill.active) return
        val now = now()
        when (drill.phase) {
            DrillPhase.WAITING -> {
                // Still WAITING after plannedAt means the alarm never moved the drill to RINGING,
                // so it fails.
                if (drill.plannedAt in 1..now) {
                    finishDrill(
                        DrillOutcome.FAILED,
                        "到点没有响铃：后台很可能被系统清理，请检查省电策略、自启动、多任务锁定",
                    )
                    return
                }
                ports.scheduleDrillAlarm(drill.plannedAt)
            }
            DrillPhase.RINGING ->
                if (drill.confirmEndAt > now) {
                    ports.startDrillRinging(drill.confirmEndAt)
                    ports.scheduleDrillConfirmEnd(drill.confirmEndAt)
                } else {
                    // A confirm window already over is handed to onDrillConfirmEnd, which starts
                    // calling within the grace period and fails the drill after it.
                    onDrillConfirmEnd()
                }
            DrillPhase.CALLING -> resumeSeq(SeqOwner.DRILL)
            else -> Unit
        }
        // WAIT_LOCK and ASK_ANSWER need nothing restored; the service is kept running for every
        // active drill.
        ports.ensureServiceRunning()
    }

    /**
     * Unlike finishDrill, this stops neither ringing nor the service; the real alert path that
     * called it manages both.
     */
    private fun abortDrillForRealAlert(reason: String) {
        if (state.drill.phase == DrillPhase.CALLING) ports.cancelCallAlarms()
        ports.cancelDrill()
        writeDrillResult(DrillOutcome.ABORTED, reason)
        state = state.copy(drill = Drill())
        saveState()
        ports.log(TAG, "演练中止：$reason")
    }

    /**
     * The result is written before the drill is cleared, because writeDrillResult reads the drill
     * being finished.
     */
    private fun finishDrill(
        outcome: DrillOutcome,
        reason: String,
        alarmOnTime: Boolean = false,
        screenShown: Boolean = false,
        results: List<DrillContactResult> = emptyList(),
    ) {
        val drill = state.drill
        val wasRinging = drill.phase == DrillPhase.RINGING
        if (drill.phase == DrillPhase.CALLING) ports.cancelCallAlarms()
        ports.cancelDrill()
        if (wasRinging) ports.stopRinging()
        writeDrillResult(outcome, reason, alarmOnTime, screenShown, results)
        state = state.copy(drill = Drill())
        saveState()
        // Stops the service only if the guard is off, since it is kept running while the guard is
        // enabled.
        if (!config.enabled) ports.stopService()
        ports.log(TAG, "演练结束 outcome=$outcome reason=$reason")
    }

    /** 记录演练结果；等待不少于 30 分钟的通过记录作为开启守护的凭据，失败则作废凭据。 */
    private fun writeDrillResult(
        outcome: DrillOutcome,
        reason: String,
        alarmOnTime: Boolean = false,
        screenShown: Boolean = false,
        results: List<DrillContactResult> = emptyList(),
    ) {
        val drill = state.drill
        val result = DrillResult(
            outcome,
            reason,
            drill.waitMinutes,
            drill.plannedAt,
            drill.firedAt,
            if (drill.firedAt > 0L) drill.firedAt - drill.plannedAt else -1L,
            alarmOnTime,
            screenShown,
            results,
            now(),
            ports.appVersionCode(),
            ports.buildFingerprint(),
            drill.contactsKey,
        )
        // A FAILED drill clears the qualified pass; an ABORTED drill or a pass with a shorter wait
        // keeps the earlier one. Enabling checks this only when it is turned on, so a later
        // failure does not disable a running guard.
        state = state.copy(
            lastDrillResult = result,
            qualifiedPass = if (outcome == DrillOutcome.PASSED && drill.waitMinutes >= DrillRules.MIN_QUALIFY_MINUTES) result
            else if (outcome == DrillOutcome.FAILED) null
            else state.qualifiedPass,
        )
        saveState()
    }

    // ===== 会话恢复 =====

    /** 依拨号序列持久态恢复（进程重启 / 会话校准 / 看门狗共用）。 */
    private fun resumeSeq(owner: SeqOwner) {
        val seq = seqOf(owner)
        val now = now()
        when (seq.step) {
            SeqStep.START ->
                if (owner == SeqOwner.ALERT) alertStep() else drillStep()
            SeqStep.DIALING -> {
                val fallbackAt = seq.dialedAt + ALERT_CALL_GUARD_MS
                if (now < fallbackAt) {
                    ports.scheduleCallFallback(fallbackAt)
                } else if (ports.isInCall()) {
                    // 仍在通话中，1 分钟后再看
                    ports.scheduleCallFallback(now + AlertRules.CALL_FALLBACK_RECHECK_MS)
                } else {
                    writeSeq(owner, seq.copy(step = SeqStep.CHECKING, checks = 0))
                    saveState()
                    runCallCheck(owner)
                }
            }
            SeqStep.CHECKING -> runCallCheck(owner)
            SeqStep.ROUND_WAIT ->
                if (now < seq.nextRoundAt) ports.scheduleNextRound(seq.nextRoundAt)
                else {
                    writeSeq(owner, seq.copy(round = seq.round + 1, index = 0, roundAnsweredMask = 0))
                    saveState()
                    dialCurrent(owner)
                }
            SeqStep.DONE, SeqStep.IDLE -> Unit
        }
        // The step is read again because the branch above may have moved the sequence on.
        ports.log(TAG, "序列恢复 owner=$owner step=${seqOf(owner).step}")
    }

    // ===== 同步 / 序列设施 =====

    /**
     * 会话校正：按设备当前是否在使用修正 inUse——
     * 在用而记录未在用则按解锁处理；不在用而记录在用（漏收熄屏广播）则按上次活动重新计时。
     */
    private fun syncSession() {
        // Acts only in MONITORING, so confirming or alerting is never cut short by a session
        // correction.
        if (!config.enabled || state.phase != Phase.MONITORING) return
        val inUse = ports.isDeviceInUse()
        when {
            inUse && !state.inUse ->
                onActivity(ActivityKind.UNLOCK, ts = null)
            !inUse && state.inUse -> {
                // A missed screen-off keeps lastActivityAt and only recomputes the deadline as not
                // in use, unlike LOCK_AFTER_USE, which moves the activity to now.
                state = state.copy(
                    deadlineAt = TimeRules.computeDeadline(state.lastActivityAt, config, false),
                    inUse = false,
                )
                saveState()
                ports.scheduleDeadline(state.deadlineAt)
                ports.log(TAG, "会话已结束（未收到熄屏广播），按上次活动重新计时")
            }
        }
    }

    /**
     * 联系人群发：逐联系人提交，返回提交成功位图（按联系人下标）。
     * 某一份提交异常不影响其余联系人。
     */
    private fun sendGroup(kind: SmsKind, text: String): Int {
        var okMask = 0
        config.validContacts.forEachIndexed { i, c ->
            val ok = try {
                ports.sendSms(c.number, text, kind, i)
            } catch (e: Throwable) {
                ports.log(TAG, "短信提交异常 kind=$kind index=$i $e")
                false
            }
            if (ok) okMask = okMask or (1 shl i)
            ports.log(TAG, "短信群发 kind=$kind index=$i ${maskNumber(c.number)} submitted=$ok")
        }
        return okMask
    }

    private fun saveConfig() = store.saveConfig(config)

    private fun saveState() = store.saveState(state)

    /**
     * Every timestamp the engine stores or compares comes from this clock, apart from the
     * monotonic drill baseline.
     */
    private fun now(): Long = clock.now()

    companion object {
        // 180,000 ms, three minutes: the delay after dialing before the fallback alarm, and the
        // window in which an ALERTED guard ignores its own last call's off-hook.
        const val ALERT_CALL_GUARD_MS = 180_000L
        const val TAG = "GuardEngine"
        const val WATCHDOG_INTERVAL_MS = 1_800_000L
    }
}
