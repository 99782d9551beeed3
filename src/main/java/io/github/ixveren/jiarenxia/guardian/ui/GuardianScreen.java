/*
 * Five constants, HOME through LOG, plus an entries list built once from values(); getEntries
 * returns that same list.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public enum GuardianScreen {
    HOME,
    SETTINGS,
    PERMISSIONS,
    DRILL,
    LOG;

    private static final kotlin.enums.EnumEntries<GuardianScreen> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<GuardianScreen> getEntries() {
        return ENTRIES;
    }
}
