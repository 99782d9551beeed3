/*
 * Holds one set of arguments for an alert-sequence view and forwards them to GuardianHomeKt when
 * invoked with two arguments, a k_2 and a boxed Integer. The kind field picks the target: 0 goes
 * to alertSeqProgress and any other value to alertSeqStatus. Each target receives the same six
 * stored values followed by both call arguments.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.core.CallSeq;

import n5.e_2;

import r0.k_2;

public final class CallSeqContent implements e_2 {
    public final int kind;
    public final GuardianHomeUi ui;
    public final long time;
    public final CallSeq callSeq;
    public final boolean active;
    public final int number;
    public final int flags;

    /**
     * The last parameter becomes kind, not flags; i and i2 go to number and flags in that order.
     */
    public CallSeqContent(GuardianHomeUi guardianHomeUi, long j, CallSeq callSeq, boolean z, int i, int i2, int i3) {
        this.kind = i3;
        this.ui = guardianHomeUi;
        this.time = j;
        this.callSeq = callSeq;
        this.active = z;
        this.number = i;
        this.flags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        k_2 composer = (k_2) obj;
        // obj2 must be an Integer: a null fails the unboxing and another type fails the cast, both
        // with an exception before either target is reached.
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return GuardianHomeKt.alertSeqProgress(this.ui, this.time, this.callSeq, this.active, this.number, this.flags, composer, intValue);
            default:
                return GuardianHomeKt.alertSeqStatus(this.ui, this.time, this.callSeq, this.active, this.number, this.flags, composer, intValue);
        }
    }
}
