// Stand-in for the vendor telemetry library: one event of a category and an action.
package com.garrobex.telemetry.event;

public class TelemetryEvent extends EventBuilder {
    public TelemetryEvent(TelemetryAgent agent, String category, String action) {
        super(agent, category, action);
    }
}
