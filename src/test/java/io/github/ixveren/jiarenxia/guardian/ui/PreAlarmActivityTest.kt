/*
 * Robolectric tests for PreAlarmActivity, the page opened for the pre-alarm confirm and for a
 * ringing drill. The confirming helper seeds a guarded config with two contacts, forces the
 * deadline through the engine and opens the activity, as its full-screen intent would. Each test
 * then taps one button and checks the phase in ServiceLocator.store. After GuardPhone.drain, the
 * tests check that the page is finishing.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.Drill
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreAlarmActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each read sees the store's current state, not a copy taken earlier.
     */
    private val state get() = ServiceLocator.store.stateFlow.value

    /** Guard enabled and its deadline reached: the engine is CONFIRMING, then the activity opens as the full-screen intent would. */
    private fun confirming(): ActivityScenario<PreAlarmActivity> {
        seedGranted(GuardPhone.guarded(GuardPhone.mom, GuardPhone.dad))
        ServiceLocator.engine.handle(Event.ForceDeadline)
        assertEquals(Phase.CONFIRMING, state.phase)
        val scenario = ActivityScenario.launch(PreAlarmActivity::class.java)
        compose.onNodeWithText(str(R.string.prealarm_title)).assertExists()
        // The will-call text lists both contact names in order, joined with "、".
        compose.onNodeWithText(str(R.string.prealarm_will_call, "妈妈、爸爸")).assertExists()
        return scenario
    }

    /** I'm OK returns to monitoring and closes the page. */
    @Test
    fun imOkReturnsToMonitoringAndFinishes() {
        val scenario = confirming()
        compose.onNodeWithText("我没事").performClick()
        assertEquals(Phase.MONITORING, state.phase)
        // The page is checked for finishing only after GuardPhone.drain.
        GuardPhone.drain()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    /** Call now starts the alert and sends the emergency text. */
    @Test
    fun callNowStartsAlert() {
        confirming()
        compose.onNodeWithText("立即呼叫").performClick()
        assertEquals(Phase.ALERTING, state.phase)
        // The emergency-SMS bit must be set in alertSmsFlags after Call now.
        assertTrue(state.alertSmsFlags and GuardState.SMS_EMERGENCY_SENT != 0)
        val sms = GuardPhone.sms()
        // The last text may have been sent as one part or several, so both records are checked;
        // the last one sent went to Dad, the second contact.
        val to = sms.lastSentMultipartTextMessageParams?.destinationAddress ?: sms.lastSentTextMessageParams?.destinationAddress
        assertEquals(GuardPhone.dad.number, to)
    }

    /** A ringing drill shows the drill page, reports it once, and stop ends the drill. */
    @Test
    fun drillRingingShowsDrillScreenAndStops() {
        val contacts = listOf(GuardPhone.mom, GuardPhone.dad)
        val now = System.currentTimeMillis()
        // A drill that has just fired, with a one-minute confirm window still open.
        val ringing = Drill(
            phase = DrillPhase.RINGING, waitMinutes = 1, startedAt = now - 60_000, plannedAt = now, firedAt = now,
            confirmEndAt = now + 60_000, contactsKey = DrillRules.contactsKey(contacts),
        )
        seedGranted(GuardConfig(contacts = contacts), GuardState(drill = ringing))
        GuardPhone.phoneIdle()

        val scenario = ActivityScenario.launch(PreAlarmActivity::class.java)
        compose.onNodeWithText(str(R.string.drill_notif_title)).assertExists()
        compose.onNodeWithText("倒计时结束后，将给 2 位联系人发测试短信并依次拨打电话").assertExists()
        val shownAt = state.drill.screenShownAt
        // Showing the drill page records when it was shown and that the phone was locked at that
        // time.
        assertTrue(shownAt > 0 && state.drill.screenShownLocked)

        compose.onNodeWithText("停止测试").performClick()
        // Stopping clears the drill phase to NONE and stores an ABORTED result.
        assertEquals(DrillPhase.NONE, state.drill.phase)
        assertEquals(DrillOutcome.ABORTED, state.lastDrillResult!!.outcome)
        GuardPhone.drain()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
