/*
 * Serves as a no-argument a_2 whose result comes from GuardianHomeKt using the stored callbacks:
 * kind 0 returns what answerPolicyPermissionsAction returns, any other kind what
 * answerPolicyAlertAction returns. Each call of a() invokes the target again and nothing is
 * cached.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import n5.a_2;

public final class GuardianHomeProvider implements a_2 {
    public final int kind;
    public final GuardianHomeCallbacks callbacks;

    public GuardianHomeProvider(GuardianHomeCallbacks guardianHomeCallbacks, int i) {
        this.kind = i;
        this.callbacks = guardianHomeCallbacks;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return GuardianHomeKt.answerPolicyPermissionsAction(this.callbacks);
            default:
                return GuardianHomeKt.answerPolicyAlertAction(this.callbacks);
        }
    }
}
