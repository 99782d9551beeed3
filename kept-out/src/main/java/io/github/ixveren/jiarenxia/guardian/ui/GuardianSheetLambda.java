/*
 * No-argument action with four untyped slots whose meaning depends on mode. Modes 0 to 2 pass them
 * to drill and screen handlers. Mode 3 writes three of them into a u4_2, and mode 4 launches work
 * on a scope around a u4_2. Any other mode builds a new u4_2 from them. Only the four-argument
 * constructor sets mode 1, storing drill in owner.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.core.Drill;

import java.util.List;

import app.ui.layout.b3_2;
import app.ui.layout.u4_2;
import app.ui.layout.v4_2;

import w5.s_2;

public final class GuardianSheetLambda implements n5.a_2 {
    public final int mode;
    public final Object owner;
    public final Object callbacks;
    public final Object stateOne;
    public final Object stateTwo;

    public GuardianSheetLambda(GuardianHomeCallbacks callbacks, Drill drill, r0.y0_2 stateOne, r0.y0_2 stateTwo) {
        this.mode = 1;
        this.callbacks = callbacks;
        this.owner = drill;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
    }

    public GuardianSheetLambda(Object owner, Object callbacks, Object stateOne, Object stateTwo, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callbacks = callbacks;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
    }

    @Override // n5.a_2
    public final Object a() {
        switch (this.mode) {
            case 0:
                return GuardianDrillKt.onDrillListAction((GuardianHomeUi)this.owner, (GuardianHomeCallbacks)this.callbacks, (List)this.stateOne, (r0.w0_2)this.stateTwo);
            case 1:
                return GuardianDrillKt.onDrillAction((GuardianHomeCallbacks)this.callbacks, (Drill)this.owner, (r0.y0_2)this.stateOne, (r0.y0_2)this.stateTwo);
            case 2:
                // In mode 2 the callbacks slot holds an r0.y0_2, so slot names do not describe
                // their contents here.
                return GuardianTabKt.onScreenAction((GuardianScreen)this.owner, (r0.y0_2)this.callbacks, (r0.y0_2)this.stateOne, (r0.y0_2)this.stateTwo);
            case 3:
                {
                    final u4_2 sheetState = (u4_2)this.owner;
                    final n.g0_2 element = (n.g0_2)this.callbacks;
                    final n.g0_2 nextAnchor = (n.g0_2)this.stateOne;
                    final n.g0_2 prevWideAnchor = (n.g0_2)this.stateTwo;
                    sheetState.d = element;
                    sheetState.e = nextAnchor;
                    sheetState.b = prevWideAnchor;
                    return z4.m_2.a;
                }
            case 4:
                {
                    final u4_2 $this$animateSheetTo = (u4_2)this.owner;
                    final s_2 scope = (s_2)this.callbacks;
                    final n.c_2 animation = (n.c_2)this.stateOne;
                    final n5.a_2 open_app_settings_action = (n5.a_2)this.stateTwo;
                    // Two jobs are launched on scope only when c.g currently equals Expanded and
                    // the map from c.d() holds PartiallyExpanded. One is built from animation and
                    // one is a b3_2 with 0. Otherwise a single b3_2 with 1 is launched, and k is
                    // called on its result with a k0.k1_2 around open_app_settings_action. For
                    // example, an Expanded sheet whose anchors lack PartiallyExpanded takes the
                    // single-launch path.
                    if ($this$animateSheetTo.c.g.getValue() == v4_2.Expanded) {
                        final p0.i0_2 anchors = $this$animateSheetTo.c.d();
                        final v4_2 partiallyExpanded = v4_2.PartiallyExpanded;
                        if (anchors.a.containsKey(partiallyExpanded)) {
                            w5.u_2.p(scope, null, new b2.n0_2(animation, null, 4), 3);
                            w5.u_2.p(scope, null, new b3_2($this$animateSheetTo, null, 0), 3);
                            return z4.m_2.a;
                        }
                    }
                    w5.u_2.p(scope, null, new b3_2($this$animateSheetTo, null, 1), 3).k(new k0.k1_2(open_app_settings_action, 2));
                    return z4.m_2.a;
                }
            // Every call in the default mode constructs a new u4_2 from owner, callbacks, stateOne
            // and stateTwo, in that order.
            default: {
                n5.a_2 primaryAction = (n5.a_2)this.owner;
                n5.a_2 secondaryAction = (n5.a_2)this.callbacks;
                v4_2 initialValue = (v4_2)this.stateOne;
                n5.c_2 confirmValueChange = (n5.c_2)this.stateTwo;
                return new u4_2(primaryAction, secondaryAction, initialValue, confirmValueChange);
            }
        }
    }
}
