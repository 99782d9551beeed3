/*
 * Names the main guard states, from monitoring through confirming and alerting to alerted.
 */
package io.github.ixveren.jiarenxia.guardian.core;

public enum Phase {
    MONITORING,
    CONFIRMING,
    ALERTING,
    ALERTED
}
