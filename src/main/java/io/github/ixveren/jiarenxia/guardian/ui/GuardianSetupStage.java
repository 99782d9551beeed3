/*
 * Six constants, CHECKING through READY, in a declaration order that fixes their ordinals; the
 * entries list is built once from values().
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public enum GuardianSetupStage {
    CHECKING,
    RUNTIME_PERMISSIONS,
    CONTACT,
    SYSTEM_SETTINGS,
    DRILL,
    READY;

    private static final kotlin.enums.EnumEntries<GuardianSetupStage> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<GuardianSetupStage> getEntries() {
        return ENTRIES;
    }
}
