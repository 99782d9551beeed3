/*
 * Robolectric tests that launch MainActivity through a Compose rule. The first checks that
 * start-up created notification channels and shows the home title. The second checks that every
 * field of the R class matches the linked resource table by type and name.
 */
package com.jiarenxia.guardian

import android.app.NotificationManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.ui.GuardianHomeOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The launcher activity initialises the module and shows the guard tab's home screen. */
    @Test
    fun startsModuleAndShowsHomeTitle() {
        // The `!!` fails the test outright if the service is unavailable. A non-empty channel list
        // shows that module start-up has run.
        val nm = compose.activity.getSystemService(NotificationManager::class.java)!!
        assertTrue(nm.notificationChannels.isNotEmpty())
        // The expected title comes from a default GuardianHomeOptions, so the test follows that
        // default.
        compose.onNodeWithText(GuardianHomeOptions().title).assertIsDisplayed()
    }

    /** Every id in the hand-written R names the same resource in the linked table. */
    @Test
    fun handWrittenRMatchesResourceTable() {
        val res = compose.activity.resources
        // Walks each nested class of R by reflection and reads every declared field as a static
        // int resource id.
        for (type in R::class.java.declaredClasses) for (field in type.declaredFields) {
            val id = field.getInt(null)
            // The resource's type name must equal the nested class's simple name. The field name
            // serves as the failure message.
            assertEquals(field.name, type.simpleName, res.getResourceTypeName(id))
            // Resource entry names may contain dots, while field names use underscores. The entry
            // name is therefore compared after the same replacement.
            assertEquals(field.name, res.getResourceEntryName(id).replace('.', '_'))
        }
    }
}
