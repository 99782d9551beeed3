/*
 * Renders the guardian home screen from a single GuardianHomeState and reports each user action
 * here as a GuardianIntent through onIntent, so every change goes back through the caller. A setup
 * event is turned into intents once per version. The add-contact sheet, manual contact dialog and
 * stop confirmation are then layered on according to state flags. While a countdown exists, the
 * countdown overlay replaces the scrolling content. Otherwise a column of hero, weekly chart,
 * quick actions, fault row, and permission and debug cards is drawn.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContactPhone
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GuardianScreen(
    state: GuardianHomeState,
    onIntent: (GuardianIntent) -> Unit,
) {
    // Version of the last setup event already acted on. It lives only in remember, so it resets to
    // 0 when this composable leaves composition, and an event whose version is 0 counts as already
    // handled.
    var handledSetupEventVersion by remember { mutableIntStateOf(0) }

    // Keyed on the event version, so the effect restarts only when the version changes. The guard
    // below still stops a repeat for the same version: if the key goes from 3 to null and back to
    // 3, the second run returns early because 3 was recorded.
    LaunchedEffect(state.setupEvent?.version) {
        val event = state.setupEvent ?: return@LaunchedEffect
        if (event.version == handledSetupEventVersion) return@LaunchedEffect
        handledSetupEventVersion = event.version
        // guardianSetupActions maps the event reason to a list of actions, and each is forwarded
        // as its matching intent in list order.
        guardianSetupActions(event.reason).forEach { action ->
            when (action) {
                SetupEventAction.CheckPermissions -> onIntent(GuardianIntent.CheckPermissions)
                SetupEventAction.OpenPermissionSettings -> onIntent(GuardianIntent.OpenPermissionSettings)
                SetupEventAction.ShowRecordingPermissionSnackbar ->
                    onIntent(GuardianIntent.ShowRecordingPermissionSnackbar)
            }
        }
    }

    // The sheet shows only while the flag is set. Dismissing it sends an intent instead of hiding
    // it locally, so it stays until the caller clears showAddContactSheet.
    if (state.showAddContactSheet) {
        ModalBottomSheet(
            onDismissRequest = { onIntent(GuardianIntent.DismissAddContactSheet) },
            containerColor = GzWhite,
        ) {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
                SectionLabel("添加紧急联系人")
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = { onIntent(GuardianIntent.PickContactFromAddSheet) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Rounded.ContactPhone, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("从通讯录选择")
                }
                HorizontalDivider(color = GzLine)
                OutlinedButton(
                    onClick = { onIntent(GuardianIntent.ManualContactFromAddSheet) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Rounded.Edit, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("手动输入")
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    if (state.contactDialog != null) {
        val tempName = state.contactDialog.tempName
        val tempPhone = state.contactDialog.tempPhone
        // Save is enabled only when both fields hold a non-whitespace character; for example, name
        // " " with phone "123" keeps it disabled.
        val canConfirm = tempName.isNotBlank() && tempPhone.isNotBlank()
        AlertDialog(
            onDismissRequest = { onIntent(GuardianIntent.DismissContactDialog) },
            title = { Text("手动输入联系人") },
            text = {
                Column {
                    // Both fields are controlled. Each keystroke goes out as an intent, and the
                    // text shown is whatever comes back in contactDialog, so an edit appears only
                    // once the caller echoes it.
                    OutlinedTextField(
                        value = tempName,
                        onValueChange = { onIntent(GuardianIntent.ContactNameChanged(it)) },
                        label = { Text("姓名（可选）") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        value = tempPhone,
                        onValueChange = { onIntent(GuardianIntent.ContactPhoneChanged(it)) },
                        label = { Text("号码") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = { onIntent(GuardianIntent.SaveContact) }, enabled = canConfirm) {
                    Text("保存")
                }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(GuardianIntent.DismissContactDialog) }) {
                    Text("取消")
                }
            },
        )
    }

    // Stopping takes a second step: only the confirm button sends StopGuardian, while dismissing
    // or cancelling sends DismissStopConfirm.
    if (state.showStopConfirm) {
        AlertDialog(
            onDismissRequest = { onIntent(GuardianIntent.DismissStopConfirm) },
            title = { Text("停止守护") },
            text = { Text("停止后将不再响铃提醒和自动联系家人。") },
            confirmButton = {
                TextButton(onClick = { onIntent(GuardianIntent.StopGuardian) }) {
                    Text("停止", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(GuardianIntent.DismissStopConfirm) }) {
                    Text("取消")
                }
            },
            containerColor = GzWhite,
        )
    }

    if (state.countdown != null) {
        CountdownOverlay(
            countdown = state.countdown,
            resolvedAt = state.countdownResolvedAt,
            config = state.faultConfig,
            ringAlertEnabled = state.countdownRingAlertEnabled,
            ruleSnapshot = state.logs.firstOrNull { it.type == "TRIGGERED" },
            onIntent = onIntent,
        )
        // Returning here skips the scrolling content while a countdown is shown. The sheet and
        // dialogs above are still composed because they come earlier.
        return
    }

    val scrollState = rememberScrollState()
    // The background is applied before statusBarsPadding, so it also fills the status bar area.
    // The bottom padding comes before verticalScroll, so it shrinks the scroll viewport instead of
    // scrolling with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(GzBg)
            .statusBarsPadding()
            .padding(bottom = state.bottomPadding)
            .verticalScroll(scrollState),
    ) {
        Spacer(Modifier.height(16.dp))
        HeroCenter(state.snapshot, state.faultConfig, state.inactiveStatusText, state.snapshot.actionHints, onIntent)
        Spacer(Modifier.height(18.dp))
        WeeklyChart(state.weekly)
        Spacer(Modifier.height(16.dp))
        // Quick actions learn only whether the snapshot has any contacts, not the list itself.
        QuickActions(contactsEmpty = state.snapshot.contacts.isEmpty(), onIntent = onIntent)
        Spacer(Modifier.height(16.dp))
        FaultRow(state.faultConfig)
        // The loading, rejected-permission, permission-check and debug sections are separate
        // checks, so several can show at once, in this order.
        if (state.isPermissionLoading) {
            Spacer(Modifier.height(12.dp))
            JrxCard {
                Text("正在读取权限状态…", style = MaterialTheme.typography.titleMedium)
                Text(
                    "请稍候，守护侠会先确认哪些必要权限还没有开启。",
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        if (state.showPermissionRejectedDialog) {
            Spacer(Modifier.height(12.dp))
            JrxCard {
                Text(
                    "需要先完成当前步骤。系统权限被拒绝时，守护侠不会假装已经可以工作。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // This button sits in the column directly below the card, not inside it.
            Button(onClick = { onIntent(GuardianIntent.OpenPermissionSettings) }) {
                Text("继续完成系统设置")
            }
        }
        state.permissionCheck?.let { check ->
            Spacer(Modifier.height(12.dp))
            PermissionCheckCard(check, state.recentRepaired, onIntent)
        }
        // The local copy lets the null check smart-cast for DebugLogCard.
        val debugLogs = state.debugLogs
        if (debugLogs != null) {
            Spacer(Modifier.height(16.dp))
            DebugLogCard(debugLogs)
        }
    }
}
