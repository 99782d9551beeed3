/*
 * Holds event handlers as mutable function-typed properties, each starting as a no-op lambda, so a
 * caller assigns only the handlers it needs and any left unset does nothing when invoked. Because
 * every property is a var, a handler can be swapped after construction, and an invocation runs
 * whichever lambda is assigned at that moment.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import io.github.ixveren.jiarenxia.guardian.core.AnswerPolicy
import io.github.ixveren.jiarenxia.guardian.sys.Permissions

class GuardianHomeCallbacks {
    var onEnableRequest: () -> Unit = {}
    var onEnableConfirmed: () -> Unit = {}
    var onDismissEnable: () -> Unit = {}
    var onDisable: () -> Unit = {}
    var onImOk: () -> Unit = {}
    var onAlertNow: () -> Unit = {}
    var onAddFromContacts: () -> Unit = {}
    /**
     * The default names both parameters as underscores so the no-op lambda still fits the
     * two-String type, which lets the property stay non-nullable.
     */
    var onAddManual: (String, String) -> Unit = { _, _ -> }
    var onRemoveContact: (Int) -> Unit = {}
    var onMoveContact: (Int, Int) -> Unit = { _, _ -> }
    var onAnswerPolicy: (AnswerPolicy) -> Unit = {}
    var onThresholdHours: (Int) -> Unit = {}
    var onConfirmMinutes: (Int) -> Unit = {}
    var onDailySmsEnabled: (Boolean) -> Unit = {}
    var onDailySmsTime: (Int) -> Unit = {}
    var onQuietEnabled: (Boolean) -> Unit = {}
    var onQuietStart: (Int) -> Unit = {}
    var onQuietEnd: (Int) -> Unit = {}
    var onDevFastThresholds: (Boolean) -> Unit = {}
    var onOpenSettings: () -> Unit = {}
    var onOpenRequiredPermissions: () -> Unit = {}
    var onOpenPermissions: () -> Unit = {}
    var onOpenLog: () -> Unit = {}
    var onSendSms: () -> Unit = {}
    var onForceDeadline: () -> Unit = {}
    var onTestCall: () -> Unit = {}
    var onOpenDrill: () -> Unit = {}
    var onStartDrill: (Int) -> Unit = {}
    var onStopDrill: () -> Unit = {}
    var onDrillContactAnswer: (Int, Boolean, Boolean) -> Unit = { _, _, _ -> }
    var onConfirmManual: (String) -> Unit = {}
    var onPermItem: (Permissions.PermissionItem) -> Unit = {}
}
