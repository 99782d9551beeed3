/*
 * Robolectric UI tests for the settings, permissions, drill and log screens of MainActivity,
 * driven by visible text and checked through ServiceLocator.store, the engine and the GuardPhone
 * test harness. The drill tests seed state and permissions with seedGranted before launch. They
 * push the engine forward with GuardPhone alarms, clock moves and phone-state broadcasts, then
 * answer on screen. The click helper scrolls before tapping, because most targets sit below the
 * fold of a scrolling column.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import android.Manifest
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.jiarenxia.guardian.MainActivity
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.ActivityKind
import io.github.ixveren.jiarenxia.guardian.core.AnswerPolicy
import io.github.ixveren.jiarenxia.guardian.core.Drill
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.sys.AlarmScheduler
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuardianScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each call starts a new MainActivity; the tests that need to change its lifecycle keep the
     * returned scenario.
     */
    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Each setting reaches GuardStore; an out-of-range threshold is refused. */
    @Test
    fun settingsAreSavedAndInvalidInputRefused() {
        launch()
        click(str(R.string.nav_settings))
        val threshold = compose.onNodeWithText(str(R.string.settings_threshold))
        // 25 is refused, so the stored threshold stays at 480.
        threshold.performTextReplacement("25")
        click(str(R.string.btn_save))
        compose.onNodeWithText(str(R.string.settings_invalid)).assertExists()
        assertEquals(480, ServiceLocator.store.loadConfig().thresholdMinutes)

        // The field holds hours: "12" is stored as 12 × 60 = 720 minutes.
        threshold.performTextReplacement("12")
        compose.onNodeWithText(str(R.string.settings_confirm)).performTextReplacement("5")
        // Times are stored as minutes of the day, so "08:15" becomes 8 × 60 + 15 = 495.
        compose.onNodeWithText(str(R.string.settings_daily_time)).performTextReplacement("08:15")
        compose.onNodeWithText("开始").performTextReplacement("22:30")
        compose.onNodeWithText("结束").performTextReplacement("06:45")
        click(str(R.string.btn_save))
        compose.onNodeWithText(str(R.string.saved_ok)).assertExists()
        // These taps come after the save and are never followed by another save, yet loadConfig
        // sees them, so the answer policy and both switches take effect at once. Each switch tap
        // turns its option off.
        click("继续呼叫所有联系人")
        click(str(R.string.settings_daily_sms))
        click("静默时段")

        val c = ServiceLocator.store.loadConfig()
        assertEquals(720, c.thresholdMinutes)
        assertEquals(5, c.confirmWindowMinutes)
        assertEquals(8 * 60 + 15, c.dailySmsMinuteOfDay)
        assertEquals(22 * 60 + 30, c.quietStartMinuteOfDay)
        assertEquals(6 * 60 + 45, c.quietEndMinuteOfDay)
        assertEquals(AnswerPolicy.CALL_ALL, c.answerPolicy)
        assertFalse(c.dailySmsEnabled)
        assertFalse(c.quietEnabled)
    }

    /** Rows with their states; a granted runtime permission reads ON after resume; a manual item is confirmed. */
    @Test
    fun permissionsListGrantAndManualConfirm() {
        val scenario = launch()
        click("权限清单")
        // The matcher is reused to find the row and, with hasAnyAncestor, the button inside that
        // row only.
        val callRow = hasText(str(R.string.perm_call_phone))
        compose.onNode(callRow and hasText("未开启")).assertExists()
        // Usage-stats access is marked optional, unlike the call permission.
        compose.onNode(hasText(str(R.string.perm_usage_stats)) and hasText(str(R.string.optional_label))).assertExists()

        compose.onNode(hasText("去开启") and hasAnyAncestor(callRow)).performClick()
        scenario.onActivity {
            // Only CALL_PHONE is asked for, not the whole runtime set.
            val asked = shadowOf(it).lastRequestedPermission.requestedPermissions
            assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.toList())
        }
        // Robolectric grants nothing from the request dialog, so the test grants the permission
        // itself.
        shadowOf(GuardPhone.app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Stepping to STARTED and back to RESUMED runs a resume, which makes the list read the
        // permission again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.onNode(callRow and hasText("已开启")).assertExists()

        val recents = hasText(str(R.string.manual_recents_lock))
        compose.onNode(hasText("我已设置") and hasAnyAncestor(recents)).performScrollTo().performClick()
        compose.onNode(recents and hasText("已确认")).assertExists()
        // A manual confirmation is stored with the build fingerprint, so the check passes the same
        // fingerprint.
        assertTrue(ServiceLocator.store.isManualConfirmed("recents_lock", ServiceLocator.ports.buildFingerprint()))
    }

    /**
     * Broadcasts a phone-state change, standing in for the system's call-state updates during
     * drill calls.
     */
    private fun phoneState(state: String) =
        GuardPhone.broadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))

    /** A 1-minute drill started with the phone locked waits on its alarm; stop ends it as ABORTED. */
    @Test
    fun drillStartsWaitingWithAlarmAndStopAborts() {
        seedGranted(GuardConfig(contacts = listOf(GuardPhone.mom)))
        GuardPhone.phoneIdle()
        launch()
        click("守护测试")
        click("1 分钟")
        click("开始测试（等待 1 分钟）")
        val drill = GuardPhone.state.drill
        assertEquals(DrillPhase.WAITING, drill.phase)
        // The drill alarm is set for exactly the drill's planned time.
        assertEquals(drill.plannedAt, GuardPhone.alarm(AlarmScheduler.ACTION_DRILL)!!.triggerAtTime)
        compose.onNodeWithText("已锁屏", substring = true).assertExists()

        click("停止测试")
        // Stopping a waiting drill records ABORTED as the last result, which the screen then
        // shows.
        assertEquals(DrillOutcome.ABORTED, GuardPhone.state.lastDrillResult!!.outcome)
        compose.onNodeWithText("上次测试：已中止").assertExists()
    }

    /** After the ringing, the confirm-end alarm texts and calls each contact; the answers make the result shown. */
    @Test
    fun drillCallsEachContactAndRecordsAnswers() {
        val contacts = listOf(GuardPhone.mom, GuardPhone.dad)
        val now = System.currentTimeMillis()
        // 上个进程留下的演练：已到点响铃，确认窗口还剩 2 秒
        val ringing = Drill(
            phase = DrillPhase.RINGING, waitMinutes = 1, startedAt = now - 60_000, plannedAt = now - 58_000,
            firedAt = now - 58_000, confirmEndAt = now + 2_000, contactsKey = DrillRules.contactsKey(contacts),
        )
        seedGranted(GuardConfig(contacts = contacts), GuardState(drill = ringing))
        GuardPhone.phoneIdle()
        // SyncSession lets the engine pick up the stored drill before the alarms fire.
        ServiceLocator.engine.handle(Event.SyncSession)
        // The clock is moved past confirmEndAt first; firing the confirm-end alarm then moves the
        // drill to CALLING.
        GuardPhone.sleepUntil(ringing.confirmEndAt)
        GuardPhone.fire(AlarmScheduler.ACTION_DRILL_CONFIRM_END)
        assertEquals(DrillPhase.CALLING, GuardPhone.state.drill.phase)
        // One loop per contact: off-hook, then idle, then the call-check alarm. After two loops
        // the drill asks for the answers.
        repeat(2) {
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
            phoneState(TelephonyManager.EXTRA_STATE_IDLE)
            GuardPhone.fire(AlarmScheduler.ACTION_CALL_CHECK)
        }
        assertEquals(DrillPhase.ASK_ANSWER, GuardPhone.state.drill.phase)

        launch()
        click("守护测试")
        compose.onNodeWithText("第 1 / 2 位：妈妈").assertExists()
        // Mom confirms only the SMS and Dad only the call. The result is FAILED, and the pairs in
        // contact order are (true, false) and (false, true).
        click("对方收到了测试短信")
        click("下一位")
        click("对方接到了测试电话")
        click("完成")
        val result = GuardPhone.state.lastDrillResult!!
        assertEquals(DrillOutcome.FAILED, result.outcome)
        assertEquals(listOf(true to false, false to true), result.contactResults.map { it.smsConfirmed to it.callConfirmed })
        compose.onNodeWithText("上次测试：未通过").assertExists()
        compose.onNodeWithText(result.reason).assertExists()
    }

    /** Empty text without a log; refresh reads the engine's new lines, newest first. */
    @Test
    fun logShowsEmptyTextThenNewestLinesFirst() {
        launch()
        click(str(R.string.nav_log))
        compose.onNodeWithText(str(R.string.log_empty)).assertExists()

        // Two activity events in order; both give log lines that contain "忽略活动".
        ServiceLocator.engine.handle(Event.Activity(ActivityKind.UNLOCK))
        ServiceLocator.engine.handle(Event.Activity(ActivityKind.CALL))
        // The log shows the new lines only after a refresh.
        compose.onNodeWithContentDescription("刷新").performClick()
        val lines = compose.onAllNodesWithText("忽略活动", substring = true).fetchSemanticsNodes()
        assertEquals(2, lines.size)
        // The newest line comes first, so index 0 is the later CALL event.
        assertTrue(lines[0].config.toString().contains("kind=CALL"))
        compose.onNodeWithText(str(R.string.log_empty)).assertDoesNotExist()
    }
}
