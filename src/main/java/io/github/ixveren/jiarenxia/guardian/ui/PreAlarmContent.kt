/*
 * Picks which pre-alarm screen to show from the store's current state and config, and turns its
 * button taps into engine events. Both flows are collected as Compose state, so any new state or
 * config recomposes the choice. A ringing drill gets its drill screen only when the real phase is
 * neither CONFIRMING nor ALERTING; otherwise the normal screen is shown. The remaining composables
 * are styled button labels.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.text.font.FontWeight
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator
import theme.GuardianTheme

@Composable
fun preAlarmContent() {
    // collectAsState without an initial value starts from the flow's current value, so the first
    // frame already has a state to branch on.
    val state by ServiceLocator.store.stateFlow.collectAsState()
    val config by ServiceLocator.store.configFlow.collectAsState()

    val isNormalCountdown = state.phase == Phase.CONFIRMING || state.phase == Phase.ALERTING

    // A ringing drill only gets its own screen while no real countdown is running
    if (state.drill.phase == DrillPhase.RINGING && !isNormalCountdown) {
        DrillPreAlarmScreen(
            state = state,
            contactCount = config.validContacts.size,
            onStopDrill = { ServiceLocator.engine.handle(Event.DrillStop) },
        )
    } else {
        PreAlarmScreen(
            state = state,
            config = config,
            onImOk = { ServiceLocator.engine.handle(Event.ImOk) },
            onAlertNow = { ServiceLocator.engine.handle(Event.AlertNow) },
        )
    }
}

@Composable
fun preAlarmActivityContent() {
    GuardianTheme {
        preAlarmContent()
    }
}

@Composable
internal fun preAlarmImOkButton() {
    Text(
        text = "我没事",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
internal fun preAlarmStopDrillButton() {
    Text(
        text = "停止测试",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
internal fun preAlarmCallNowButton() {
    Text(
        text = "立即呼叫",
        style = MaterialTheme.typography.titleMedium,
    )
}
