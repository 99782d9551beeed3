/*
 * Draws the two full-screen pre-alarm pages: the real confirmation page and the drill page. Both
 * compute their countdown the same way. rememberTickingNow supplies a wall-clock value that
 * changes once a second, and secondsLeft turns the gap between that value and a stored end time
 * into whole seconds. PreAlarmFrame gives both pages the same centred layout. The pages only
 * display the GuardState passed in and hand button taps to callbacks, so the countdown and the
 * phase change elsewhere.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.ixveren.jiarenxia.guardian.R
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.GuardianFormat
import io.github.ixveren.jiarenxia.guardian.core.Phase
import kotlinx.coroutines.delay

/** 每秒刷新一次的当前时间，用于倒计时。 */
@Composable
internal fun rememberTickingNow(): Long {
    // The initial value is the current time, so the first frame already shows a correct countdown.
    // The infinite loop runs in the produceState coroutine, which Compose cancels when the caller
    // leaves composition.
    val now by produceState(System.currentTimeMillis()) {
        while (true) {
            delay(1_000L)
            // Each tick reads the clock again instead of adding 1000. Any delay drift therefore
            // never builds up in the displayed time.
            value = System.currentTimeMillis()
        }
    }
    // Every new value recomposes the caller, which in turn recomputes secondsLeft.
    return now
}

/** 剩余整秒数，过点后为 0。 */
private fun secondsLeft(endAt: Long, now: Long): Long = ((endAt - now + 999L) / 1000L).coerceAtLeast(0L)

/**
 * Fills the screen with a Surface and a 24dp-padded Column centred both ways. The children of
 * content stack vertically in that column.
 */
@Composable
private fun PreAlarmFrame(content: @Composable () -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) { content() }
    }
}

/** 预警确认页：倒计时内点「我没事」回到守护，否则将呼叫紧急联系人。 */
@Composable
fun PreAlarmScreen(
    state: GuardState,
    config: GuardConfig,
    onImOk: () -> Unit,
    onAlertNow: () -> Unit,
) {
    // Because now changes every second, this screen recomposes every second even while the phase
    // stays the same.
    val now = rememberTickingNow()
    PreAlarmFrame {
        Text(
            stringResource(R.string.prealarm_title),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(24.dp))
        // 报警已开始时不再倒计时，改为显示报警进度
        if (state.phase == Phase.ALERTING) {
            // Once the phase is ALERTING the confirmation window is over. The big number is
            // replaced by the progress text GuardianFormat builds from the state and the valid
            // contacts.
            Text(GuardianFormat.statusText(state, config.validContacts), textAlign = TextAlign.Center)
        } else {
            // secondsLeft rounds partial seconds up. With 1500 ms left, (1500 + 999) / 1000 = 2 is
            // shown. With 1 ms left, 1 is shown. At or after confirmEndAt the value is clamped to
            // 0, never negative.
            Text("${secondsLeft(state.confirmEndAt, now)}", fontSize = 72.sp, fontWeight = FontWeight.Bold)
            Text("秒", style = MaterialTheme.typography.titleMedium)
        }
        // Labels are joined with the Chinese enumeration comma. With no valid contacts the string
        // is empty, and the "will call" line and its spacer are both skipped.
        val names = config.validContacts.joinToString("、") { it.label() }
        if (names.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.prealarm_will_call, names),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(32.dp))
        // The primary action is full width and 64dp tall. It only calls onImOk; returning to
        // guarding is left to the caller.
        Button(onClick = onImOk, modifier = Modifier.fillMaxWidth().height(64.dp)) {
            preAlarmImOkButton()
        }
        Spacer(Modifier.height(12.dp))
        // The secondary action skips the rest of the countdown by calling onAlertNow.
        OutlinedButton(onClick = onAlertNow, modifier = Modifier.fillMaxWidth()) {
            preAlarmCallNowButton()
        }
    }
}

/** 演练响铃页：与真实预警同样弹出，但只会发测试短信、拨测试电话。 */
@Composable
fun DrillPreAlarmScreen(
    state: GuardState,
    contactCount: Int,
    onStopDrill: () -> Unit,
) {
    // The drill page uses the same ticking clock but counts down to the drill's own confirmEndAt,
    // not the real one.
    val now = rememberTickingNow()
    // Computed once per recomposition and reused for the big number. It follows the same round-up
    // and clamp-at-zero rule, so a finished drill countdown shows 0.
    val left = secondsLeft(state.drill.confirmEndAt, now)
    PreAlarmFrame {
        Text(
            stringResource(R.string.drill_notif_title),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text("这是守护测试，不是真实报警", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        Text("$left", fontSize = 72.sp, fontWeight = FontWeight.Bold)
        Text("秒", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(16.dp))
        // contactCount comes straight from the caller and is not derived from a config here. The
        // sentence shows whatever number is passed.
        Text(
            "倒计时结束后，将给 $contactCount 位联系人发测试短信并依次拨打电话",
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(32.dp))
        TextButton(onClick = onStopDrill) {
            preAlarmStopDrillButton()
        }
    }
}
