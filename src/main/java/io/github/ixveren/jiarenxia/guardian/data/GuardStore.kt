/*
 * Persists the guardian's settings and the engine's state machine as flat keys in one
 * device-protected SharedPreferences file, and mirrors each save into StateFlows that observers
 * collect. loadConfig and loadState rebuild immutable value objects from the keys, with a default
 * for every missing or unreadable key. saveConfig and saveState put every field into one editor,
 * apply it once and then publish the value. Nested values (call sequences, drill records) are
 * flattened under string prefixes by paired helpers, so each writer and its reader must agree on
 * key suffixes. Human confirmations are a key set bound to one fingerprint, and a new fingerprint
 * discards the old set.
 */
package io.github.ixveren.jiarenxia.guardian.data

import android.content.Context
import android.content.SharedPreferences
import io.github.ixveren.jiarenxia.guardian.core.ActivityKind
import io.github.ixveren.jiarenxia.guardian.core.AnswerPolicy
import io.github.ixveren.jiarenxia.guardian.core.CallSeq
import io.github.ixveren.jiarenxia.guardian.core.Drill
import io.github.ixveren.jiarenxia.guardian.core.DrillContactResult
import io.github.ixveren.jiarenxia.guardian.core.DrillOutcome
import io.github.ixveren.jiarenxia.guardian.core.DrillPhase
import io.github.ixveren.jiarenxia.guardian.core.DrillResult
import io.github.ixveren.jiarenxia.guardian.core.DrillRules
import io.github.ixveren.jiarenxia.guardian.core.EmergencyContact
import io.github.ixveren.jiarenxia.guardian.core.GuardConfig
import io.github.ixveren.jiarenxia.guardian.core.GuardEngine
import io.github.ixveren.jiarenxia.guardian.core.GuardState
import io.github.ixveren.jiarenxia.guardian.core.Phase
import io.github.ixveren.jiarenxia.guardian.core.SeqStep
import kotlinx.coroutines.flow.MutableStateFlow

