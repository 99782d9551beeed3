package io.github.ixveren.jiarenxia.guardian.core;

/** 对外副作用接口 */
public interface Ports {

    /**
     * Every schedule* argument is on the elapsedRealtime() clock, not wall time.
     */
    void scheduleConfirmEnd(long atElapsedRealtime);

    void scheduleDeadline(long atElapsedRealtime);

    void scheduleCallCheck(long atElapsedRealtime);

    void scheduleCallFallback(long atElapsedRealtime);

    void scheduleNextRound(long atElapsedRealtime);

    void scheduleWatchdog(long atElapsedRealtime);

    void scheduleDailySms(long atElapsedRealtime);

    /**
     * Three cancel levels: confirm and alert timers, call timers only, or everything.
     */
    void cancelConfirmAndAlert();

    void cancelCallAlarms();

    void cancelAll();

    boolean isDeviceInUse();

    void startConfirmRinging(long nowUptime);

    void stopRinging();

    void showConfirmNotification(long deadlineAt);

    void showAlertedNotification(long nextSmsAt);

    void scheduleDrillAlarm(long atElapsedRealtime);

    void startDrillRinging(long atElapsedRealtime);

    void scheduleDrillConfirmEnd(long atElapsedRealtime);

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
     * Unlike the schedulers, sinceWall is a wall-clock time.
     */
    CallLogResult queryOutgoingCall(String number, long sinceWall);

    boolean placeCall(String number);

    boolean sendSms(String number, String text, SmsKind kind, int receiverKey);
}
