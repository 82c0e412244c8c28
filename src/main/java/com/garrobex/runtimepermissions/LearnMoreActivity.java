package com.garrobex.runtimepermissions;

/**
 * The kinds of permission that a learn-more list names.
 */
public class LearnMoreActivity {

    public enum PermissionType {
        CONTACTS
    }
}
