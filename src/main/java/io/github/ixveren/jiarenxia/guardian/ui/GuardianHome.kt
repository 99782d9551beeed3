/*
 * Builds the guardian home page from a GuardianHomeUi snapshot, sends each press to its function
 * in GuardianHomeCallbacks, and takes the title and an optional footer from GuardianHomeOptions.
 * GuardianHome stacks a status card, an anomaly card, the setup card before guarding is enabled,
 * the contacts card, navigation buttons and debug-only test tools in one scrolling column, with
 * JrxCard as the shared container. StatusCard picks its lines from the guarding phase and from
 * times measured against ui.now. Only the stop confirmation and the manual contact dialog with its
 * fields keep local remembered state; the rest is read from ui and changed through the callbacks.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardianFormat
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.core.TimeRules

/** 守护页的卡片容器，内容按列排布。 */
@Composable
fun JrxCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The inner column fills the card width and pads 16dp on every side, so callers pass only the
    // outer modifier and add children straight into a ColumnScope.
    Card(modifier) {
        Column(Modifier.fillMaxWidth().padding(16.dp), content = content)
    }
}

/** 守护首页主入口 */
@Composable
fun GuardianHome(
    ui: GuardianHomeUi,
    callbacks: GuardianHomeCallbacks,
    options: GuardianHomeOptions,
) {
    // One modifier shared by every card, so each fills the width with 6dp above and below.
    val cardModifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    // verticalScroll comes before the horizontal padding, so the 16dp side margins belong to the
    // scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
    ) {
        Text(
            options.title,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
        )
        // Fast thresholds only load in a debuggable build, so the banner sits with the test tools.
        if (ui.debuggable && ui.config.devFastThresholds) {
            Text(
                stringResource(R.string.test_mode_banner),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleSmall
            )
        }
        StatusCard(ui, callbacks, cardModifier)
        // The card appears when there is any anomaly text, when permission repair is needed, or
        // both; each anomaly gets its own bulleted line.
        if (ui.anomalies.isNotEmpty() || ui.requiresPermissionRepair) {
            JrxCard(cardModifier) {
                Text("守护异常", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                for (reason in ui.anomalies) Text("· $reason", style = MaterialTheme.typography.bodyMedium)
                if (ui.requiresPermissionRepair) {
                    // Repair items are joined with the Chinese enumeration comma, so items A and B
                    // read as A、B.
                    Text(
                        "以下设置未完成，守护可能无法按时提醒：" + ui.permissionRepairItems.joinToString("、"),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Button(onClick = callbacks.onOpenPermissions) { Text("去修复") }
                }
            }
        }
        // The setup steps only matter before guarding starts.
        if (!ui.config.enabled) SetupCard(ui, callbacks, cardModifier)
        ContactsCard(ui, callbacks, cardModifier)
        JrxCard(cardModifier) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = callbacks.onOpenSettings, Modifier.weight(1f)) { Text(stringResource(R.string.nav_settings)) }
                OutlinedButton(onClick = callbacks.onOpenPermissions, Modifier.weight(1f)) { Text("权限清单") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = callbacks.onOpenDrill, Modifier.weight(1f)) { Text("守护测试") }
                OutlinedButton(onClick = callbacks.onOpenLog, Modifier.weight(1f)) { Text(stringResource(R.string.nav_log)) }
            }
        }
        // Test tools appear only when ui.debuggable is true, and each button calls its callback
        // directly with no confirmation.
        if (ui.debuggable) {
            JrxCard(cardModifier) {
                Text(stringResource(R.string.test_tools), style = MaterialTheme.typography.titleMedium)
                OutlinedButton(onClick = callbacks.onForceDeadline) { Text(stringResource(R.string.test_force_deadline)) }
                OutlinedButton(onClick = callbacks.onSendSms) { Text(stringResource(R.string.test_send_sms)) }
                OutlinedButton(onClick = callbacks.onTestCall) { Text(stringResource(R.string.test_call)) }
            }
        }
        // The footer is composed inside the scrolling column, after the fixed cards and before the
        // bottom spacer.
        options.footer?.invoke()
        Spacer(Modifier.height(96.dp))
    }

    // Driven by ui.confirmingEnable rather than local state, so the dialog stays until the caller
    // clears that flag. Its text states the effective threshold formatted by
    // TimeRules.formatDuration.
    if (ui.confirmingEnable) {
        AlertDialog(
            onDismissRequest = callbacks.onDismissEnable,
            title = { Text(stringResource(R.string.btn_start_guard)) },
            text = {
                Text(
                    "开启后，手机${TimeRules.formatDuration(ui.config.effectiveThresholdMillis())}无人使用会先响铃请你确认；" +
                        "无人确认将给紧急联系人发短信并依次拨打电话。"
                )
            },
            confirmButton = { TextButton(onClick = callbacks.onEnableConfirmed) { Text("确认开启") } },
            dismissButton = { TextButton(onClick = callbacks.onDismissEnable) { Text("取消") } },
        )
    }
}

