package io.github.ixveren.jiarenxia.guardian.ui

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.sys.OemSettings
import io.github.ixveren.jiarenxia.guardian.sys.Permissions
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator

@Composable
fun GuardianTabContent(
    onExit: () -> Unit = {},
    options: GuardianHomeOptions = GuardianHomeOptions(),
) {
    val context = LocalContext.current
    // The screen is kept as the enum's name string so rememberSaveable can restore it after
    // recreation. Only GuardianScreen names may be stored here, because valueOf below throws on
    // any other string.
    val screen = rememberSaveable { mutableStateOf(GuardianScreen.HOME.name) }
    val store = ServiceLocator.store
    val config by store.configFlow.collectAsState()
    val state by store.stateFlow.collectAsState()

    val perms = remember { mutableStateOf<List<Permissions.PermissionItem>>(emptyList()) }
    val logLines = remember { mutableStateOf<List<String>>(emptyList()) }
    val refreshToken = remember { mutableIntStateOf(0) }
    val showEnableDialog = remember { mutableStateOf(false) }
    val dialPermLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            perms.value = Permissions.snapshot(context)
            // Only an explicit denial counts as failure. A permission that was already granted is
            // not in the request, so its key is absent and the lookup gives null, which still
            // opens the enable dialog.
            if (result[Manifest.permission.CALL_PHONE] == false) {
                Toast.makeText(
                    context,
                    "需要“拨打电话”权限才能在紧急时自动拨号",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                showEnableDialog.value = true
            }
        }
    val smsPermLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            perms.value = Permissions.snapshot(context)
            if (!granted) {
                Toast.makeText(
                    context,
                    "未授予“发送短信”权限，平安短信将无法发出（可在权限清单中开启）",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    val requestMissingPerms = {
        val missing = Permissions.runtimePerms.filter {
            ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            showEnableDialog.value = true
        } else {
            dialPermLauncher.launch(missing.toTypedArray())
        }
        Unit
    }

    LaunchedEffect(Unit) { perms.value = Permissions.snapshot(context) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Permissions can change in system settings while the app is in the background. Each resume
    // re-reads them and resyncs the session, and the observer is removed when the owner changes or
    // this leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                perms.value = Permissions.snapshot(context)
                ServiceLocator.engine.handle(Event.SyncSession)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Keyed on both the screen and the token, so bumping refreshToken re-reads the last 200 log
    // lines. Nothing is read while another screen is shown.
    LaunchedEffect(screen.value, refreshToken.intValue) {
        if (screen.value == GuardianScreen.LOG.name) {
            logLines.value = ServiceLocator.eventLog.tail(200)
        }
    }

    val contactPickerLauncher =
        rememberLauncherForActivityResult(PickPhoneContact()) { picked ->
            if (picked != null) {
                ServiceLocator.store.updateConfig { current ->
                    current.copy(
                        contactName = picked.name ?: current.contactName,
                        contactNumber = picked.number,
                    )
                }
                ServiceLocator.engine.handle(Event.ConfigChanged)
            } else {
                Toast.makeText(context, "未找到通讯录应用", Toast.LENGTH_SHORT).show()
            }
        }

    // Back returns to HOME from any sub-screen. On HOME the handler is disabled, so the system
    // back action proceeds.
    BackHandler(enabled = screen.value != GuardianScreen.HOME.name) {
        screen.value = GuardianScreen.HOME.name
    }

    // The holder is created once, but apply runs on every recomposition. Each callback is
    // reassigned so it captures current values; onTestCall needs the latest config.contactNumber.
    val callbacks = remember {
        GuardianHomeCallbacks()
    }.apply {
        // Enabling never happens directly from here. It first requests the missing runtime
        // permissions, then shows the dialog. Only onEnableConfirmed sends EnabledChanged(true).
        onEnableRequest = {
            requestMissingPerms()
            Unit
        }
        onEnableConfirmed = {
            showEnableDialog.value = false
            ServiceLocator.engine.handle(Event.EnabledChanged(true))
        }
        onDismissEnable = { showEnableDialog.value = false }
        onDisable = { ServiceLocator.engine.handle(Event.EnabledChanged(false)) }
        onImOk = { ServiceLocator.engine.handle(Event.ImOk) }
        onAlertNow = { ServiceLocator.engine.handle(Event.AlertNow) }
        onPickFromContacts = {
            runCatching { contactPickerLauncher.launch(Unit) }.onFailure {
                Toast.makeText(context, "未找到通讯录应用", Toast.LENGTH_SHORT).show()
            }
        }
        onManualContact = { name, number ->
            ServiceLocator.store.updateConfig { current ->
                current.copy(
                    contactName = name.ifBlank { current.contactName },
                    contactNumber = number,
                )
            }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onThresholdHours = { hours ->
            ServiceLocator.store.updateConfig {
                // Hours become minutes clamped to 60..1440. For example, 30 h gives 1800, stored
                // as 1440, and 0 h is stored as 60.
                it.copy(thresholdMinutes = (hours * 60).coerceIn(60, 1440))
            }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onConfirmMinutes = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(confirmMinutes = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        // The config is saved before the permission prompt. A later denial only shows a toast and
        // leaves dailySmsEnabled true.
        onDailySmsEnabled = { enabled ->
            ServiceLocator.store.updateConfig { it.copy(dailySmsEnabled = enabled) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
            if (enabled && ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.SEND_SMS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                smsPermLauncher.launch(Manifest.permission.SEND_SMS)
            }
        }
        onDailySmsTime = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(dailySmsMinutes = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged); Unit
        }
        onQuietEnabled = { enabled ->
            ServiceLocator.store.updateConfig { it.copy(quietEnabled = enabled) }
            ServiceLocator.engine.handle(Event.ConfigChanged); Unit
        }
        onQuietStart = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(quietStartMinutes = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged); Unit
        }
        onQuietEnd = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(quietEndMinutes = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged); Unit
        }
        onTestMode = { enabled ->
            ServiceLocator.store.updateConfig { it.copy(testMode = enabled) }
            ServiceLocator.engine.handle(Event.ConfigChanged); Unit
        }
        onOpenPermissions = { screen.value = GuardianScreen.PERMISSIONS.name }
        onOpenLog = { screen.value = GuardianScreen.LOG.name }
        onForceDeadline = { ServiceLocator.engine.handle(Event.ForceDeadline) }
        // Without SEND_SMS this only asks for the permission. The launcher callback refreshes
        // perms and warns on denial but does not send, so a grant needs a second tap.
        onSendSms = {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.SEND_SMS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                ServiceLocator.engine.handle(Event.DailySmsAlarm)
            } else {
                smsPermLauncher.launch(Manifest.permission.SEND_SMS)
            }
        }
        onTestCall = {
            ServiceLocator.telecom.placeCall(config.contactNumber)
        }
    }

    when (GuardianScreen.valueOf(screen.value)) {
        GuardianScreen.HOME -> GuardianHome(
            ui = GuardianHomeUi(
                config = config,
                state = state,
                perms = perms.value,
                showEnableDialog = showEnableDialog.value,
                nowMs = System.currentTimeMillis(),
            ),
            callbacks = callbacks,
            options = options,
        )
        GuardianScreen.PERMISSIONS -> GuardianPermissions(
            perms = perms.value,
            onGrant = { item ->
                val settingsIntent = item.settingsIntent
                if (settingsIntent != null) {
                    // Exceptions from starting the settings screen are swallowed, so the tap then
                    // does nothing.
                    runCatching { context.startActivity(settingsIntent) }
                } else {
                    // Items without their own settings screen are handed back to the caller.
                    onExit()
                }
            },
            onOpenAppDetails = { OemSettings.openAppDetails(context) },
            onOpenBattery = { OemSettings.openBattery(context) },
            onOpenAutostart = { OemSettings.openAutostart(context) },
            onBack = { screen.value = GuardianScreen.HOME.name },
        )
        GuardianScreen.LOG -> GuardianLog(
            lines = logLines.value,
            onRefresh = {
                refreshToken.intValue += 1
            },
            onBack = { screen.value = GuardianScreen.HOME.name },
        )
    }
}
