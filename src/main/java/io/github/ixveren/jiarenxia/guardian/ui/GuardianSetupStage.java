package io.github.ixveren.jiarenxia.guardian.ui;

public enum GuardianSetupStage {
    CHECKING,
    RUNTIME_PERMISSIONS,
    CONTACT,
    SYSTEM_SETTINGS,
    DRILL,
    READY;

    /**
     * Built once from values(); getEntries always returns this same object.
     */
    private static final h5.a_2 $ENTRIES = p5.a_2.C(values());

    public static h5.a_2 getEntries() {
        return $ENTRIES;
    }
}
