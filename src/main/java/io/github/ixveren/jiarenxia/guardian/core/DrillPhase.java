/*
 * Names the stages a drill can be in, NONE among them, in declared order.
 */
package io.github.ixveren.jiarenxia.guardian.core;

public enum DrillPhase {
    NONE,
    WAIT_LOCK,
    WAITING,
    RINGING,
    CALLING,
    ASK_ANSWER
}
