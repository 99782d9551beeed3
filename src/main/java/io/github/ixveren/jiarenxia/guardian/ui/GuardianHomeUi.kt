/*
 * Holds a snapshot of guardian configuration, runtime state, permission check results, manual
 * confirmations and build identity, and derives home-screen readiness from it. Every derived
 * property is a getter, so each access recomputes it from the constructor values. The permission
 * properties build on autoRequired, and drill validity comes from DrillRules using the version
 * code, fingerprint and contacts key. setupStage combines these checks into one stage.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.core.TimeRules
import io.github.ixveren.jiarenxia.guardian.sys.Permissions

data class GuardianHomeUi(
    val config: GuardConfig,
    val state: GuardState,
    val perms: List<Permissions.PermissionItem>,
    val manualItems: List<Permissions.ManualItem> = emptyList(),
    val manualConfirmed: Set<String> = emptySet(),
    val permissionsLoaded: Boolean = true,
    val debuggable: Boolean = false,
    val versionCode: Long = 0,
    val fingerprint: String = "",
    val anomalies: List<String> = emptyList(),
    val confirmingEnable: Boolean = false,
    val now: Long
) {
    val hasContact: Boolean get() = config.validContacts.isNotEmpty()
    val autoRequired get() = perms.filter { !it.optional }
    val autoDone get() = autoRequired.count { it.state == Permissions.CheckState.ON }
    /**
     * Optional items and items without a runtime permission are ignored; while loading, this is
     * false even if nothing is missing.
     */
    val runtimePermissionsReady: Boolean get() = permissionsLoaded && drillMissingRuntimePermissions.isEmpty()
    /**
     * Includes each manual item key plus a "perm_"-prefixed key for every required automatic
     * permission in UNKNOWN state; e.g. an UNKNOWN item with key "x" adds "perm_x".
     */
    val manualRequiredKeys: Set<String> get() = manualItems.map { it.key }.toSet() + autoRequired.filter { it.state == Permissions.CheckState.UNKNOWN }.map { "perm_${it.key}" }
    val manualDone get() = manualRequiredKeys.count { it in manualConfirmed }
    val manualTotal get() = manualRequiredKeys.size
    val permissionRepairItems: List<String> get() = buildList {
        // A required permission that is not ON is skipped only when it is UNKNOWN and its "perm_"
        // key was confirmed by hand.
        autoRequired.forEach { item ->
            if (item.state != Permissions.CheckState.ON && !(item.state == Permissions.CheckState.UNKNOWN && "perm_${item.key}" in manualConfirmed)) add(item.title)
        }
        manualItems.forEach { item -> if (item.key !in manualConfirmed) add(item.title) }
    }.distinct()
    val permsReady: Boolean
        get() = permissionsLoaded && autoRequired.all { it.state == Permissions.CheckState.ON || (it.state == Permissions.CheckState.UNKNOWN && "perm_${it.key}" in manualConfirmed) } && manualItems.all { it.key in manualConfirmed }
    val drillValid: Boolean
        get() = DrillRules.isRecordValid(state.qualifiedPass, versionCode, fingerprint, DrillRules.contactsKey(config.validContacts))
    val drillInvalidReasons: List<String>
        get() = DrillRules.invalidReasons(state.qualifiedPass, versionCode, fingerprint, DrillRules.contactsKey(config.validContacts))
    val drillMissingRuntimePermissions: List<Permissions.PermissionItem> get() = perms.filter { it.runtimePermission != null && !it.optional && it.state != Permissions.CheckState.ON }
    val drillRequiredRuntimePermissions: List<Permissions.PermissionItem> get() = perms.filter { it.runtimePermission != null && !it.optional }
    val drillMinReady: Boolean get() = hasContact && runtimePermissionsReady
    val drillCredentialStatus: String
        get() {
            // With no qualified pass, this message is returned before any invalid reasons are
            // computed.
            val pass = state.qualifiedPass ?: return "还没有通过 ≥30 分钟的完整测试"
            val reasons = drillInvalidReasons
            return if (reasons.isEmpty()) "开启凭据有效：${TimeRules.formatDateTime(pass.finishedAt)} 锁屏 ${pass.waitMinutes} 分钟通过" else "开启凭据已失效：${reasons.joinToString("、")}"
        }
    /**
     * Repair is flagged only while enabled, in MONITORING phase and outside an active drill.
     */
    val requiresPermissionRepair: Boolean get() = config.enabled && state.phase == Phase.MONITORING && !state.drill.active && !permsReady
    val setupStage: GuardianSetupStage
        get() = when {
            !permissionsLoaded -> GuardianSetupStage.CHECKING
            !runtimePermissionsReady -> GuardianSetupStage.RUNTIME_PERMISSIONS
            !hasContact -> GuardianSetupStage.CONTACT
            !permsReady -> GuardianSetupStage.SYSTEM_SETTINGS
            !drillValid -> GuardianSetupStage.DRILL
            else -> GuardianSetupStage.READY
        }
}
