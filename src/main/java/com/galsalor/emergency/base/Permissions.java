/*
 * Pairs a system permission string, which is the value checked and requested, with a label that
 * this class only stores and returns.
 */
package com.galsalor.emergency.base;

/**
 * 需要申请的运行时权限及其说明
 */
public class Permissions {
    private final String permission;
    private final String label;

    public Permissions(String permission, String label) {
        this.permission = permission;
        this.label = label;
    }

    public String getPermission() {
        return permission;
    }

    public String getLabel() {
        return label;
    }
}
