/*
 * End-to-end Robolectric tests of background guarding. Each test first seeds stored config and
 * state through GuardPhone. It then drives the app only through what the system would deliver:
 * broadcasts, fired alarms, service starts and notification action intents. Finally it checks the
 * resulting phase, alarms, notifications, SMS, calls and event log. Engine work runs on a
 * background executor, so every step goes through GuardPhone helpers that drain before assertions.
 * The engine compares against the wall clock, so times are computed from System.currentTimeMillis
 * and sleepUntil waits for real time to pass a deadline.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.provider.CallLog
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.ActivityKind
import io.github.ixveren.jiarenxia.guardian.core.Drill
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.core.SeqStep
import io.github.ixveren.jiarenxia.guardian.core.SmsText
import io.github.ixveren.jiarenxia.guardian.core.TimeRules
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler.Companion.ACTION_CALL_CHECK
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler.Companion.ACTION_CONFIRM_END
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler.Companion.ACTION_DAILY_SMS
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler.Companion.ACTION_DEADLINE
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler.Companion.ACTION_DRILL
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler.Companion.ACTION_WATCHDOG
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.alarm
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.app
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.broadcast
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.dad
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.drain
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.fire
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.guarded
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.logHas
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.mom
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.notification
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.pass
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.phoneIdle
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.seed
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.sleepUntil
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone.state
import io.github.ixveren.jiarenxia.guardian.ui.PreAlarmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSmsManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

/** 后台守护的各项工作，从系统投递的广播、闹钟与服务启动走起。 */
@RunWith(RobolectricTestRunner::class)
class GuardJobsTest {