/**
 * Reads validContacts rather than the full contact list, so the names and per-contact lines here
 * cover only that subset. When guarding is enabled, it adds a stop button backed by its own
 * confirmation dialog.
 */
@Composable
private fun StatusCard(ui: GuardianHomeUi, callbacks: GuardianHomeCallbacks, modifier: Modifier) {
    val state = ui.state
    val contacts = ui.config.validContacts
    // Held with remember only, so an open stop dialog is dropped if the card leaves composition.
    var confirmStop by remember { mutableStateOf(false) }
    JrxCard(modifier) {
        // The phase text is only meaningful while guarding, a drill or an alert result exists.
        val headline = if (!ui.config.enabled && !state.drill.active && state.phase != Phase.ALERTED) {
            stringResource(R.string.status_disabled)
        } else {
            GuardianFormat.statusText(state, contacts)
        }
        Text(headline, style = MaterialTheme.typography.titleLarge)
        val body = MaterialTheme.typography.bodyMedium
        // The activity, deadline and daily SMS lines show only during MONITORING with guarding
        // enabled. A timestamp of zero or less is treated as not known.
        if (ui.config.enabled && state.phase == Phase.MONITORING) {
            Text(
                if (state.lastActivityAt > 0L) {
                    stringResource(R.string.last_activity, GuardianFormat.formatRelativeDayTime(state.lastActivityAt, ui.now))
                } else {
                    stringResource(R.string.last_activity_none)
                },
                style = body
            )
            if (state.deadlineAt > 0L) {
                // Remaining time is deadlineAt minus ui.now. For example, a deadline of 1,000,000
                // and a now of 910,000 give 90,000 ms to formatCountdown. The value changes only
                // when a new ui.now arrives.
                Text(stringResource(R.string.countdown_deadline, GuardianFormat.formatCountdown(state.deadlineAt - ui.now)), style = body)
            }
            // The next daily SMS line needs both the setting turned on and a scheduled time above
            // zero.
            if (ui.config.dailySmsEnabled && state.nextDailySmsAt > 0L) {
                Text(stringResource(R.string.next_sms_at, GuardianFormat.formatRelativeDayTime(state.nextDailySmsAt, ui.now)), style = body)
            }
        }
        // While CONFIRMING, the same subtraction uses confirmEndAt, and the user can either
        // confirm being fine or raise the alert at once.
        if (state.phase == Phase.CONFIRMING) {
            Text(stringResource(R.string.countdown_confirm, GuardianFormat.formatCountdown(state.confirmEndAt - ui.now)), style = body)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = callbacks.onImOk) { Text(stringResource(R.string.btn_im_ok)) }
                OutlinedButton(onClick = callbacks.onAlertNow) { Text(stringResource(R.string.btn_alert_now)) }
            }
        }
        // seqContactStates turns alertSeq and the contact count into one state per contact.
        // contacts[i] requires that list to be no longer than contacts.
        if (state.phase == Phase.ALERTING) {
            // One line per contact, in dialing order.
            GuardianFormat.seqContactStates(state.alertSeq, contacts.size).forEachIndexed { i, s ->
                val text = when (s) {
                    GuardianFormat.SeqContactState.WAITING -> "等待拨打"
                    GuardianFormat.SeqContactState.DIALING -> "正在拨打"
                    GuardianFormat.SeqContactState.ANSWERED -> "已接听"
                    GuardianFormat.SeqContactState.NO_ANSWER -> "未接听"
                }
                Text("${contacts[i].label()}：$text", style = body)
            }
        }
        if (state.phase == Phase.ALERTED) {
            // After an alert, every valid contact is named, joined with 、.
            Text(stringResource(R.string.alerted_msg, contacts.joinToString("、") { it.label() }), style = body)
        }
        // The stop button only opens the local confirmation. onDisable runs only from that
        // dialog's confirm button, after the dialog is closed.
        if (ui.config.enabled) {
            OutlinedButton(onClick = { confirmStop = true }) { Text(stringResource(R.string.btn_stop_guard)) }
        }
    }
    if (confirmStop) {
        AlertDialog(
            onDismissRequest = { confirmStop = false },
            title = { Text(stringResource(R.string.btn_stop_guard)) },
            text = { Text("停止后将不再响铃提醒和自动联系家人。") },
            confirmButton = {
                TextButton(onClick = { confirmStop = false; callbacks.onDisable() }) {
                    Text("停止", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { confirmStop = false }) { Text("取消") } },
        )
    }
}

