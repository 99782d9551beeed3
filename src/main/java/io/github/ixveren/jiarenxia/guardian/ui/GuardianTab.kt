/*
 * Hosts the guardian feature as one composable that keeps a saveable screen name and switches
 * between the home, settings, permissions, drill and log screens. It collects config, session
 * state and manual confirmations from ServiceLocator.store as Compose state. Every user action
 * goes through one GuardianHomeCallbacks holder; each config edit calls store.updateConfig and is
 * then followed by an Event sent to ServiceLocator.engine. Permission state is a snapshot that is
 * refreshed at first composition, after every permission result and on each ON_RESUME, when the
 * engine also gets SyncSession. All values are bundled into one GuardianHomeUi that is passed to
 * whichever screen is current.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import android.Manifest
import android.content.pm.ApplicationInfo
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

import io.github.ixveren.jiarenxia.guardian.core.EmergencyContact
import io.github.ixveren.jiarenxia.guardian.core.Event
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.sys.OemSettings
import io.github.ixveren.jiarenxia.guardian.sys.Permissions
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator

/**
 * onExit is called only when a permission item has neither a runtime permission nor a settings
 * intent; options is passed only to the home screen.
 */
@Composable
fun GuardianTabContent(
    onExit: () -> Unit = {},
    options: GuardianHomeOptions = GuardianHomeOptions(),
) {
    val context = LocalContext.current
    // The screen is held as the enum's name String so rememberSaveable can keep it across
    // recreation; valueOf at the final when turns it back into a GuardianScreen.
    val screen = rememberSaveable { mutableStateOf(GuardianScreen.HOME.name) }
    val store = ServiceLocator.store
    val config by store.configFlow.collectAsState()
    val state by store.stateFlow.collectAsState()
    val manualConfirmed by store.manualFlow.collectAsState()
    // Saveable, and set only by the two open-permissions callbacks; it chooses which items the
    // permissions screen lists.
    val permMode = rememberSaveable { mutableStateOf(PermissionPageMode.ALL) }

    // null until the first snapshot, so the setup stage reads CHECKING rather than missing items.
    val perms = remember { mutableStateOf<List<Permissions.PermissionItem>?>(null) }
    // Filled only while the LOG screen is shown, by the effect keyed on screen and refreshToken.
    val logLines = remember { mutableStateOf<List<String>>(emptyList()) }
    // Bumping this counter reruns the log effect while the screen stays LOG, which is how the log
    // screen's refresh reloads the lines.
    val refreshToken = remember { mutableIntStateOf(0) }
    val showEnableDialog = remember { mutableStateOf(false) }
    // Computed once for this composition; manual confirmations are stored together with it.
    val fingerprint = remember { ServiceLocator.ports.buildFingerprint() }
    val versionCode = remember { ServiceLocator.ports.appVersionCode() }
    // The countdowns need a ticking clock; one tick a second recomposes the screen.
    val now = rememberTickingNow()
    // After the enable-time request, a fresh snapshot is taken, and the enable dialog opens unless
    // CALL_PHONE was explicitly denied. If CALL_PHONE was already granted, it is absent from the
    // result and the lookup gives null. For example, missing = [SEND_SMS] leads to null != false,
    // so the dialog opens. Denial of any other permission does not block the dialog.
    val enablePermsLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            perms.value = Permissions.snapshot(context)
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
    // Used for single items on the permissions screen; the grant result is ignored and only the
    // snapshot is refreshed.
    val permLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            perms.value = Permissions.snapshot(context)
        }
    // Denial only shows a toast; dailySmsEnabled stays as the user set it.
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

    // Checks each runtime permission against the current grant state. With nothing missing, the
    // dialog opens at once; otherwise the decision moves to enablePermsLauncher's callback.
    val requestMissingPerms = {
        val missing = Permissions.runtimePerms.filter {
            ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            showEnableDialog.value = true
        } else {
            enablePermsLauncher.launch(missing.toTypedArray())
        }
    }

    // The first snapshot makes perms non-null, so permissionsLoaded turns true.
    LaunchedEffect(Unit) { perms.value = Permissions.snapshot(context) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer, and onDispose removes it.
    // ON_RESUME catches permissions changed in system or vendor settings screens opened from here,
    // and it also asks the engine to resync its session.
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

    LaunchedEffect(screen.value, refreshToken.intValue) {
        if (screen.value == GuardianScreen.LOG.name) {
            // Reads the last 200 lines of the event log; other screens leave logLines as it was.
            logLines.value = ServiceLocator.eventLog.tail(200)
        }
    }

    // A null pick shows the same toast as a failed launch. A contact without a name is stored with
    // an empty name. take keeps the earliest entries, so when the list already holds MAX_CONTACTS
    // entries, the new one is dropped, yet ConfigChanged is still sent.
    val contactPickerLauncher =
        rememberLauncherForActivityResult(PickPhoneContact()) { picked ->
            if (picked != null) {
                ServiceLocator.store.updateConfig { current ->
                    current.copy(
                        contacts = (current.contacts + EmergencyContact(picked.name ?: "", picked.number))
                            .take(GuardConfig.MAX_CONTACTS),
                    )
                }
                ServiceLocator.engine.handle(Event.ConfigChanged)
            } else {
                Toast.makeText(context, "未找到通讯录应用", Toast.LENGTH_SHORT).show()
            }
        }

    // Enabled only off HOME, so back on HOME goes to the host, while any other screen returns to
    // HOME.
    BackHandler(enabled = screen.value != GuardianScreen.HOME.name) {
        screen.value = GuardianScreen.HOME.name
    }

    // The holder is created once, but apply runs on every recomposition. Each callback is
    // reassigned so it captures current values; onTestCall needs the latest config.contacts.
    val callbacks = remember {
        GuardianHomeCallbacks()
    }.apply {
        // Enabling is two steps: this request ensures permissions and shows the dialog, and
        // onEnableConfirmed hides it and sends EnabledChanged(true); disabling has no
        // confirmation.
        onEnableRequest = {
            requestMissingPerms()
        }
        onEnableConfirmed = {
            showEnableDialog.value = false
            ServiceLocator.engine.handle(Event.EnabledChanged(true))
        }
        onDismissEnable = { showEnableDialog.value = false }
        onDisable = { ServiceLocator.engine.handle(Event.EnabledChanged(false)) }
        onImOk = { ServiceLocator.engine.handle(Event.ImOk) }
        onAlertNow = { ServiceLocator.engine.handle(Event.AlertNow) }
        onAddFromContacts = {
            runCatching { contactPickerLauncher.launch(Unit) }.onFailure {
                Toast.makeText(context, "未找到通讯录应用", Toast.LENGTH_SHORT).show()
            }
        }
        // Name and number are only trimmed here; like picked contacts, the list is capped at
        // MAX_CONTACTS.
        onAddManual = { name, number ->
            ServiceLocator.store.updateConfig { current ->
                current.copy(
                    contacts = (current.contacts + EmergencyContact(name.trim(), number.trim()))
                        .take(GuardConfig.MAX_CONTACTS),
                )
            }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        // Removes by position; an index outside the list leaves it unchanged, but ConfigChanged is
        // still sent.
        onRemoveContact = { index ->
            ServiceLocator.store.updateConfig { current ->
                current.copy(contacts = current.contacts.filterIndexed { i, _ -> i != index })
            }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onMoveContact = { from, to ->
            ServiceLocator.store.updateConfig { current ->
                val list = current.contacts.toMutableList()
                // removeAt runs before add. For example, with [A, B, C], from 0 and to 2 gives [B,
                // C] and then [B, C, A]. Out-of-range indices leave the order as is.
                if (from in list.indices && to in list.indices) list.add(to, list.removeAt(from))
                current.copy(contacts = list)
            }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onAnswerPolicy = { policy ->
            ServiceLocator.store.updateConfig { it.copy(answerPolicy = policy) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onThresholdHours = { hours ->
            ServiceLocator.store.updateConfig {
                // Hours become minutes clamped to the threshold range.
                it.copy(thresholdMinutes = (hours * 60).coerceIn(GuardConfig.MIN_THRESHOLD_MINUTES, GuardConfig.MAX_THRESHOLD_MINUTES))
            }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        // Stored as given with no clamping here, unlike the threshold.
        onConfirmMinutes = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(confirmWindowMinutes = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        // The flag is saved before the permission check, so it stays on even if SEND_SMS is then
        // denied.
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
            ServiceLocator.store.updateConfig { it.copy(dailySmsMinuteOfDay = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onQuietEnabled = { enabled ->
            ServiceLocator.store.updateConfig { it.copy(quietEnabled = enabled) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onQuietStart = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(quietStartMinuteOfDay = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onQuietEnd = { minutes ->
            ServiceLocator.store.updateConfig { it.copy(quietEndMinuteOfDay = minutes) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onDevFastThresholds = { enabled ->
            ServiceLocator.store.updateConfig { it.copy(devFastThresholds = enabled) }
            ServiceLocator.engine.handle(Event.ConfigChanged)
        }
        onOpenSettings = { screen.value = GuardianScreen.SETTINGS.name }
        onOpenRequiredPermissions = {
            permMode.value = PermissionPageMode.REQUIRED_RUNTIME
            screen.value = GuardianScreen.PERMISSIONS.name
        }
        onOpenPermissions = {
            permMode.value = PermissionPageMode.ALL
            screen.value = GuardianScreen.PERMISSIONS.name
        }
        onOpenDrill = { screen.value = GuardianScreen.DRILL.name }
        onStartDrill = { minutes -> ServiceLocator.engine.handle(Event.DrillStart(minutes)) }
        onStopDrill = { ServiceLocator.engine.handle(Event.DrillStop) }
        onDrillContactAnswer = { index, sms, call ->
            ServiceLocator.engine.handle(Event.DrillContactAnswer(index, sms, call))
        }
        // Marks a manual item as confirmed for the key, together with this build's fingerprint.
        onConfirmManual = { key -> ServiceLocator.store.confirmManual(key, fingerprint) }
        // A runtime permission is requested in place; any other item opens its settings screen.
        onPermItem = { item ->
            val settingsIntent = item.settingsIntent
            if (item.runtimePermission != null) {
                permLauncher.launch(item.runtimePermission)
            } else if (settingsIntent != null) {
                // A failed startActivity is swallowed, so the tap does nothing.
                runCatching { context.startActivity(settingsIntent) }
            } else {
                // Items without their own settings screen are handed back to the caller.
                onExit()
            }
        }
        onOpenLog = { screen.value = GuardianScreen.LOG.name }
        onForceDeadline = { ServiceLocator.engine.handle(Event.ForceDeadline) }
        // With SEND_SMS granted, the engine is handed the same DailySmsAlarm event as the
        // scheduled send. Otherwise only the permission is requested, and the send is not retried
        // after a grant.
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
        // Calls only the first valid contact's number and does nothing when there is none; config
        // is the value read in this recomposition.
        onTestCall = {
            config.validContacts.firstOrNull()?.let { ServiceLocator.telecom.placeCall(it.number) }
        }
    }

    // Rebuilt on every recomposition, including each clock tick. manualItems is computed once.
    // Anomalies are recomputed only when the snapshot, config or state change. perms falls back to
    // an empty list while permissionsLoaded is false. debuggable comes from the app's manifest
    // flag.
    val ui = GuardianHomeUi(
        config = config,
        state = state,
        perms = perms.value.orEmpty(),
        manualItems = remember { Permissions.manualItems(context) },
        manualConfirmed = manualConfirmed,
        permissionsLoaded = perms.value != null,
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
        versionCode = versionCode,
        fingerprint = fingerprint,
        anomalies = remember(perms.value, config, state) { Permissions.anomalyReasons(context) },
        confirmingEnable = showEnableDialog.value,
        now = now,
    )

    // valueOf throws on a name that is not a GuardianScreen constant; the names stored here always
    // come from the enum.
    when (GuardianScreen.valueOf(screen.value)) {
        GuardianScreen.HOME -> GuardianHome(
            ui = ui,
            callbacks = callbacks,
            options = options,
        )
        GuardianScreen.SETTINGS -> GuardianSettings(
            ui = ui,
            callbacks = callbacks,
            onBack = { screen.value = GuardianScreen.HOME.name },
        )
        // Grant taps reuse onPermItem. The other actions open the app details, battery or
        // autostart pages through OemSettings, and the resume observer picks up any changes made
        // there.
        GuardianScreen.PERMISSIONS -> GuardianPermissions(
            ui = ui,
            mode = permMode.value,
            onGrant = callbacks.onPermItem,
            onConfirmManual = callbacks.onConfirmManual,
            onOpenAppDetails = { OemSettings.openAppDetails(context) },
            onOpenBattery = { OemSettings.openBattery(context) },
            onOpenAutostart = { OemSettings.openAutostart(context) },
            onBack = { screen.value = GuardianScreen.HOME.name },
        )
        GuardianScreen.DRILL -> GuardianDrill(
            ui = ui,
            callbacks = callbacks,
            onBack = { screen.value = GuardianScreen.HOME.name },
        )
        // The log screen gets only the lines and a refresh that bumps refreshToken, not the shared
        // ui or callbacks.
        GuardianScreen.LOG -> GuardianLog(
            lines = logLines.value,
            onRefresh = {
                refreshToken.intValue += 1
            },
            onBack = { screen.value = GuardianScreen.HOME.name },
        )
    }
}
