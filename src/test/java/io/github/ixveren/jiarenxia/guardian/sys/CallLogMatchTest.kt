/*
 * Robolectric tests of CallLogMatch: phone-number comparison across formats, and choosing a call
 * result from call-log rows for a target number.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.guardian.core.CallLogResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallLogMatchTest {
    /**
     * Number matching needs a Context, so the application context is passed on every call.
     */
    private fun same(a: String, b: String) = CallLogMatch.sameNumber(ApplicationProvider.getApplicationContext(), a, b)

    @Test
    fun numbersMatchAcrossFormats() {
        assertTrue(same("+86 138-0013-8000", "13800138000"))
        assertFalse(same("13800138000", "13900139000"))
        // Two non-numeric strings are not treated as the same number.
        assertFalse(same("unknown", "private"))
    }

    @Test
    fun newestMatchingRowDecides() {
        val target = "13800138000"
        // Row takes a number, a duration and a third value that orders the rows. pick gets the
        // test's own matcher.
        fun pick(vararg rows: CallLogMatch.Row) = CallLogMatch.pick(rows.toList(), target, ::same)
        // No row matches the target, so the result is NOT_FOUND.
        assertEquals(CallLogResult.NOT_FOUND, pick(CallLogMatch.Row("13900139000", 30, 2)))
        // The row with the larger third value matches in international form and has a duration of
        // 30, so it decides ANSWERED over the older zero-length row.
        assertEquals(CallLogResult.ANSWERED, pick(CallLogMatch.Row("+8613800138000", 30, 2), CallLogMatch.Row(target, 0, 1)))
        // The newest matching row has a duration of 0, so the result is NOT_ANSWERED even though
        // an older row was answered.
        assertEquals(CallLogResult.NOT_ANSWERED, pick(CallLogMatch.Row(target, 0, 2), CallLogMatch.Row(target, 30, 1)))
    }
}
