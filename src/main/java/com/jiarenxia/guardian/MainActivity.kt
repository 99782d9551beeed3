/*
 * Entry activity that initializes GuardianModule, then composes the guardian tab inside
 * GuardianTheme, giving it a callback that opens this app's system detail settings page.
 */
package com.jiarenxia.guardian

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import io.github.ixveren.jiarenxia.guardian.GuardianModule
import io.github.ixveren.jiarenxia.guardian.api.GuardianTab
import theme.GuardianTheme

/** 启动页：初始化守护模块并显示守护 Tab。 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContent, so the module is set up before the first composition.
        GuardianModule.init(this)
        setContent {
            GuardianTheme {
                GuardianTab(onOpenAppSettings = {
                    startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", packageName, null))
                    )
                })
            }
        }
    }
}
