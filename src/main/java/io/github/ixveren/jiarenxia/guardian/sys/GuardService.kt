/*
 * Foreground service that keeps a status notification up and, while it lives, turns screen-off and
 * user-present broadcasts into engine events. onCreate sets up ServiceLocator and the channels
 * before going foreground, then registers the receiver; onDestroy undoes both. Engine work goes
 * through AppExecutor, so events from this service and from the receivers run on one background
 * thread in arrival order.
 */
package io.github.ixveren.jiarenxia.guardian.sys

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import executor.AppExecutor
import io.github.ixveren.jiarenxia.guardian.core.Event

/**
 * 守护前台服务：常驻状态通知；运行期间把熄屏 / 解锁广播（只能动态注册）转成引擎事件。
 */
class GuardService : Service() {

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val event = when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> Event.ScreenOff
                Intent.ACTION_USER_PRESENT -> Event.UserPresent
                else -> return
            }
            AppExecutor.runAsync(TAG) { ServiceLocator.engine.handle(event) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ServiceLocator.init(this)
        // The channels must exist before the status notification is posted on its channel.
        Notifications.ensureChannels(this)
        startInForeground()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        ContextCompat.registerReceiver(this, screenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 每次 startForegroundService 都要有对应的 startForeground。
        startInForeground()
        // START_STICKY lets the system recreate the service after killing it, and that restart may
        // call this method with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // Unregistering is wrapped so that a failed unregister cannot skip the foreground removal
        // below.
        runCatching { unregisterReceiver(screenReceiver) }
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun startInForeground() {
        // Android 14 and later need a foreground service type, while earlier versions pass 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        runCatching {
            ServiceCompat.startForeground(this, Notifications.ID_STATUS, Notifications.status(this), type)
        }.onFailure { Log.e(TAG, "startForeground failed", it) }
    }

    companion object { const val TAG = "GuardService" }
}
