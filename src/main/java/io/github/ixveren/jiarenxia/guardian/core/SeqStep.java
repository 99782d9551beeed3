/*
 * Names the steps of the sequential notify run, from IDLE to DONE in declared order.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 依次通知序列步骤 */
public enum SeqStep {
    IDLE,
    START,
    DIALING,
    CHECKING,
    ROUND_WAIT,
    DONE
}
