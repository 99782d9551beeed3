/*
 * Starts the guardian module by setting up ServiceLocator and notification channels, then
 * launching the foreground GuardService only when the stored config is enabled or a drill is
 * active.
 */
package io.github.ixveren.jiarenxia.guardian

import android.content.Context
import android.content.Intent
import android.util.Log
import io.github.ixveren.jiarenxia.guardian.sys.GuardService
import io.github.ixveren.jiarenxia.guardian.sys.Notifications
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator

/**
 * 模块入口。
 */
object GuardianModule {

    /**
     * @param context 用于初始化 [ServiceLocator] 与通知渠道，
     *   并在守护已启用或演练进行中时启动守护前台服务。
     */
    fun init(context: Context) {
        // This must run first, because the check below reads ServiceLocator.store.
        ServiceLocator.init(context)
        Notifications.ensureChannels(context)
        // 仅在已启用或演练进行中时启动前台服务
        runCatching {
            // Any exception from reading state or starting the service is logged as a warning and
            // not rethrown, so init still returns.
            val needsService = ServiceLocator.store.configFlow.value.enabled ||
                ServiceLocator.store.stateFlow.value.drill.active
            if (needsService) {
                context.startForegroundService(
                    Intent(context, GuardService::class.java)
                )
            }
        }.onFailure { e -> Log.w("GuardianModule", "ensure service on init", e) }
    }
}
