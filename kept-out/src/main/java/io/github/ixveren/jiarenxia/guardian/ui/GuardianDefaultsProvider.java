/*
 * No-argument supplier whose a() returns a value picked by mode, which is fixed in the
 * constructor. Modes 0 to 9 return GuardianHomeCallbacks handlers. Modes 10 to 17 return what the
 * GuardianTabKt create methods produce. Modes 18 to 28 return constants, static fields or the
 * result of h1_2.e, except that mode 21 throws. Any other mode returns a new f_2.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import e3.f_2;

import k0.l_2;

import app.ui.layout.h1_2;
import app.ui.layout.j2;
import app.ui.layout.q1_2;
import app.ui.layout.u1_2;
import app.ui.layout.v1_2;

import r0.m2_2;
import r0.s_2;

public final class GuardianDefaultsProvider implements n5.a_2 {
    public final int mode;

    public GuardianDefaultsProvider(int mode) {
        this.mode = mode;
    }

    @Override // n5.a_2
    public final Object a() {
        // Callers depend on each integer's case, so renumbering a case changes what existing call
        // sites receive.
        switch (this.mode) {
            case 0:
                return GuardianHomeCallbacks.openPermissionsHandler();
            case 1:
                return GuardianHomeCallbacks.openLogHandler();
            case 2:
                return GuardianHomeCallbacks.sendSmsHandler();
            case 3:
                return GuardianHomeCallbacks.openDrillHandler();
            case 4:
                return GuardianHomeCallbacks.stopDrillHandler();
            case 5:
                return GuardianHomeCallbacks.dismissEnableHandler();
            case 6:
                return GuardianHomeCallbacks.disableHandler();
            case 7:
                return GuardianHomeCallbacks.imOkHandler();
            case 8:
                return GuardianHomeCallbacks.alertNowHandler();
            case 9:
                return GuardianHomeCallbacks.addFromContactsHandler();
            case 10:
                return GuardianTabKt.createTabState();
            case 11:
                return GuardianTabKt.createDialogState();
            case 12:
                return GuardianTabKt.createInputState();
            case 13:
                return GuardianTabKt.createSelectionState();
            case 14:
                return GuardianTabKt.createExpandedState();
            case 15:
                return GuardianTabKt.createVisibleState();
            case 16:
                return GuardianTabKt.createErrorState();
            case 17:
                return GuardianTabKt.createPendingState();
            case 18:
                {
                    // Reading the static field w5.c0_2.a first makes the JVM initialize w5.c0_2,
                    // if it is not already initialized, before d6.d_2.f is returned.
                    final d6.e_2 dispatcher = w5.c0_2.a;
                    return d6.d_2.f;
                }
            case 19:
                {
                    final s_2 compositionLocal = k0.p0_2.a;
                    // Mode 19 returns null, so callers using this mode must accept a null result.
                    return null;
                }
            case 20:
                {
                    return l_2.a;
                }
            case 21:
                {
                    // Every call in this mode throws IllegalStateException with the message shown,
                    // so a() never yields a value here.
                    throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
                }
            case 22:
                {
                    final float sliderHeightPx = o0.j_2.a;
                    return q1_2.a;
                }
            case 23:
                {
                    final s_2 secondaryLabel = o0.r_2.a;
                    return u1_2.a;
                }
            case 24:
                {
                    final s_2 label = o0.r_2.a;
                    return v1_2.a;
                }
            case 25:
                {
                    // Mode 25 calls out on each a(): h1_2.e receives twenty-nine 0L arguments,
                    // then -1 and 65535, and its result is returned unchanged.
                    return h1_2.e(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                            0L, 0L, 0L, 0L, 0L, 0L, 0L, -1, 65535);
                }
            // Modes 26 and 28 return a boxed Boolean true and mode 27 a boxed Float 1.0f, because
            // a() returns Object. The static reads before them only trigger class initialization.
            case 26:
                {
                    final m2_2 hovered = h1_2.a;
                    return true;
                }
            case 27:
                {
                    return 1.0f;
                }
            case 28:
                {
                    final f2.i_2 state = j2.a;
                    return true;
                }
            default:
                {
                    // Any mode above 28 or below 0 builds a new f_2 with 48 on every call, so
                    // separate calls give distinct objects.
                    return new f_2(48);
                }
        }
    }
}
