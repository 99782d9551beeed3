/*
 * Single-argument callback that passes flag and the argument to one of four handlers, chosen by
 * mode. Mode is fixed at construction.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.core.GuardConfig;

public final class GuardConfigLambda implements n5.c_2 {
    public final int mode;
    public final boolean flag;

    public GuardConfigLambda(int mode, boolean flag) {
        this.mode = mode;
        this.flag = flag;
    }

    @Override // n5.c_2
    public final Object b(Object value) {
        // Modes 0, 1 and 2 need value to be a GuardConfig, or the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                return GuardianTabKt.updateConfigFlag(this.flag, (GuardConfig)value);
            case 1:
                return GuardianTabKt.updateConfigOption(this.flag, (GuardConfig)value);
            case 2:
                return GuardianTabKt.updateConfigSetting(this.flag, (GuardConfig)value);
            // Every mode outside 0 to 2, negative ones included, lands here and needs value to be
            // a p2.y_2.
            default:
                {
                    final boolean currentFlag = this.flag;
                    final p2.y_2 receiver = (p2.y_2)value;
                    p2.w_2.e(receiver, currentFlag);
                    return z4.m_2.a;
                }
        }
    }
}
