/*
 * Holds a result callback and one Permissions.PermissionItem and, when a() is called, hands both
 * to permissionItemAction0 or permissionItemAction1, returning that function's result.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import io.github.ixveren.jiarenxia.guardian.sys.Permissions;

import n5.a_2;
import n5.c_2;

// No-argument action bound to one permission item and its result callback.
public final class PermissionItemAction implements a_2 {
    public final int selector;
    public final c_2 onResult;
    public final Permissions.PermissionItem item;

    /**
     * Arguments are stored as given; nothing here checks onResult or item for null.
     */
    public PermissionItemAction(c_2 onResult, Permissions.PermissionItem item,
                          int selector) {
        this.selector = selector;
        this.onResult = onResult;
        this.item = item;
    }

    @Override
    public Object a() {
        Object result;
        switch (this.selector) {
            case 0:
                result = GuardianPermissionsKt.permissionItemAction0(this.onResult, this.item);
                break;
            // Any selector other than 0 runs permissionItemAction1.
            default:
                result = GuardianPermissionsKt.permissionItemAction1(this.onResult, this.item);
                break;
        }
        return result;
    }
}
