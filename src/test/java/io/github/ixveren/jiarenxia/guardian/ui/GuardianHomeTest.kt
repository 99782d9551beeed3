/*
 * Robolectric tests that launch MainActivity and drive its Compose home screen: turning the guard
 * on and off, editing emergency contacts by hand and from the contacts picker, and using the debug
 * tool that forces the deadline. Each test writes config and state with GuardStore before launch,
 * so the store and engine that MainActivity sets up start from that data. Assertions read
 * ServiceLocator.store flows instead of the screen, so each check waits for idle first. The nested
 * PickedContacts provider stands in for the phone's contacts, and FullScreenAllowed makes
 * full-screen alerts report as allowed.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jiarenxia.guardian.MainActivity
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillResult
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.EmergencyContact
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.data.GuardStore
import io.github.ixveren.jiarenxia.guardian.sys.Permissions
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager

@RunWith(RobolectricTestRunner::class)
class GuardianHomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so every use fetches the Robolectric application for the test that is running.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val mom = EmergencyContact("妈妈", "13800138000")

    /**
     * Finds the single node whose text equals the resolved string resource; it fails if none or
     * several match.
     */
    private fun text(id: Int) = compose.onNodeWithText(app.getString(id))
    /**
     * Reads the contacts that were really saved, so edits are checked in the store and not only on
     * the screen.
     */
    private fun contacts() = ServiceLocator.store.configFlow.value.contacts

    /** With everything in place the stage is READY; start + confirm enables, stop disables. */
    @Test
    @Config(shadows = [FullScreenAllowed::class])
    fun enableThenDisableFromHome() {
        // Grants every runtime permission the app lists, so none of them shows as missing on the
        // setup checklist.
        shadowOf(app).grantPermissions(*Permissions.runtimePerms.toTypedArray())
        // Exempts the app from battery optimisation, another condition the setup stage checks.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Seeded before launch, so the engine that MainActivity builds loads it.
        val fp = Build.FINGERPRINT
        val version = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        GuardStore(app).apply {
            saveConfig(GuardConfig(contacts = listOf(mom)))
            // The pass's contacts key comes from the same one-contact list as the config, so the
            // pass and the configured contacts agree.
            saveState(GuardState(qualifiedPass = DrillResult(DrillOutcome.PASSED, "", 30, 0L, 0L, 0L, true, true,
                emptyList(), 1L, version, fp, DrillRules.contactsKey(listOf(mom)))))
            // Unread (UNKNOWN) required items count once confirmed, like the manual ones.
            (Permissions.manualItems(app).map { it.key } + "perm_unused_restrictions").forEach { confirmManual(it, fp) }
        }
        // Launched only after seeding, so the engine reads these values when it starts.
        ActivityScenario.launch(MainActivity::class.java)

        // The home title is taken from a default GuardianHomeOptions, so the test follows whatever
        // title that default holds.
        compose.onNodeWithText(GuardianHomeOptions().title).assertIsDisplayed()
        text(R.string.setup_title).assertIsDisplayed()
        text(R.string.btn_start_guard).performScrollTo().performClick()
        // Starting needs a second tap in the confirmation dialog, and only then does the enabled
        // flag change.
        compose.onNodeWithText("确认开启").performClick()
        compose.waitForIdle()
        assertTrue(ServiceLocator.store.configFlow.value.enabled)

        text(R.string.btn_stop_guard).performScrollTo().performClick()
        // Stopping is also confirmed in a dialog; the flag is checked after idle.
        compose.onNodeWithText("停止").performClick()
        compose.waitForIdle()
        assertFalse(ServiceLocator.store.configFlow.value.enabled)
    }

    /** Add by hand (a bad number is refused), move, remove, then add from the picker. */
    @Test
    fun contactsEditedFromHome() {
        // Registers the provider under the contacts authority, so the picker's result URI resolves
        // to its single fixed row.
        Robolectric.setupContentProvider(PickedContacts::class.java, "com.android.contacts")
        val scenario = ActivityScenario.launch(MainActivity::class.java)

        compose.onNodeWithText("手动输入").performScrollTo().performClick()
        compose.onNodeWithText("姓名（可选）").performTextInput("妈妈")
        // "12" is a number the save step rejects, so the error shows and the store stays empty.
        compose.onNodeWithText("紧急联系人号码").performTextInput("12")
        text(R.string.btn_save).performClick()
        text(R.string.settings_invalid).assertIsDisplayed()
        assertEquals(emptyList<EmergencyContact>(), contacts())
        // The dialog stays open after the refusal, so replacing the text and saving again stores
        // the contact.
        compose.onNodeWithText("紧急联系人号码").performTextReplacement("13800138000")
        text(R.string.btn_save).performClick()
        // This contact is saved with no name, so it is stored with an empty name, as the assertion
        // below expects.
        compose.onNodeWithText("手动输入").performScrollTo().performClick()
        compose.onNodeWithText("紧急联系人号码").performTextInput("13900139000")
        text(R.string.btn_save).performClick()
        compose.waitForIdle()
        assertEquals(listOf(mom, EmergencyContact("", "13900139000")), contacts())

        // onNodeWithText demands exactly one match, so with two contacts only one move-down button
        // exists; tapping it swaps the order.
        compose.onNodeWithText("下移").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(listOf(EmergencyContact("", "13900139000"), mom), contacts())
        // There are several delete buttons, so the first row's button is taken by index; it
        // removes the contact now at the top.
        compose.onAllNodesWithText("删除")[0].performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(listOf(mom), contacts())

        compose.onNodeWithText("从通讯录选择").performScrollTo().performClick()
        // Instead of a real picker, the shadow takes the pending ACTION_PICK launch and feeds back
        // a data URI that PickedContacts answers.
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, started.intent.action)
            val picked = Intent().setData(Uri.parse("content://com.android.contacts/data/7"))
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked)
        }
        compose.waitForIdle()
        // The provider's number " 137 0000 1111 " comes back with its outer spaces trimmed but its
        // inner spaces kept.
        assertEquals(listOf(mom, EmergencyContact("小王", "137 0000 1111")), contacts())

        // A pick whose result comes back to an activity recreated while the picker was open.
        compose.onNodeWithText("从通讯录选择").performScrollTo().performClick()
        // The request code is kept from before recreation, so the result can be sent to the
        // registry of the new activity.
        var requestCode = 0
        scenario.onActivity { requestCode = shadowOf(it).nextStartedActivityForResult.requestCode }
        scenario.recreate()
        scenario.onActivity {
            it.activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK,
                Intent().setData(Uri.parse("content://com.android.contacts/data/7")))
        }
        compose.waitForIdle()
        // A third contact after recreation shows that the new activity still handles the pick
        // started by the old one.
        assertEquals(3, contacts().size)
    }

    /** Debug tools: force deadline moves a monitoring guard to CONFIRMING; I'm OK returns it. */
    @Test
    fun forceDeadlineFromTestTools() {
        // Marks the app debuggable, which is what makes the test tools appear on the home screen.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val now = System.currentTimeMillis()
        GuardStore(app).apply {
            saveConfig(GuardConfig(enabled = true, contacts = listOf(mom)))
            // A deadline one hour (3,600,000 ms) after the last activity leaves the enabled guard
            // monitoring until the tool forces it.
            saveState(GuardState(lastActivityAt = now, deadlineAt = now + 3_600_000L))
        }
        ActivityScenario.launch(MainActivity::class.java)

        text(R.string.test_force_deadline).performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(Phase.CONFIRMING, ServiceLocator.store.stateFlow.value.phase)
        text(R.string.btn_im_ok).performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(Phase.MONITORING, ServiceLocator.store.stateFlow.value.phase)
    }

    /** The phone's contact data row that the picker's result points at. */
    class PickedContacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("data1", "display_name")).apply { addRow(arrayOf(" 137 0000 1111 ", "小王")) }
        /**
         * Nothing here writes, so type, insert, delete and update do nothing and report null or
         * zero.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Robolectric's notification service answers false; this is the user having allowed full-screen alerts. */
    @Implements(NotificationManager::class)
    class FullScreenAllowed : ShadowNotificationManager() {
        /**
         * With minSdk 34 this override applies only on SDK 34 and above; on older SDKs the check
         * is not used.
         */
        @Implementation(minSdk = 34)
        protected fun canUseFullScreenIntent(): Boolean = true
    }
}
