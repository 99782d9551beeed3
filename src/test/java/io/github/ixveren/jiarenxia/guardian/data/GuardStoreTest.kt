/*
 * Robolectric tests of GuardStore's persistence in the device-protected "guardian"
 * SharedPreferences. The first checks that a config and a state with almost every field filled
 * survive saving with one GuardStore and loading with a new one. The second checks that old
 * single-contact keys are read into the contact list and removed once the config is saved again.
 */
package io.github.ixveren.jiarenxia.guardian.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.guardian.core.ActivityKind
import io.github.ixveren.jiarenxia.guardian.core.AnswerPolicy
import io.github.ixveren.jiarenxia.guardian.core.CallSeq
import io.github.ixveren.jiarenxia.guardian.core.Drill
import io.github.ixveren.jiarenxia.guardian.core.DrillContactResult
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.DrillResult
import io.github.ixveren.jiarenxia.guardian.core.EmergencyContact
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.core.SeqStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuardStoreTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Rebuilt on each access from the device-protected storage context, which Android keeps
     * readable before the user first unlocks. It is the same file the store uses.
     */
    private val prefs get() = app.createDeviceProtectedStorageContext().getSharedPreferences("guardian", Context.MODE_PRIVATE)

    @Test
    fun saveThenLoadKeepsConfigStateDrillAndResults() {
        // Fields are set to non-default values, including the last AnswerPolicy value. A field
        // that saving or loading drops would then break equality.
        val config = GuardConfig(
            enabled = true, contacts = listOf(EmergencyContact("妈妈", "13800138000"), EmergencyContact("", "13900139000")),
            answerPolicy = AnswerPolicy.values().last(), thresholdMinutes = 720, confirmWindowMinutes = 5,
            dailySmsEnabled = false, dailySmsMinuteOfDay = 8 * 60 + 30, quietStartMinuteOfDay = 22 * 60, quietEndMinuteOfDay = 6 * 60,
        )
        // A drill record with one per-contact result, reused below as both the last result and the
        // qualified pass.
        val result = DrillResult(
            DrillOutcome.PASSED, "演练通过", 30, 1_000, 1_500, 500, true, true,
            listOf(DrillContactResult("妈妈", "13800138000", true, true, true, false)), 9_000, 3, "fp", "13800138000",
        )
        // The nested Drill and CallSeq are filled positionally with distinct small numbers. Two
        // fields swapped by the store would then no longer compare equal.
        val state = GuardState(
            phase = Phase.ALERTING, lastActivityAt = 11, lastActivityKind = ActivityKind.UNLOCK, deadlineAt = 12,
            confirmEndAt = 13, nextDailySmsAt = 14, alertedAt = 15, selfDialing = true, lastRingAt = 16, inUse = true, lastLockAt = 17,
            drill = Drill(DrillPhase.CALLING, 10, 1, 2, 3, 4, 5, 6, true, 7, "k", CallSeq(SeqStep.DIALING, 1, 2, 1, 8, "139", true, 2, 3, 1, 1, 9), true, 3, 1, 2, 1, 1, 2),
            lastDrillResult = result.copy(outcome = DrillOutcome.FAILED, reason = "电话未接通"),
            qualifiedPass = result,
            alertSeq = CallSeq(SeqStep.ROUND_WAIT, 5, 1, 1, 6, "138", false, 0, 1, 0, 0, 7),
            alertSmsFlags = GuardState.SMS_EMERGENCY_SENT,
        )
        // Saving through one instance and loading through another means the values must come back
        // from storage, not from the object that wrote them.
        GuardStore(app).run { saveConfig(config); saveState(state) }
        val loaded = GuardStore(app)
        // Data-class equality compares every property, including nested lists and objects.
        assertEquals(config, loaded.loadConfig())
        assertEquals(state, loaded.loadState())
    }

    @Test
    fun legacySingleContactKeysMigrate() {
        // commit writes synchronously, so the old keys are on disk before GuardStore is
        // constructed.
        prefs.edit().putString("contact_name", "妈妈").putString("contact_number", "13800138000").commit()
        val store = GuardStore(app)
        // Migration already shows up in configFlow right after construction, without an explicit
        // load.
        assertEquals(listOf(EmergencyContact("妈妈", "13800138000")), store.configFlow.value.contacts)
        // Saving the migrated config rewrites storage, and the legacy number key is gone
        // afterwards.
        store.saveConfig(store.loadConfig())
        assertFalse(prefs.contains("contact_number"))
        // A fresh store still finds the contact, so the migration persisted under the new keys.
        assertEquals(listOf(EmergencyContact("妈妈", "13800138000")), GuardStore(app).loadConfig().contacts)
    }
}
