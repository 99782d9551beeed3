/*
 * Shared setup for the UI tests: str resolves strings against the harness app, and seedGranted
 * puts a phone into its set-up condition. seedGranted stores config and state first and binds
 * ServiceLocator last, so the locator starts from the seeded data.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.sys.GuardPhone
import io.github.ixveren.jiarenxia.guardian.sys.Permissions
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSmsManager

internal fun str(id: Int, vararg args: Any): String = GuardPhone.app.getString(id, *args)

/** Stored config and granted runtime permissions, as a set-up phone would have them; then the locator binds. */
internal fun seedGranted(config: GuardConfig, state: GuardState = GuardState()) {
    GuardPhone.seed(config, state)
    shadowOf(GuardPhone.app).grantPermissions(*Permissions.runtimePerms.toTypedArray())
    // Sets GuardPhone.SIM as the default SMS subscription for Robolectric's SMS manager.
    ShadowSmsManager.setDefaultSmsSubscriptionId(GuardPhone.SIM)
    // Called after seeding, so the locator's store and engine read the seeded config and state.
    ServiceLocator.init(GuardPhone.app)
}