    /**
     * Runs before every test. A test that needs a missing permission revokes it afterwards.
     */
    @Before
    fun grant() {
        shadowOf(app).grantPermissions(
            Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        // Must equal the subscription that GuardPhone.sms() inspects; otherwise sent messages
        // would be recorded on a different shadow SmsManager.
        ShadowSmsManager.setDefaultSmsSubscriptionId(GuardPhone.SIM)
    }

    @Test
    fun serviceTurnsScreenOffAndUnlockIntoActivity() {
        // Guarding starts disabled so that EnabledChanged(true) performs a real enable transition.
        // The qualified pass built for mom serves as the drill credential for enabling.
        seed(guarded(mom).copy(enabled = false), GuardState(qualifiedPass = pass(listOf(mom))))
        ServiceLocator.init(app)
        // Enabling is expected to start GuardService. Robolectric records the start request
        // instead of running it, so the test picks the intent up next.
        ServiceLocator.engine.handle(Event.EnabledChanged(true))
        val start = shadowOf(app).nextStartedService
        assertEquals(GuardService::class.java.name, start.component?.className)
        // Builds the service from that exact intent and runs onStartCommand. It must go foreground
        // with the status notification id.
        val service = Robolectric.buildService(GuardService::class.java, start).create().startCommand(0, 1)
        assertEquals(Notifications.ID_STATUS, shadowOf(service.get()).lastForegroundNotificationId)

        val enabledAt = state.lastActivityAt
        // A short real sleep makes the next activity timestamp strictly later than the one
        // recorded at enable time.
        Thread.sleep(5)
        // With the screen off and the keyguard locked, SCREEN_OFF is read as locking after use.
        phoneIdle()
        broadcast(Intent(Intent.ACTION_SCREEN_OFF))
        assertEquals(ActivityKind.LOCK_AFTER_USE, state.lastActivityKind)
        assertTrue(state.lastActivityAt > enabledAt)
        // Every new activity moves the deadline, and the deadline alarm is re-armed to exactly
        // that time.
        assertEquals(state.deadlineAt, alarm(ACTION_DEADLINE)!!.triggerAtMs)

        val lockedAt = state.lastActivityAt
        Thread.sleep(5)
        // Interactive and unlocked, as after a real unlock.
        phoneIdle(false)
        broadcast(Intent(Intent.ACTION_USER_PRESENT))
        assertEquals(ActivityKind.UNLOCK, state.lastActivityKind)
        assertTrue(state.lastActivityAt > lockedAt)
        assertEquals(state.deadlineAt, alarm(ACTION_DEADLINE)!!.triggerAtMs)

        // Destroying the service must unregister the screen receivers it registered at runtime.
        // The check below confirms that SCREEN_OFF has no receiver left.
        service.destroy()
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(Intent.ACTION_SCREEN_OFF)))
    }

    @Test
    fun deadlineAlarmAsksForConfirmAndImOkEndsIt() {
        // The deadline is 3 seconds ahead, so boot re-arms it as a future alarm. Last activity is
        // one hour before it, matching the 60-minute threshold from guarded.
        val deadline = System.currentTimeMillis() + 3_000
        seed(guarded(mom), GuardState(lastActivityAt = deadline - 3_600_000, deadlineAt = deadline))
        phoneIdle()
        // BOOT_COMPLETED is the system path that brings the engine up in a fresh process and
        // re-arms stored alarms.
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(deadline, alarm(ACTION_DEADLINE)!!.triggerAtMs)
        // Waits in real time until the deadline has passed, because the engine checks the wall
        // clock when the alarm fires.
        sleepUntil(deadline)

        fire(ACTION_DEADLINE)
        assertEquals(Phase.CONFIRMING, state.phase)
        assertNotNull(alarm(ACTION_CONFIRM_END))
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        val n = notification(Notifications.ID_CONFIRM)!!
        assertEquals(PreAlarmActivity::class.java.name, shadowOf(n.fullScreenIntent).savedIntent.component?.className)
        assertEquals(
            listOf(app.getString(R.string.btn_im_ok), app.getString(R.string.btn_alert_now)),
            n.actions.map { it.title.toString() },
        )

        // Sends the first action's PendingIntent as a tap would. drain then lets the broadcast and
        // the engine work finish.
        n.actions[0].actionIntent.send()
        drain()
        assertEquals(Phase.MONITORING, state.phase)
        assertEquals(ActivityKind.MANUAL_IM_OK, state.lastActivityKind)
        assertNull(notification(Notifications.ID_CONFIRM))
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun confirmEndTextsEveryoneCallsAndAnsweredCallEndsAlert() {
        // Registers CallLogRows under the call-log authority, so the app's call-log queries read
        // test rows. The shared static row list is cleared because it outlives each test.
        Robolectric.setupContentProvider(CallLogRows::class.java, CallLog.AUTHORITY)
        CallLogRows.rows.clear()
        val now = System.currentTimeMillis()
        // Confirmation already ended 1 ms ago, so the confirm-end alarm is due as soon as boot
        // re-arms it.
        seed(guarded(mom, dad), GuardState(phase = Phase.CONFIRMING, lastActivityAt = now - 7_200_000, confirmEndAt = now - 1))
        phoneIdle()
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        // Confirm end starts the alert: one emergency SMS per contact is logged with indexes 0 and
        // 1. The last multipart message went to dad, the second contact.
        fire(ACTION_CONFIRM_END)
        assertEquals(Phase.ALERTING, state.phase)
        val sms = GuardPhone.sms()
        assertTrue(logHas("kind=EMERGENCY index=0") && logHas("kind=EMERGENCY index=1"))
        // 长文分段发出
        val emergency = sms.lastSentMultipartTextMessageParams
        assertEquals(dad.number, emergency.destinationAddress)
        // The emergency text is long enough to be split into several parts. Joined back together,
        // it starts with the emergency prefix.
        assertTrue(emergency.parts.size > 1 && emergency.parts.joinToString("").startsWith("【守护侠】紧急"))
        // Exactly one outgoing call exists, and it goes to the first contact. Calls are placed one
        // at a time.
        val call = shadowOf(app.getSystemService(TelecomManager::class.java)).allOutgoingCalls.single()
        assertEquals(mom.number, call.address.schemeSpecificPart)

        // The call goes off-hook and then back to idle. Hanging up moves the call sequence to
        // CHECKING, which then waits for the call-check alarm.
        for (s in listOf(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            broadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, s))
        }
        assertEquals(SeqStep.CHECKING, state.alertSeq.step)
        // A 42-second outgoing row dated after dialedAt passes the provider's date filter and
        // counts as an answered call.
        CallLogRows.rows += CallLogRows.Row(mom.number, 42, state.alertSeq.dialedAt + 1_000)
        // The call check finds the answered call. The alert ends as ALERTED, the alerted
        // notification is posted and the "answered" text is sent as a single-part message.
        fire(ACTION_CALL_CHECK)
        assertEquals(Phase.ALERTED, state.phase)
        assertNotNull(notification(Notifications.ID_ALERTED))
        assertEquals(SmsText.answered(mom.label()), sms.lastSentTextMessageParams.text)

        // Reports the answered SMS as delivered with RESULT_OK through its sent PendingIntent. The
        // receipt must then appear in the event log.
        sms.lastSentTextMessageParams.sentIntent.send(app, Activity.RESULT_OK, null)
        drain()
        assertTrue(logHas("短信回执 kind=ANSWERED index=1") && logHas("ok=true"))
    }

    @Test
    fun dailyTextGoesOutAndQuietHoursDeferDeadline() {
        // The system zone is used because this test goes through the real boot path, which uses
        // the default zone.
        val zone = ZoneId.systemDefault()
        val now = ZonedDateTime.now(zone)
        val minute = now.hour * 60 + now.minute
        // 静默时段覆盖此刻前后各一小时（可能跨午夜）
        val cfg = guarded(mom, dad).copy(
            quietEnabled = true,
            quietStartMinuteOfDay = (minute + 1380) % 1440,
            quietEndMinuteOfDay = (minute + 60) % 1440,
        )
        // The window end on today's date, moved one day forward if that time is already past,
        // which happens when the window wraps. This is the time the deadline should be deferred
        // to.
        val quietEnd = now.toLocalDate().atTime(LocalTime.of(cfg.quietEndMinuteOfDay / 60, cfg.quietEndMinuteOfDay % 60))
            .atZone(zone).let { if (it.isBefore(now)) it.plusDays(1) else it }.toInstant().toEpochMilli()
        val nowMs = now.toInstant().toEpochMilli()
        // The deadline and the daily SMS are both already overdue when the process boots.
        seed(cfg, GuardState(lastActivityAt = nowMs - 3_600_000, deadlineAt = nowMs - 1, nextDailySmsAt = nowMs - 1))
        phoneIdle()
        // The overdue deadline falls inside quiet hours, so boot stays in MONITORING and sets the
        // deadline alarm to the end of the window.
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(Phase.MONITORING, state.phase)
        assertEquals(quietEnd, alarm(ACTION_DEADLINE)!!.triggerAtMs)

        // The daily text still goes out to both contacts while quiet hours are active.
        fire(ACTION_DAILY_SMS)
        assertTrue(logHas("kind=DAILY index=0") && logHas("kind=DAILY index=1"))
        val daily = GuardPhone.sms().lastSentMultipartTextMessageParams
        assertEquals(dad.number, daily.destinationAddress)
        assertTrue(daily.parts.joinToString("").startsWith("【守护侠】一切正常"))
        // The next daily alarm follows TimeRules with the default zone and is stored in state.
        // Both must agree.
        val next = alarm(ACTION_DAILY_SMS)!!.triggerAtMs
        assertEquals(TimeRules.nextDailySmsAt(System.currentTimeMillis(), cfg.dailySmsMinuteOfDay), next)
        assertEquals(next, state.nextDailySmsAt)
    }

    @Test
    fun drillRingsAtItsAlarmAndStopEndsIt() {
        // The drill is planned 3 seconds ahead on the wall clock, and plannedAtElapsed places it 3
        // seconds ahead on the boot clock too, so both clocks agree.
        val planned = System.currentTimeMillis() + 3_000
        val drill = Drill(
            phase = DrillPhase.WAITING, waitMinutes = 1, startedAt = planned - 60_000, lockedAt = planned - 60_000,
            plannedAt = planned, plannedAtElapsed = SystemClock.elapsedRealtime() + 3_000,
            contactsKey = DrillRules.contactsKey(listOf(mom)),
        )
        // Guarding stays disabled: the drill runs on its own, from the stored Drill alone.
        seed(guarded(mom).copy(enabled = false), GuardState(drill = drill))
        phoneIdle()
        ServiceLocator.init(app)
        // SyncSession makes the new engine read the stored drill and arm its alarm at the planned
        // time.
        ServiceLocator.engine.handle(Event.SyncSession)
        assertEquals(planned, alarm(ACTION_DRILL)!!.triggerAtMs)
        sleepUntil(planned)

        // The drill alarm starts ringing and posts a full-screen drill notification with one stop
        // action.
        fire(ACTION_DRILL)
        assertEquals(DrillPhase.RINGING, state.drill.phase)
        val n = notification(Notifications.ID_DRILL)!!
        assertNotNull(n.fullScreenIntent)
        assertEquals(app.getString(R.string.drill_btn_stop), n.actions.single().title.toString())

        // Stopping ends the drill, records an ABORTED result with the user-stop reason and cancels
        // the drill notification.
        n.actions.single().actionIntent.send()
        drain()
        assertFalse(state.drill.active)
        assertEquals(DrillOutcome.ABORTED, state.lastDrillResult?.outcome)
        assertEquals("用户停止了测试", state.lastDrillResult?.reason)
        assertNull(notification(Notifications.ID_DRILL))
    }

    @Test
    fun bootRearmsAlarmsAndClockChangeRunsClockShift() {
        val now = System.currentTimeMillis()
        // Last activity was 1 minute ago, so with the 60-minute threshold the deadline is 59
        // minutes ahead (3,540,000 ms). The daily SMS is 1 ms overdue.
        seed(guarded(mom), GuardState(lastActivityAt = now - 60_000, deadlineAt = now + 3_540_000, nextDailySmsAt = now - 1))
        phoneIdle()
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Boot keeps the stored deadline unchanged, moves the overdue daily SMS to a future time
        // and arms the watchdog.
        assertEquals(now + 3_540_000, alarm(ACTION_DEADLINE)!!.triggerAtMs)
        assertEquals(state.nextDailySmsAt, alarm(ACTION_DAILY_SMS)!!.triggerAtMs)
        assertTrue(state.nextDailySmsAt > now)
        assertNotNull(alarm(ACTION_WATCHDOG))

        // 演练等待中时钟被改：墙钟与开机时钟对不上超过一分钟，演练计时作废
        ServiceLocator.engine.handle(Event.DrillStart(10))
        // A 10-minute drill start puts the drill into WAITING, which is the state the clock check
        // guards.
        assertEquals(DrillPhase.WAITING, state.drill.phase)
        // Moves the shadowed boot clock forward 5 minutes while the wall clock barely moves. The
        // two clocks now disagree by more than the one-minute limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        // TIME_CHANGED makes the engine compare the two clocks, and the mismatch ends the drill
        // with a time-change reason.
        broadcast(Intent(Intent.ACTION_TIME_CHANGED))
        assertFalse(state.drill.active)
        assertTrue(state.lastDrillResult!!.reason.startsWith("系统时间变化较大"))
    }

    /** 服务不在时漏掉的解锁：到期前先从 UsageStats 找回，不进入确认。 */
    @Test
    fun missedUnlockInUsageStatsPreventsConfirm() {
        // Allowing the usage-stats app op lets the app read UsageStats. A KEYGUARD_HIDDEN event 10
        // minutes ago stands for an unlock that happened while no receiver was running.
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent("com.android.systemui", now - 600_000, UsageEvents.Event.KEYGUARD_HIDDEN)
        // The deadline passed 100 seconds ago. Without recovering the unlock, boot would begin
        // confirmation.
        seed(guarded(mom), GuardState(lastActivityAt = now - 3_700_000, deadlineAt = now - 100_000))
        phoneIdle()
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The recovered event becomes the last activity with its exact time, and the deadline and
        // its alarm are recomputed from it.
        assertEquals(Phase.MONITORING, state.phase)
        assertEquals(ActivityKind.USAGE_STATS, state.lastActivityKind)
        assertEquals(now - 600_000, state.lastActivityAt)
        assertEquals(state.deadlineAt, alarm(ACTION_DEADLINE)!!.triggerAtMs)
    }

    /** 没有拨号权限：每位都记未接，本轮结束后排下一轮。 */
    @Test
    fun callsThatCannotBePlacedMoveOnToTheNextRound() {
        // Revoked after the grant in grant(), so every attempt to place a call fails.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        val now = System.currentTimeMillis()
        seed(guarded(mom, dad), GuardState(phase = Phase.CONFIRMING, lastActivityAt = now - 7_200_000, confirmEndAt = now - 1))
        phoneIdle()
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        fire(ACTION_CONFIRM_END)
        // No call is placed. Both contacts are passed over at once, so the round ends right away
        // in ROUND_WAIT with an empty placed mask. The next-round alarm is set to nextRoundAt.
        assertTrue(shadowOf(app.getSystemService(TelecomManager::class.java)).allOutgoingCalls.isEmpty())
        assertEquals(Phase.ALERTING, state.phase)
        assertEquals(SeqStep.ROUND_WAIT, state.alertSeq.step)
        assertEquals(0, state.alertSeq.placedMask)
        assertEquals(state.alertSeq.nextRoundAt, alarm(AlarmScheduler.ACTION_NEXT_ROUND)!!.triggerAtMs)
    }
}
