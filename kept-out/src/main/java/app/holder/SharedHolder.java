/*
 * Holds one process-wide static s_2 instance, built once at class load from a UnitActionFactory.
 */
package app.holder;

import app.guardian.internal.UnitActionFactory;

import r0.s_2;

public abstract class SharedHolder {

    public static final s_2 instance = new s_2(new UnitActionFactory(12));
}
