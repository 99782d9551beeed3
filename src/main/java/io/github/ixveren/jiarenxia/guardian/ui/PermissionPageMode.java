/*
 * Two constants, REQUIRED_RUNTIME and ALL, with an entries list built once from values() and
 * returned by getEntries.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public enum PermissionPageMode {
    REQUIRED_RUNTIME,
    ALL;

    private static final kotlin.enums.EnumEntries<PermissionPageMode> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<PermissionPageMode> getEntries() {
        return ENTRIES;
    }
}
