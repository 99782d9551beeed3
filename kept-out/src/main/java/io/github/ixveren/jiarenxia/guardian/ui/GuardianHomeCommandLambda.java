/*
 * Two-argument callback holding a text; the constructor used decides whether invoke calls
 * GuardianHomeKt.restartTextLabel or v4.a_2.a.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

public final class GuardianHomeCommandLambda implements n5.e_2 {
    public final int mode;
    public final String text;

    public GuardianHomeCommandLambda(String text) {
        this.mode = 0;
        this.text = text;
    }

    @Override // n5.e_2
    public final Object invoke(Object ui, Object changedObj) {
        switch (this.mode) {
            case 0: {
                // A null changedObj is passed through here as a boxed Integer.
                return GuardianHomeKt.restartTextLabel(this.text, (r0.k_2)ui, (Integer)changedObj);
            }
            default: {
                v4.a_2.a(this.text, (r0.k_2)ui, r0.h_2.z(7));
                return z4.m_2.a;
            }
        }
    }

    /**
     * The variant value is ignored; picking this overload is what sets mode 1.
     */
    public GuardianHomeCommandLambda(String text, int variant) {
        this.mode = 1;
        this.text = text;
    }
}
