package com.ixrerex.netswipe.sdk.log;

import android.util.Log;

public class Logger {

    /**
     * Off by default. error and warn ignore this flag and always log.
     */
    private static boolean enabled = false;

    /**
     * Writes an error message to the logs.
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debugOrForced(String tag, String message, boolean forced) {
        // A forced message is logged even when debug logging is disabled.
        if (enabled || forced) {
            Log.d(tag, message);
        }
    }

    /**
     * Enables / disables the report of debugging messages.
     *
     * @param isEnabled True if debugging logging should be enabled, false otherwise
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Writes a debugging message to the logs.
     */
    public static void debug(String tag, String message) {
        debugOrForced(tag, message, false);
    }

    /**
     * Writes a warning message to the logs.
     */
    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
