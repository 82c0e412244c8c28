// TODO merge: the smallest piece PermissionsUtil calls; the model developer's class replaces it.
package com.garrobex.profile;

public class ProfileValue {
}
