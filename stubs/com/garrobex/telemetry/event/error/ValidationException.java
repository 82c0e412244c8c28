// Stand-in for the vendor telemetry library: an event that fails its checks.
package com.garrobex.telemetry.event.error;

public class ValidationException extends Exception {
    private final int errorCode;

    public ValidationException(int errorCode) {
        super("Invalid telemetry event, code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
