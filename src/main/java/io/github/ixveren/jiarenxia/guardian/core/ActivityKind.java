/*
 * Lists the user actions that count as activity, each with a fixed Chinese display label read
 * through getLabel.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 用户行为 */
public enum ActivityKind {
    UNLOCK("解锁手机"),
    LOCK_AFTER_USE("使用后熄屏"),
    CALL("通话"),
    MANUAL_IM_OK("手动确认平安"),
    USAGE_STATS("系统记录找回"),
    ENABLE("开启守护");

    private final String label;

    ActivityKind(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
