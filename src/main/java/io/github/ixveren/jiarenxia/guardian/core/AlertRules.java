/*
 * Holds the fixed timing and count limits of the alert flow, as millisecond durations and plain
 * counts.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 报警流程阈值 */
public final class AlertRules {

    private AlertRules() {}

    /**
     * 3 * 60 * 1000 = 180000 ms, or three minutes; the L suffix makes the whole constant a long.
     */
    public static final long ROUND_INTERVAL_MS = 3 * 60 * 1000L;
    public static final long CALL_FALLBACK_MS = 3 * 60 * 1000L;
    public static final long CALL_FALLBACK_RECHECK_MS = 60 * 1000L;
    public static final long CALL_LOG_DELAY_MS = 3 * 1000L;
    public static final long CALL_LOG_RETRY_MS = 5 * 1000L;
    public static final long CALL_LOG_SINCE_TOLERANCE_MS = 10 * 1000L;
    public static final int CALL_LOG_MAX_CHECKS = 4;
    public static final int MAX_ROUNDS = 2;
}
