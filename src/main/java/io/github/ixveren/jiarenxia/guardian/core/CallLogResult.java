/*
 * Reports what Ports.queryOutgoingCall found in the call log for an outgoing call.
 */
package io.github.ixveren.jiarenxia.guardian.core;

public enum CallLogResult {
    ANSWERED,
    NOT_ANSWERED,
    NOT_FOUND,
    UNAVAILABLE
}
