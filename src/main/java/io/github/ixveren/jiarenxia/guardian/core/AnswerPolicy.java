/*
 * Chooses whether the contact sequence stops at the first answer or calls everyone.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 紧急联系人接听后的流程策略 */
public enum AnswerPolicy {
    STOP_ON_ANSWER,
    CALL_ALL
}
