/*
 * Maps a single argument through one of many conversions selected by kind. Kinds 0 to 14 forward
 * the value to label and state helpers in GuardianHomeCallbacks, GuardianHomeKt and GuardianTabKt.
 * The remaining kinds convert between an m_2 pair and wrappers that pack two 32-bit values into
 * one long, first value in the high half. They also convert to and from l_2. Pack and unpack
 * branches share that layout, except that the default branch rounds floats to ints before packing.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import e3.f_2;
import e3.g_2;
import e3.j_2;

import io.github.ixveren.jiarenxia.guardian.core.AnswerPolicy;
import io.github.ixveren.jiarenxia.guardian.core.EmergencyContact;

import k0.n0_2;

import n.l_2;
import n.m_2;

import n1.b_2;
import n1.e_2;

import n5.c_2;

import p2.y_2;

public final class ValueConverter implements c_2 {
    /**
     * Fixed at construction, so every call to b on one instance takes the same branch.
     */
    public final int kind;

    public ValueConverter(int i) {
        this.kind = i;
    }

    @Override
    public final Object b(Object obj) {
        // Any kind not listed, including negative ones, falls to the default branch, which expects
        // an m_2.
        switch (this.kind) {
            case 0:
                return GuardianHomeCallbacks.devFastThresholdsHandler((Boolean) obj);
            case 1:
                return GuardianHomeKt.infoRowSemantics((y_2) obj);
            case 2:
                return GuardianHomeKt.contactLabel((EmergencyContact) obj);
            case 3:
                return GuardianHomeKt.contactPhoneLabel((EmergencyContact) obj);
            case 4:
                return GuardianTabKt.hoursLabel((Integer) obj);
            case 5:
                return GuardianTabKt.policyLabel((AnswerPolicy) obj);
            case 6:
                return GuardianTabKt.minutesLabel((Integer) obj);
            case 7:
                return GuardianTabKt.secondsLabel((Integer) obj);
            case 8:
                return GuardianTabKt.countLabel((Integer) obj);
            case 9:
                return GuardianTabKt.toggleLabel((Boolean) obj);
            case 10:
                return GuardianTabKt.indexLabel((Integer) obj);
            case 11:
                return GuardianTabKt.dpValue((Integer) obj);
            case 12:
                return GuardianTabKt.toggleState((Boolean) obj);
            case 13:
                return GuardianTabKt.tabIndex((Integer) obj);
            case 14:
                return GuardianTabKt.tabTitle((String) obj);
            case 15:
                b_2 packedPair = (b_2) obj;
                // Unlike the plain unpacking in kind 26, this branch first clears the sign bit of
                // each 32-bit half and compares the result with a fixed pattern. On a match it
                // returns n0_2.a instead of building a new m_2.
                long packedValue = packedPair.a;
                // a value with NaN in both halves is the unspecified marker
                return (0x7fffffff7fffffffL & packedValue) != 9205357640488583168L
                        ? new m_2(Float.intBitsToFloat((int) (packedValue >> 32)), Float.intBitsToFloat((int) (packedPair.a & 4294967295L)))
                        : n0_2.a;
            // The mask 4294967295L keeps only the low 32 bits of the second float's bits. Without
            // it a negative value such as -2.0f, bits 0xC0000000, would sign-extend to
            // 0xFFFFFFFFC0000000 and overwrite the first float in the high half.
            case 16:
                // first float in the high 32 bits, second in the low 32 bits
                long forward = ((long) Float.floatToRawIntBits(((m_2) obj).a) << 32) | (Float.floatToRawIntBits(((m_2) obj).b) & 4294967295L);
                return new b_2(forward);
            case 17:
                return new l_2(((Float) obj).floatValue());
            case 18:
                // Kind 18 builds l_2 from an Integer, and kind 19 goes back with a plain (int)
                // cast, so unlike the default branch no rounding is applied.
                return new l_2(((Integer) obj).intValue());
            case 19:
                return Integer.valueOf((int) ((l_2) obj).a);
            case 20:
                return new l_2(((f_2) obj).d);
            case 21:
                return new f_2(((l_2) obj).a);
            case 22:
                // (int) of packed >> 32 keeps the high half and (int) of packed & 4294967295L
                // keeps the low half; Float.intBitsToFloat then reinterprets each as a float.
                // Example: 0x3F80000040000000 gives the pair 1.0f and 2.0f.
                long packedValue2 = ((g_2) obj).a;
                return new m_2(Float.intBitsToFloat((int) (packedValue2 >> 32)), Float.intBitsToFloat((int) (packedValue2 & 4294967295L)));
            case 23:
                long forward2 = ((long) Float.floatToRawIntBits(((m_2) obj).a) << 32) | (Float.floatToRawIntBits(((m_2) obj).b) & 4294967295L);
                return new g_2(forward2);
            case 24:
                long packedValue3 = ((e_2) obj).a;
                return new m_2(Float.intBitsToFloat((int) (packedValue3 >> 32)), Float.intBitsToFloat((int) (packedValue3 & 4294967295L)));
            case 25:
                long forward3 = ((long) Float.floatToRawIntBits(((m_2) obj).a) << 32) | (Float.floatToRawIntBits(((m_2) obj).b) & 4294967295L);
                return new e_2(forward3);
            case 26:
                long packedValue4 = ((b_2) obj).a;
                return new m_2(Float.intBitsToFloat((int) (packedValue4 >> 32)), Float.intBitsToFloat((int) (packedValue4 & 4294967295L)));
            case 27:
                long forward4 = ((long) Float.floatToRawIntBits(((m_2) obj).a) << 32) | (Float.floatToRawIntBits(((m_2) obj).b) & 4294967295L);
                return new b_2(forward4);
            case 28:
                // two ints packed into one long
                long packedValue5 = ((j_2) obj).a;
                // Same layout as the float branches, but the halves are read as signed ints:
                // 0xFFFFFFFF00000005 unpacks to -1 and 5.
                return new m_2((int) (packedValue5 >> 32), (int) (packedValue5 & 4294967295L));
            default:
                // Math.round on a float returns an int rounded half up, so 2.5f becomes 3 and
                // -2.5f becomes -2. Values beyond the int range clamp to Integer.MIN_VALUE or
                // Integer.MAX_VALUE, and NaN becomes 0. The low half is masked again to stop sign
                // extension.
                long forward5 = ((long) Math.round(((m_2) obj).a) << 32) | (Math.round(((m_2) obj).b) & 4294967295L);
                return new j_2(forward5);
        }
    }
}
