/*
 * Holds one Permissions entry for the denied callback of BaseActivity.OnPermissionCheckedListener
 * and adds no state of its own.
 */
package com.galsalor.emergency.base;

/**
 * 被拒绝但仍可再次申请的权限
 */
public class DeniedPermissions {
    private final Permissions permissions;

    public DeniedPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public Permissions getPermissions() {
        return permissions;
    }
}
