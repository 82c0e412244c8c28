// Stand-in for the vendor telemetry library: the application that events are reported for.
package com.garrobex.telemetry.event;

public class TelemetryAgent {
    final String appId;
    final String version;

    public TelemetryAgent(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }
}