/** 开启前的准备：只显示当前这一步和它需要的那个动作。 */
@Composable
private fun SetupCard(ui: GuardianHomeUi, callbacks: GuardianHomeCallbacks, modifier: Modifier) {
    JrxCard(modifier) {
        Text(stringResource(R.string.setup_title), style = MaterialTheme.typography.titleMedium)
        val body = MaterialTheme.typography.bodyMedium
        // One branch runs per stage. CHECKING shows text with no button, and each other stage
        // pairs one status line with one callback.
        when (ui.setupStage) {
            GuardianSetupStage.CHECKING -> Text("正在读取权限状态…", style = body)
            GuardianSetupStage.RUNTIME_PERMISSIONS -> {
                // Lists the title of each missing runtime permission, joined with 、.
                Text("需要先授予必需权限：" + ui.drillMissingRuntimePermissions.joinToString("、") { it.title }, style = body)
                Button(onClick = callbacks.onOpenRequiredPermissions) { permissionsEnableButton() }
            }
            GuardianSetupStage.CONTACT -> {
                Text("请添加至少一位紧急联系人", style = body)
                Button(onClick = callbacks.onAddFromContacts) { Text("添加紧急联系人") }
            }
            GuardianSetupStage.SYSTEM_SETTINGS -> {
                Text("还有系统设置未完成：" + ui.permissionRepairItems.joinToString("、"), style = body)
                Button(onClick = callbacks.onOpenPermissions) { permissionsSettingsButton() }
            }
            GuardianSetupStage.DRILL -> {
                Text(ui.drillCredentialStatus, style = body)
                Button(onClick = callbacks.onOpenDrill) { Text("去测试") }
            }
            // Only READY offers onEnableRequest. DRILL and READY show the same
            // drillCredentialStatus text and differ only in the button.
            GuardianSetupStage.READY -> {
                Text(ui.drillCredentialStatus, style = body)
                Button(onClick = callbacks.onEnableRequest) { Text(stringResource(R.string.btn_start_guard)) }
            }
        }
    }
}

@Composable
private fun ContactsCard(ui: GuardianHomeUi, callbacks: GuardianHomeCallbacks, modifier: Modifier) {
    // Uses the full config.contacts, not validContacts, so the count and the indexes passed to the
    // callbacks cover every stored entry.
    val contacts = ui.config.contacts
    var adding by remember { mutableStateOf(false) }
    JrxCard(modifier) {
        Text("紧急联系人（${contacts.size}/${GuardConfig.MAX_CONTACTS}）", style = MaterialTheme.typography.titleMedium)
        if (contacts.isEmpty()) {
            Text("还没有紧急联系人", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Indexes follow config.contacts, the order in which they are dialed.
        contacts.forEachIndexed { i, c ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(c.label(), style = MaterialTheme.typography.bodyLarge)
                    // The number gets its own line only when the name is not blank.
                    if (c.name.isNotBlank()) Text(c.number, style = MaterialTheme.typography.bodySmall)
                }
                // Move buttons pass (from, to) indexes. The first row has no up button and the
                // last has no down button, so a lone contact shows only delete.
                if (i > 0) TextButton(onClick = { callbacks.onMoveContact(i, i - 1) }) { Text("上移") }
                if (i < contacts.size - 1) TextButton(onClick = { callbacks.onMoveContact(i, i + 1) }) { Text("下移") }
                // Delete acts at once by index, with no confirmation.
                TextButton(onClick = { callbacks.onRemoveContact(i) }) { Text("删除") }
            }
        }
        // No add past the limit.
        if (contacts.size < GuardConfig.MAX_CONTACTS) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = callbacks.onAddFromContacts, Modifier.weight(1f)) { Text("从通讯录选择") }
                // Manual entry opens a dialog held in local state, while picking from contacts
                // goes straight to the callback.
                OutlinedButton(onClick = { adding = true }, Modifier.weight(1f)) { Text("手动输入") }
            }
        }
    }
    // The dialog leaves composition once adding is false, so its remembered fields start empty
    // each time it opens.
    if (adding) ManualContactDialog(onSave = callbacks.onAddManual, onDismiss = { adding = false })
}

@Composable
private fun ManualContactDialog(onSave: (String, String) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var number by remember { mutableStateOf("") }
    // Set by a refused save and cleared by the next edit of the number.
    var invalid by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("手动输入联系人") },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("姓名（可选）") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = number,
                    onValueChange = { number = it; invalid = false },
                    label = { Text(stringResource(R.string.settings_number)) },
                    singleLine = true,
                    isError = invalid,
                    supportingText = if (invalid) ({ Text(stringResource(R.string.settings_invalid)) }) else null,
                    shape = RoundedCornerShape(12.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (GuardianFormat.isValidContactNumber(number)) {
                    // Only the number is checked, and the name is passed as typed even when blank.
                    // onSave runs before onDismiss closes the dialog.
                    onSave(name, number)
                    onDismiss()
                } else {
                    // A refused save keeps the dialog open and marks the number field as an error,
                    // with the invalid-number text below it.
                    invalid = true
                }
            }) { Text(stringResource(R.string.btn_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
