/*
 * Shows the pre-alarm or drill ringing screen over the lock screen, turns the display on and keeps
 * it on. onCreate sets up ServiceLocator, then collects its store's state flow for the activity's
 * lifecycle. The first state with a ringing drill and no real confirming/alerting phase sends one
 * DrillScreenShown event to the engine, and any state with neither closes the activity.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator
import kotlinx.coroutines.launch

/**
 * 预警 / 演练响铃承载 Activity。
 *
 * 在锁屏上显示并点亮屏幕，收集「演练自动上报」与「预警结束 → finish」任务。
 */
class PreAlarmActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before ServiceLocator.store and ServiceLocator.engine are read below.
        ServiceLocator.init(this)

        // From API 27 on, activity methods show the window over the keyguard and wake the screen;
        // older versions get the same effect from deprecated window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 预警结束 → finish 回锁屏。
        // drillReported：演练 RINGING 时只上报一次。
        lifecycleScope.launch {
            // The flag lives in this coroutine, so a recreated activity starts at false and can
            // report again.
            var drillReported = false
            ServiceLocator.store.stateFlow.collect { s ->
                val confirmingOrAlerting =
                    s.phase == Phase.CONFIRMING || s.phase == Phase.ALERTING
                val drillRinging = s.drill.phase == DrillPhase.RINGING
                // A real phase takes precedence: with phase ALERTING and drill RINGING, nothing is
                // reported and the activity stays open.
                if (!confirmingOrAlerting && drillRinging && !drillReported) {
                    // 演练模式：告诉 engine「这是演练预警页」，并附带当前是否锁屏。
                    drillReported = true
                    val keyguard = getSystemService(KeyguardManager::class.java)
                    // A missing KeyguardManager counts as unlocked.
                    val locked = keyguard?.isKeyguardLocked ?: false
                    ServiceLocator.engine.handle(Event.DrillScreenShown(locked))
                }
                // When the phase is neither CONFIRMING nor ALERTING and the drill is not ringing,
                // the screen has nothing to show, so it closes.
                if (!confirmingOrAlerting && !drillRinging) finish()
            }
        }

        setContent {
            preAlarmActivityContent()
        }
    }
}
