/*
 * Names the three ways a drill run can end: passed, failed or aborted.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 演练结束结果 */
public enum DrillOutcome {
    PASSED,
    FAILED,
    ABORTED
}
