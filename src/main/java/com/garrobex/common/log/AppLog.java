/*
 * Wraps android.util.Log and adds format-string support, with many alias methods that all go
 * through the same levels. A message is passed to String.format only when arguments are given, so
 * without arguments a percent sign is logged as is.
 */
package com.garrobex.common.log;

import android.util.Log;

/**
 * The app's one logging class. The code also calls it as LogUtils and Logger; messages with
 * arguments are formatted with {@link String#format}.
 */
public final class AppLog {
    public static final String TAG = "Contacts";

    private AppLog() {
    }

    private static String format(String message, Object... args) {
        // With arguments, message is a String.format pattern: ("%d rows", 3) logs "3 rows". A
        // pattern that does not fit its arguments throws from the log call.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void v(String tag, String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    /**
     * debug and logFormat log at debug level; info and logMessage at info; warning at warn; error
     * and logThrowable at error.
     */
    public static void debug(String tag, String message, Object... args) {
        d(tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        i(tag, message, args);
    }

    public static void logMessage(String tag, String message, Object... args) {
        i(tag, message, args);
    }

    public static void logFormat(String tag, String message, Object... args) {
        d(tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void warning(String tag, String message, Object... args) {
        warn(tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        e(tag, message, args);
    }

    public static void error(String tag, Throwable throwable, String message, Object... args) {
        // The throwable goes to Log.e, which appends its stack trace to the message.
        Log.e(tag, format(message, args), throwable);
    }

    public static void logThrowable(String tag, Throwable throwable, String message, Object... args) {
        error(tag, throwable, message, args);
    }
}
