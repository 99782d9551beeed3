package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.DrillResult
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.GuardianFormat
import io.github.ixveren.jiarenxia.guardian.core.TimeRules

/** 守护测试（实机演练）页：选等待时长开始、进行中的阶段与停止、逐位确认、上次结果与开启凭据。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuardianDrill(
    ui: GuardianHomeUi,
    callbacks: GuardianHomeCallbacks,
    onBack: () -> Unit,
) {
    val drill = ui.state.drill
    // 等待时长的选择放在页级，测试结束回到开始区块时仍保留上次所选
    var wait by rememberSaveable { mutableIntStateOf(DrillRules.MIN_QUALIFY_MINUTES) }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("守护测试") },
            navigationIcon = {
                IconButton(onClick = onBack) { drillBackButton() }
            },
        )
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            if (drill.active) {
                JrxCard(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    DrillRunning(ui, callbacks)
                }
            } else {
                JrxCard(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    DrillStart(ui, callbacks, wait) { wait = it }
                }
            }

            JrxCard(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                Text("开启凭据", style = MaterialTheme.typography.titleMedium)
                Text(
                    ui.drillCredentialStatus,
                    color = if (ui.drillInvalidReasons.isEmpty()) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.error,
                )
            }

            ui.state.lastDrillResult?.let { r ->
                JrxCard(Modifier.fillMaxWidth().padding(vertical = 6.dp)) { DrillResultBlock(r) }
            }
            Spacer(Modifier.height(96.dp))
        }
    }
}

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
private fun DrillStart(ui: GuardianHomeUi, callbacks: GuardianHomeCallbacks, wait: Int, onWait: (Int) -> Unit) {
    Text("开始一次测试", style = MaterialTheme.typography.titleMedium)
    Text(
        "开始后锁屏放着别动，到点会响铃，确认时间过后给每位联系人发测试短信并拨打电话。" +
            "等待满 ${DrillRules.MIN_QUALIFY_MINUTES} 分钟且全部通过，才能作为开启守护的凭据。",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(8.dp))
    FlowRow {
        DrillRules.WAIT_OPTIONS_MIN.forEach { m ->
            FilterChip(
                selected = wait == m,
                onClick = { onWait(m) },
                label = { Text("$m 分钟") },
                modifier = Modifier.padding(end = 6.dp),
            )
        }
    }
    if (ui.drillMinReady) {
        Button(onClick = { callbacks.onStartDrill(wait) }, modifier = Modifier.fillMaxWidth()) {
            Text("开始测试（等待 $wait 分钟）")
        }
    } else {
        // 说明还缺什么，而不是只把按钮置灰
        val missing = buildList {
            if (!ui.hasContact) add("请先添加紧急联系人")
            if (!ui.permissionsLoaded) add("正在读取权限状态…")
            else if (ui.drillMissingRuntimePermissions.isNotEmpty()) {
                add("还需开启权限：" + ui.drillMissingRuntimePermissions.joinToString("、") { it.title })
            }
        }
        missing.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
        if (ui.permissionsLoaded && ui.drillMissingRuntimePermissions.isNotEmpty()) {
            TextButton(onClick = callbacks.onOpenRequiredPermissions) { permissionsEnableButton() }
        }
    }
}

@Composable
private fun DrillRunning(ui: GuardianHomeUi, callbacks: GuardianHomeCallbacks) {
    val drill = ui.state.drill
    val contacts = ui.config.validContacts
    Text(GuardianFormat.statusText(ui.state, contacts), style = MaterialTheme.typography.titleMedium)
    val detail = when (drill.phase) {
        DrillPhase.WAIT_LOCK -> "请现在锁屏，锁屏后开始计时 ${drill.waitMinutes} 分钟"
        DrillPhase.WAITING ->
            "已锁屏，将在 ${TimeRules.formatClock(drill.plannedAt)} 响铃（还有 ${GuardianFormat.formatCountdown(drill.plannedAt - ui.now)}），请放着别动"
        DrillPhase.RINGING ->
            "正在响铃，${GuardianFormat.formatCountdown(drill.confirmEndAt - ui.now)} 后发测试短信并依次拨号"
        DrillPhase.CALLING -> {
            val who = contacts.getOrNull(drill.calls.index)?.label() ?: "第 ${drill.calls.index + 1} 位"
            "已发测试短信，正在拨打 $who"
        }
        DrillPhase.ASK_ANSWER -> "请逐位问问联系人是否收到了测试短信和电话"
        DrillPhase.NONE -> ""
    }
    Text(detail, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(8.dp))

    if (drill.phase == DrillPhase.ASK_ANSWER) {
        contacts.getOrNull(drill.askIndex)?.let { c ->
            // 每换一位联系人重新从「未勾选」开始
            var sms by remember(drill.askIndex) { mutableStateOf(false) }
            var call by remember(drill.askIndex) { mutableStateOf(false) }
            Text("第 ${drill.askIndex + 1} / ${contacts.size} 位：${c.label()}", style = MaterialTheme.typography.titleSmall)
            CheckRow("对方收到了测试短信", sms) { sms = it }
            CheckRow("对方接到了测试电话", call) { call = it }
            Button(
                onClick = { callbacks.onDrillContactAnswer(drill.askIndex, sms, call) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (drill.askIndex + 1 < contacts.size) "下一位" else "完成") }
        }
    }

    if (drill.phase == DrillPhase.RINGING) {
        Button(onClick = callbacks.onStopDrill, modifier = Modifier.fillMaxWidth()) { drillStopTestButton() }
    } else {
        OutlinedButton(onClick = callbacks.onStopDrill, modifier = Modifier.fillMaxWidth()) { drillStopTestOutlinedButton() }
    }
}

@Composable
private fun CheckRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange, role = Role.Checkbox),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(text)
    }
}

@Composable
private fun DrillResultBlock(r: DrillResult) {
    val outcome = when (r.outcome) {
        DrillOutcome.PASSED -> "通过"
        DrillOutcome.FAILED -> "未通过"
        DrillOutcome.ABORTED -> "已中止"
    }
    Text("上次测试：$outcome", style = MaterialTheme.typography.titleMedium)
    Text(
        "${TimeRules.formatDateTime(r.finishedAt)} · 等待 ${r.waitMinutes} 分钟",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Text(r.reason, style = MaterialTheme.typography.bodyMedium)
    r.contactResults.forEach { c ->
        val who = c.name.ifBlank { c.number }
        Text(
            "$who：短信${if (c.smsSent) "已发出" else "未发出"}、${if (c.smsConfirmed) "对方已收到" else "对方未收到"}；" +
                "电话${if (c.callAnswered) "已接通" else "未接通"}、${if (c.callConfirmed) "对方已接到" else "对方未接到"}",
            style = MaterialTheme.typography.bodySmall,
            color = if (c.ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
    }
}
