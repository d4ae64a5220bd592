/*
 * Sends every level to Android's log under the tag "Logger", building the text through one shared
 * formatter.
 */
package logging;

import android.util.Log;

/**
 * Static log lines under one tag; a message with arguments is formatted with String.format.
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * With no arguments the message goes out as is, so a '%' in plain text is not parsed, and a
     * null message logs as "null".
     */
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
    }

    /**
     * log and info both write at INFO level.
     */
    public static void log(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }
}
