/*
 * Gathers the side effects the core needs from the platform behind one interface: alarms, ringing,
 * notifications, service control, logging, device, battery and call state, calls and SMS. Drill
 * alarms and ringing have their own methods, kept apart from the live alert ones.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 对外副作用接口 */
public interface Ports {

    /**
     * Every schedule* argument is a wall-clock time in milliseconds, except scheduleWatchdog, which
     * takes a delay.
     */
    void scheduleConfirmEnd(long triggerAtMillis);

    void scheduleDeadline(long triggerAtMillis);

    void scheduleCallCheck(long triggerAtMillis);

    void scheduleCallFallback(long triggerAtMillis);

    void scheduleNextRound(long triggerAtMillis);

    void scheduleWatchdog(long delayMillis);

    void scheduleDailySms(long triggerAtMillis);

    void cancelConfirmAndAlert();

    void cancelCallAlarms();

    void cancelAll();

    boolean isDeviceInUse();

    void startConfirmRinging(long confirmEnd);

    void stopRinging();

    void showConfirmNotification(long confirmEnd);

    void showAlertedNotification(long alertedAt);

    void scheduleDrillAlarm(long triggerAtMillis);

    void startDrillRinging(long confirmEnd);

    void scheduleDrillConfirmEnd(long triggerAtMillis);

    void cancelDrill();

    long elapsedRealtime();

    void stopService();

    void ensureServiceRunning();

    void log(String tag, String message);

    String buildFingerprint();

    long appVersionCode();

    BatteryStatus batteryStatus();

    boolean isInCall();

    /** 返回系统事件中漏检的解锁时刻 */
    Long reconcileMissedUnlockSince(long windowStart);

    /**
     * Returns one of four CallLogResult values rather than a boolean, so callers must tell an
     * unanswered call apart from an entry not found or an unreadable log.
     */
    CallLogResult queryOutgoingCall(String number, long sinceMillis);

    boolean placeCall(String number);

    /**
     * Each message carries its SmsKind and an int receiverKey beside the number and the text.
     */
    boolean sendSms(String number, String text, SmsKind kind, int receiverKey);
}
