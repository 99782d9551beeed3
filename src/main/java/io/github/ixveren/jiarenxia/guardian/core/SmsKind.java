/*
 * Names the message types an SMS can have, passed to Ports.sendSms with each text.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 短信文案类型 */
public enum SmsKind {
    DAILY,
    EMERGENCY,
    ANSWERED,
    SUMMARY,
    NO_ANSWER,
    RESOLVED,
    DRILL_TEST
}