/** 持久配置(联系人/策略/阈值/策划...) + 引擎状态机状态, 存到 SharedPreferences. */
class GuardStore(context: Context) : GuardEngine.Store {
  // 调试包才允许测试模式
  private val debuggable: Boolean = (context.applicationInfo.flags and
      android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
  // 用设备保护存储：重启后、解锁前就可用。
  private val prefs: SharedPreferences =
      context.createDeviceProtectedStorageContext().getSharedPreferences("guardian", Context.MODE_PRIVATE)

  /**
   * Property initializers run in declaration order, so this loadConfig call needs prefs (declared
   * above) to exist already. Only saveConfig, also reached through updateConfig, changes this flow
   * afterwards.
   */
  val configFlow = MutableStateFlow(loadConfig())

  /**
   * Filled from disk at construction, so collectors see the persisted phase after a restart;
   * saveState is the only writer afterwards.
   */
  val stateFlow = MutableStateFlow(loadState())

  /** 已被真人确认的 key 集合 */
  val manualFlow = MutableStateFlow<Set<String>>(
      prefs.getStringSet(K_MANUAL_KEYS, emptySet()) ?: emptySet())

  /**
   * Read straight from prefs on each get, with no flow behind it, so nothing is notified when it
   * changes; apply() makes the new value visible to the next get at once.
   */
  var permsRequested: Boolean
    get() = prefs.getBoolean(K_PERMS_REQUESTED, false)
    set(v) { prefs.edit().putBoolean(K_PERMS_REQUESTED, v).apply() }

  /**
   * Runs under the instance lock, as updateConfig relies on for its read-modify-write.
   */
  @Synchronized override fun loadConfig(): GuardConfig {
    // 联系人: 新键 contacts_count 优先; 否则迁移旧单号键(contact_name/contact_number)
    val contacts = if (prefs.contains(K_CONTACTS_COUNT)) {
      // The count is clamped, so a corrupted value such as -1 gives no contacts and a value above
      // GuardConfig.MAX_CONTACTS reads only that many slots; a missing slot gives empty name and
      // number.
      val n = prefs.getInt(K_CONTACTS_COUNT, 0).coerceIn(0, GuardConfig.MAX_CONTACTS)
      (0 until n).map { i ->
        EmergencyContact(prefs.getString("$K_CONTACT_PREFIX${i}_name", "") ?: "",
                         prefs.getString("$K_CONTACT_PREFIX${i}_number", "") ?: "")
      }
    } else {  // 旧版单号迁移: 读旧键, 下次落盘自动写成新键(saveConfig 会清理旧键)
      // The legacy branch runs only while contacts_count has never been written; saveConfig always
      // writes it, so this path is taken at most until the first save.
      val oldNum = prefs.getString(K_NUMBER, "") ?: ""
      // A stored name with a blank number gives no contact at all.
      if (oldNum.isBlank()) emptyList()
      else listOf(EmergencyContact(prefs.getString(K_NAME, "") ?: "", oldNum))
    }
    return GuardConfig(
        enabled = prefs.getBoolean(K_ENABLED, false), // 默认关
        contacts = contacts,
        answerPolicy = runCatching {
          // A missing key uses the default name, and a stored name that no longer matches an enum
          // constant makes valueOf throw; runCatching turns both cases into STOP_ON_ANSWER.
          AnswerPolicy.valueOf(prefs.getString(K_ANSWER_POLICY, AnswerPolicy.STOP_ON_ANSWER.name)!!)
        }.getOrDefault(AnswerPolicy.STOP_ON_ANSWER),
        thresholdMinutes = prefs.getInt(K_THRESHOLD_MIN, 480)
            .coerceIn(GuardConfig.MIN_THRESHOLD_MINUTES, GuardConfig.MAX_THRESHOLD_MINUTES),
        confirmWindowMinutes = prefs.getInt(K_CONFIRM_MIN, 2),
        dailySmsEnabled = prefs.getBoolean(K_DAILY_ENABLED, true),
        dailySmsMinuteOfDay = prefs.getInt(K_DAILY_MINUTE, 9 * 60),
        quietEnabled = prefs.getBoolean(K_QUIET_ENABLED, true),
        quietStartMinuteOfDay = prefs.getInt(K_QUIET_START, 23 * 60),
        quietEndMinuteOfDay = prefs.getInt(K_QUIET_END, 7 * 60),
        // 测试模式仅调试包有效: 即使 pref 残留, release 包也不生效
        devFastThresholds = debuggable && prefs.getBoolean(K_TEST_MODE, false))
  }

  /**
   * Every timestamp defaults to 0 when absent, and an unknown phase name falls back to MONITORING;
   * drill, records and the alert sequence come from the prefixed helpers below.
   */
  @Synchronized override fun loadState(): GuardState {
    // Null when the key is missing (saveState removes it for a null kind) or when the stored name
    // is not an ActivityKind.
    val lastActivityKind = prefs.getString(K_LAST_KIND, null)?.let {
      runCatching { ActivityKind.valueOf(it) }.getOrNull()
    }
    return GuardState(
        phase = runCatching { Phase.valueOf(prefs.getString(K_PHASE, Phase.MONITORING.name)!!) }
            .getOrDefault(Phase.MONITORING),
        lastActivityAt = prefs.getLong(K_LAST_AT, 0L),
        lastActivityKind = lastActivityKind,
        deadlineAt = prefs.getLong(K_DEADLINE, 0L),
        confirmEndAt = prefs.getLong(K_CONFIRM_END, 0L),
        nextDailySmsAt = prefs.getLong(K_NEXT_SMS, 0L),
        alertedAt = prefs.getLong(K_ALERTED_AT, 0L),
        selfDialing = prefs.getBoolean(K_SELF_DIALING, false),
        lastRingAt = prefs.getLong(K_LAST_RING, 0L),
        inUse = prefs.getBoolean(K_IN_USE, false),
        lastLockAt = prefs.getLong(K_LAST_LOCK, 0L),
        drill = loadDrill(),
        lastDrillResult = loadRecord("drill_result"),
        qualifiedPass = loadQualifiedPass(),
        alertSeq = loadSeq("alert_seq_"),
        alertSmsFlags = prefs.getInt(K_ALERT_SMS_FLAGS, 0))
  }

  /**
   * Contacts are written as contacts_count plus contact_<i>_name and contact_<i>_number. If the
   * list shrinks, slots above the new count stay in prefs but are ignored, because loadConfig
   * reads only 0 until count.
   */
  @Synchronized override fun saveConfig(c: GuardConfig) {
    val e = prefs.edit()
        .putBoolean(K_ENABLED, c.enabled)
        .putInt(K_CONTACTS_COUNT, c.contacts.size)
    c.contacts.forEachIndexed { i, ct ->
      e.putString("${K_CONTACT_PREFIX}${i}_name", ct.name)
      // Example: two contacts give contacts_count=2 and the keys contact_0_* and contact_1_*.
      e.putString("${K_CONTACT_PREFIX}${i}_number", ct.number)
    }
    // 清理旧版单号键(已迁移进新键)
    e.remove(K_NAME).remove(K_NUMBER)
        .putString(K_ANSWER_POLICY, c.answerPolicy.name)
        .putInt(K_THRESHOLD_MIN, c.thresholdMinutes)
        .putInt(K_CONFIRM_MIN, c.confirmWindowMinutes)
        .putBoolean(K_DAILY_ENABLED, c.dailySmsEnabled)
        .putInt(K_DAILY_MINUTE, c.dailySmsMinuteOfDay)
        .putBoolean(K_QUIET_ENABLED, c.quietEnabled)
        .putInt(K_QUIET_START, c.quietStartMinuteOfDay)
        .putInt(K_QUIET_END, c.quietEndMinuteOfDay)
        .putBoolean(K_TEST_MODE, c.devFastThresholds)
        .apply()
    // apply() updates the in-memory prefs before returning, so a loadConfig that follows already
    // sees c even before the disk write finishes.
    configFlow.value = c
  }

  /** 原子更新配置(读-改-写在同一把锁内, 避免开关与改字段并发互相覆盖) */
  @Synchronized fun updateConfig(transform: (GuardConfig) -> GuardConfig) {
    // JVM monitors are reentrant, so calling the synchronized loadConfig and saveConfig here while
    // holding the lock does not block. Another caller cannot slip a save between this read and
    // this write.
    saveConfig(transform(loadConfig()))
  }

  /**
   * All fields go into one editor with one apply(), so a later load sees either the whole old
   * state or the whole new state, never a mix of the two.
   */
  @Synchronized override fun saveState(s: GuardState) {
    val e = prefs.edit()
        .putString(K_PHASE, s.phase.name)
        .putLong(K_LAST_AT, s.lastActivityAt)
        .putString(K_LAST_KIND, s.lastActivityKind?.name)
        .putLong(K_DEADLINE, s.deadlineAt)
        .putLong(K_CONFIRM_END, s.confirmEndAt)
        .putLong(K_NEXT_SMS, s.nextDailySmsAt)
        .putLong(K_ALERTED_AT, s.alertedAt)
        .putBoolean(K_SELF_DIALING, s.selfDialing)
        .putLong(K_LAST_RING, s.lastRingAt)
        .putBoolean(K_IN_USE, s.inUse)
        .putLong(K_LAST_LOCK, s.lastLockAt)
        .putString(K_DRILL_PHASE, s.drill.phase.name)
        .putInt(K_DRILL_WAIT_MIN, s.drill.waitMinutes)
        .putLong(K_DRILL_STARTED, s.drill.startedAt)
        .putLong(K_DRILL_LOCKED, s.drill.lockedAt)
        .putLong(K_DRILL_PLANNED, s.drill.plannedAt)
        .putLong(K_DRILL_PLANNED_ELAPSED, s.drill.plannedAtElapsed)
        .putLong(K_DRILL_FIRED, s.drill.firedAt)
        .putLong(K_DRILL_SHOWN_AT, s.drill.screenShownAt)
        .putBoolean(K_DRILL_SHOWN_LOCKED, s.drill.screenShownLocked)
        .putLong(K_DRILL_CONFIRM_END, s.drill.confirmEndAt)
        .putString(K_DRILL_CONTACTS_KEY, s.drill.contactsKey)
        .putBoolean(K_DRILL_SMS_SENT, s.drill.smsSentFlag)
        .putInt(K_DRILL_SMS_SUBMITTED, s.drill.smsSubmittedMask)
        .putInt(K_DRILL_SMS_OK, s.drill.smsOkMask)
        .putInt(K_DRILL_SMS_FAIL, s.drill.smsFailMask)
        .putInt(K_DRILL_ASK_INDEX, s.drill.askIndex)
        .putInt(K_DRILL_SMS_CONFIRMED, s.drill.smsConfirmedMask)
        .putInt(K_DRILL_CALL_CONFIRMED, s.drill.callConfirmedMask)
        .putInt(K_ALERT_SMS_FLAGS, s.alertSmsFlags)
    // Both prefixes must match the loadSeq calls in loadState and loadDrill.
    writeSeq(e, "alert_seq_", s.alertSeq)
    writeSeq(e, "drill_seq_", s.drill.calls)
    // These prefixes must match loadState and loadQualifiedPass, and drill_qual is tied to
    // K_DRILL_QUAL_HAS.
    writeRecord(e, "drill_result", s.lastDrillResult)
    // This always writes drill_qual_has as true or false. After the first saveState,
    // loadQualifiedPass therefore stops promoting the legacy drill_result record.
    writeRecord(e, "drill_qual", s.qualifiedPass)
    // The editor is applied only after every helper has added its keys, so the whole state lands
    // in one batch.
    e.apply()
    // The flow is updated after apply(), so a collector that reloads from prefs reads the same
    // state it was sent.
    stateFlow.value = s
  }

  /** 真人确认: 记 key + 指纹. 指纹变了, 旧确认自动作废(见 isManualConfirmed). */
  @Synchronized fun confirmManual(key: String, fingerprint: String) {
    // With no fingerprint stored yet, getString returns null, so the first confirmation always
    // starts a new set.
    val sameFingerprint = prefs.getString(K_MANUAL_FP, null) == fingerprint
    // The set from getStringSet must not be modified in place, so it is copied before the key is
    // added. Example: stored fingerprint A with {x}, then confirmManual("y", "B") stores {y} under
    // B.
    val keys = (if (sameFingerprint) (prefs.getStringSet(K_MANUAL_KEYS, emptySet()) ?: emptySet()).toMutableSet()
    else mutableSetOf())
    keys.add(key)
    // The set and its fingerprint are written in one editor, so they always change together.
    prefs.edit().putStringSet(K_MANUAL_KEYS, keys).putString(K_MANUAL_FP, fingerprint).apply()
    // A read-only copy is published, so later changes to the local mutable set cannot reach
    // collectors.
    manualFlow.value = keys.toSet()
  }

  /** 当前 key 是否已被真人确认: 必须指纹与记录相同, 否则视作作废. */
  fun isManualConfirmed(key: String, fingerprint: String): Boolean {
    // Not synchronized: it reads the current in-memory prefs. Without a stored fingerprint the
    // comparison fails and every key reports false.
    if (prefs.getString(K_MANUAL_FP, null) != fingerprint) return false
    return (prefs.getStringSet(K_MANUAL_KEYS, emptySet()) ?: emptySet()).contains(key)
  }

  /** 已记录的指纹与当前不同 = 记录里的确认都已过期 */
  fun manualFingerprintStale(currentFp: String): Boolean =
      prefs.getString(K_MANUAL_FP, null) != null && prefs.getString(K_MANUAL_FP, null) != currentFp

  /** 撤销某条真人确认 */
  @Synchronized fun revokeManual(key: String) {
    // Removal ignores the stored fingerprint, and the fingerprint itself is kept.
    val keys = (prefs.getStringSet(K_MANUAL_KEYS, emptySet()) ?: emptySet()).toMutableSet()
    // A key that is not in the set causes no write and no flow emission.
    if (keys.remove(key)) { prefs.edit().putStringSet(K_MANUAL_KEYS, keys).apply(); manualFlow.value = keys.toSet() }
  }

  // ---- 演练 ----

  private fun loadSeq(p: String): CallSeq = CallSeq(
      step = runCatching { SeqStep.valueOf(prefs.getString(p + "step", SeqStep.IDLE.name)!!) }
          .getOrDefault(SeqStep.IDLE),
      startedAt = prefs.getLong(p + "started_at", 0L),
      round = prefs.getInt(p + "round", 0),
      index = prefs.getInt(p + "index", 0),
      dialedAt = prefs.getLong(p + "dialed_at", 0L),
      dialedNumber = prefs.getString(p + "dialed_number", "") ?: "",
      offhookSeen = prefs.getBoolean(p + "offhook_seen", false),
      checks = prefs.getInt(p + "checks", 0),
      placedMask = prefs.getInt(p + "placed_mask", 0),
      answeredMask = prefs.getInt(p + "answered_mask", 0),
      roundAnsweredMask = prefs.getInt(p + "round_answered_mask", 0),
      nextRoundAt = prefs.getLong(p + "next_round_at", 0L))

  /**
   * Only adds to the caller's editor and never applies it. The suffixes here must match loadSeq
   * field for field, or a reload silently gets the defaults.
   */
  private fun writeSeq(e: SharedPreferences.Editor, p: String, seq: CallSeq) {
    e.putString(p + "step", seq.step.name)
        .putLong(p + "started_at", seq.startedAt)
        .putInt(p + "round", seq.round)
        .putInt(p + "index", seq.index)
        .putLong(p + "dialed_at", seq.dialedAt)
        .putString(p + "dialed_number", seq.dialedNumber)
        .putBoolean(p + "offhook_seen", seq.offhookSeen)
        .putInt(p + "checks", seq.checks)
        .putInt(p + "placed_mask", seq.placedMask)
        .putInt(p + "answered_mask", seq.answeredMask)
        .putInt(p + "round_answered_mask", seq.roundAnsweredMask)
        .putLong(p + "next_round_at", seq.nextRoundAt)
  }

  /**
   * Reads the flat drill_* keys plus the drill_seq_ call sequence; a missing or unknown phase name
   * falls back to NONE.
   */
  private fun loadDrill(): Drill = Drill(
      phase = runCatching { DrillPhase.valueOf(prefs.getString(K_DRILL_PHASE, DrillPhase.NONE.name)!!) }
          .getOrDefault(DrillPhase.NONE),
      waitMinutes = prefs.getInt(K_DRILL_WAIT_MIN, 0),
      startedAt = prefs.getLong(K_DRILL_STARTED, 0L),
      lockedAt = prefs.getLong(K_DRILL_LOCKED, 0L),
      plannedAt = prefs.getLong(K_DRILL_PLANNED, 0L),
      plannedAtElapsed = prefs.getLong(K_DRILL_PLANNED_ELAPSED, 0L),
      firedAt = prefs.getLong(K_DRILL_FIRED, 0L),
      screenShownAt = prefs.getLong(K_DRILL_SHOWN_AT, 0L),
      screenShownLocked = prefs.getBoolean(K_DRILL_SHOWN_LOCKED, false),
      confirmEndAt = prefs.getLong(K_DRILL_CONFIRM_END, 0L),
      contactsKey = prefs.getString(K_DRILL_CONTACTS_KEY, "") ?: "",
      calls = loadSeq("drill_seq_"),
      smsSentFlag = prefs.getBoolean(K_DRILL_SMS_SENT, false),
      smsSubmittedMask = prefs.getInt(K_DRILL_SMS_SUBMITTED, 0),
      smsOkMask = prefs.getInt(K_DRILL_SMS_OK, 0),
      smsFailMask = prefs.getInt(K_DRILL_SMS_FAIL, 0),
      askIndex = prefs.getInt(K_DRILL_ASK_INDEX, 0),
      smsConfirmedMask = prefs.getInt(K_DRILL_SMS_CONFIRMED, 0),
      callConfirmedMask = prefs.getInt(K_DRILL_CALL_CONFIRMED, 0))

  /**
   * A record is stored as <p>_has plus <p>_<field> keys and a <p>_cr_<i>_* list of contact
   * results.
   */
  private fun writeRecord(e: SharedPreferences.Editor, p: String, r: DrillResult?) {
    // For null only the flag is cleared; the old field keys stay on disk but are ignored, because
    // loadRecord checks _has first.
    if (r == null) { e.putBoolean(p + "_has", false); return }
    e.putBoolean(p + "_has", true)
        .putString(p + "_outcome", r.outcome.name)
        .putString(p + "_reason", r.reason)
        .putInt(p + "_wait_min", r.waitMinutes)
        .putLong(p + "_planned_at", r.plannedAt)
        .putLong(p + "_fired_at", r.firedAt)
        .putLong(p + "_delay_ms", r.delayMillis)
        .putBoolean(p + "_on_time", r.onTime)
        .putBoolean(p + "_fullscreen", r.fullscreenOk)
        .putLong(p + "_finished_at", r.finishedAt)
        .putLong(p + "_version_code", r.versionCode)
        .putString(p + "_fingerprint", r.fingerprint)
        .putInt(p + "_schema", r.schema)
        .putString(p + "_contacts_key", r.contactsKey)
        .putInt(p + "_cr_count", r.contactResults.size)
    // Entries beyond a shorter new list remain in prefs, but loadRecord reads only _cr_count of
    // them.
    r.contactResults.forEachIndexed { i, cr ->
      e.putString("${p}_cr_${i}_name", cr.name)
          .putString("${p}_cr_${i}_number", cr.number)
          .putBoolean("${p}_cr_${i}_sms", cr.smsSent)
          .putBoolean("${p}_cr_${i}_call", cr.callAnswered)
          .putBoolean("${p}_cr_${i}_sms_ok", cr.smsConfirmed)
          .putBoolean("${p}_cr_${i}_call_ok", cr.callConfirmed)
    }
  }

  /**
   * Returns null unless _has is true; each field then falls back to a default when its key is
   * missing.
   */
  private fun loadRecord(p: String): DrillResult? {
    if (!prefs.getBoolean(p + "_has", false)) return null
    // 旧版无 contacts_key: 由旧单号键 _contact 推算, 都没有则为空
    val contactsKey = prefs.getString(p + "_contacts_key", null)
        ?: prefs.getString(p + "_contact", null)?.let { DrillRules.contactsKey(listOf(EmergencyContact(number = it))) }
        ?: ""
    // 损坏的负计数按空处理
    val crCount = prefs.getInt(p + "_cr_count", 0).coerceAtLeast(0)
    // Example: _cr_count=2 reads indexes 0 and 1, and a missing field inside an entry reads as an
    // empty string or false.
    val contactResults = List(crCount) { i ->
      DrillContactResult(prefs.getString("${p}_cr_${i}_name", "") ?: "",
          prefs.getString("${p}_cr_${i}_number", "") ?: "",
          prefs.getBoolean("${p}_cr_${i}_sms", false),
          prefs.getBoolean("${p}_cr_${i}_call", false),
          prefs.getBoolean("${p}_cr_${i}_sms_ok", false),
          prefs.getBoolean("${p}_cr_${i}_call_ok", false))
    }
    // The defaults mark fields the stored record never had: delayMillis and versionCode -1, schema
    // 1, and an outcome of ABORTED when it is missing or unreadable.
    return DrillResult(
        outcome = runCatching { DrillOutcome.valueOf(prefs.getString(p + "_outcome", DrillOutcome.ABORTED.name)!!) }
            .getOrDefault(DrillOutcome.ABORTED),
        reason = prefs.getString(p + "_reason", "") ?: "",
        waitMinutes = prefs.getInt(p + "_wait_min", 0),
        plannedAt = prefs.getLong(p + "_planned_at", 0L),
        firedAt = prefs.getLong(p + "_fired_at", 0L),
        delayMillis = prefs.getLong(p + "_delay_ms", -1L),
        onTime = prefs.getBoolean(p + "_on_time", false),
        fullscreenOk = prefs.getBoolean(p + "_fullscreen", false),
        finishedAt = prefs.getLong(p + "_finished_at", 0L),
        versionCode = prefs.getLong(p + "_version_code", -1L),
        fingerprint = prefs.getString(p + "_fingerprint", "") ?: "",
        contactsKey = contactsKey,
        schema = prefs.getInt(p + "_schema", 1),
        contactResults = contactResults)
  }

  /** 合格通过记录; 尚无 drill_qual 时由 drill_result(PASSED 且等待 ≥30 分钟)升格 */
  private fun loadQualifiedPass(): DrillResult? {
    // 已写新键则以它为准
    if (prefs.contains(K_DRILL_QUAL_HAS)) {
      // Once the flag exists it alone decides: false yields null even if drill_result would
      // qualify.
      return if (prefs.getBoolean(K_DRILL_QUAL_HAS, false)) loadRecord("drill_qual") else null
    }
    // Reached only before any saveState has written drill_qual_has.
    val legacy = loadRecord("drill_result") ?: return null
    // The legacy record is promoted only when its outcome is PASSED and its wait is at least
    // DrillRules.MIN_QUALIFY_MINUTES; otherwise there is no qualified pass.
    return if (legacy.outcome == DrillOutcome.PASSED && legacy.waitMinutes >= DrillRules.MIN_QUALIFY_MINUTES) legacy else null
  }

  /**
   * These strings are the on-disk format, so renaming a value orphans data already stored under
   * the old key.
   */
  companion object {
    private const val K_ENABLED = "enabled"
    private const val K_NAME = "contact_name"
    /**
     * Legacy single-contact keys: loadConfig reads them only without contacts_count, and
     * saveConfig removes them.
     */
    private const val K_NUMBER = "contact_number"
    // 多联系人(≤3): 新键 count + 逐条; 旧单号键保留兼容迁移
    private const val K_CONTACTS_COUNT = "contacts_count"
    /**
     * Indexed keys such as contact_0_name share this prefix with the legacy keys above, but the
     * digit after the prefix keeps the two sets from colliding.
     */
    private const val K_CONTACT_PREFIX = "contact_"
    private const val K_ANSWER_POLICY = "answer_policy"
    private const val K_THRESHOLD_MIN = "threshold_minutes"
    private const val K_CONFIRM_MIN = "confirm_window_minutes"
    private const val K_DAILY_ENABLED = "daily_sms_enabled"
    private const val K_DAILY_MINUTE = "daily_sms_minute"
    private const val K_QUIET_ENABLED = "quiet_enabled"
    private const val K_QUIET_START = "quiet_start_minute"
    private const val K_QUIET_END = "quiet_end_minute"
    /**
     * Accessed only through permsRequested; it belongs to neither config nor state.
     */
    private const val K_PERMS_REQUESTED = "perms_requested"
    /**
     * Written freely by saveConfig, but loadConfig honours it only in a debuggable build.
     */
    private const val K_TEST_MODE = "test_mode"
    private const val K_MANUAL_KEYS = "manual_confirmed_keys"
    /**
     * The fingerprint that every key in manual_confirmed_keys belongs to.
     */
    private const val K_MANUAL_FP = "manual_confirmed_fingerprint"
    private const val K_PHASE = "phase"
    private const val K_LAST_AT = "last_activity_at"
    private const val K_LAST_KIND = "last_activity_kind"
    private const val K_DEADLINE = "deadline_at"
    private const val K_CONFIRM_END = "confirm_end_at"
    private const val K_NEXT_SMS = "next_daily_sms_at"
    private const val K_ALERTED_AT = "alerted_at"
    private const val K_SELF_DIALING = "self_dialing"
    private const val K_LAST_RING = "last_ring_at"
    private const val K_IN_USE = "in_use"
    private const val K_LAST_LOCK = "last_lock_at"
    private const val K_DRILL_PHASE = "drill_phase"
    private const val K_DRILL_WAIT_MIN = "drill_wait_min"
    private const val K_DRILL_STARTED = "drill_started_at"
    private const val K_DRILL_LOCKED = "drill_locked_at"
    private const val K_DRILL_PLANNED = "drill_planned_at"
    private const val K_DRILL_PLANNED_ELAPSED = "drill_planned_elapsed"
    private const val K_DRILL_FIRED = "drill_fired_at"
    private const val K_DRILL_SHOWN_AT = "drill_shown_at"
    private const val K_DRILL_SHOWN_LOCKED = "drill_shown_locked"
    private const val K_DRILL_CONFIRM_END = "drill_confirm_end"
    private const val K_DRILL_CONTACTS_KEY = "drill_contacts_key"
    private const val K_DRILL_SMS_SENT = "drill_sms_sent"
    private const val K_DRILL_SMS_SUBMITTED = "drill_sms_submitted"
    private const val K_DRILL_SMS_OK = "drill_sms_ok"
    private const val K_DRILL_SMS_FAIL = "drill_sms_fail"
    private const val K_DRILL_ASK_INDEX = "drill_ask_index"
    private const val K_DRILL_SMS_CONFIRMED = "drill_sms_confirmed"
    private const val K_DRILL_CALL_CONFIRMED = "drill_call_confirmed"
    /**
     * Stored beside the alert_seq_ keys, outside the CallSeq fields.
     */
    private const val K_ALERT_SMS_FLAGS = "alert_sms_flags"
    /**
     * Must equal "drill_qual" + "_has" as built by writeRecord, because loadQualifiedPass probes
     * the flag through this constant.
     */
    private const val K_DRILL_QUAL_HAS = "drill_qual_has"
  }
}
