// Stand-in for the licence states of the outside licence app (Concierge); see ConciergeClient.
package com.garrobex.concierge;

public enum LicenseState {
    INIT,
    NOT_PAID,
    TRIAL,
    PAID
}
