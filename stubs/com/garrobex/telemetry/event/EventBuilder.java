// Stand-in for the vendor telemetry library: collects an event's fields, checks and sends it.
package com.garrobex.telemetry.event;

import android.os.RemoteException;
import android.text.TextUtils;

import com.garrobex.telemetry.client.TelemetryClient;
import com.garrobex.telemetry.event.error.ValidationException;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EventBuilder {
    private final TelemetryAgent agent;
    private final String category;
    private final String action;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    protected EventBuilder(TelemetryAgent agent, String category, String action) {
        this.agent = agent;
        this.category = category;
        this.action = action;
    }

    public EventBuilder put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Error codes: 1 no agent, 2 no category, 3 no action, 4 a field without a key. */
    public void build() throws ValidationException {
        if (agent == null || TextUtils.isEmpty(agent.appId)) {
            throw new ValidationException(1);
        } else if (TextUtils.isEmpty(category)) {
            throw new ValidationException(2);
        } else if (TextUtils.isEmpty(action)) {
            throw new ValidationException(3);
        } else if (fields.containsKey(null) || fields.containsKey("")) {
            throw new ValidationException(4);
        }
    }

    public void send() throws RemoteException, ValidationException {
        build();
        TelemetryClient.send(agent.appId, agent.version, category, action, fields.toString());
    }

    @Override
    public String toString() {
        return category + "/" + action + " " + fields;
    }
}
