package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

/**
 * The checks an origin, event or user property passes before the analytics connector hands it to
 * the measurement SDK, following Google Analytics' published naming limits.
 */
public final class AnalyticsChecks {
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final int MAX_PARAMS = 25;

    private AnalyticsChecks() {
    }

    /** Origin check: an SDK's own origin; "app" is the app's own and not for connectors. */
    public static boolean isValidOrigin(String origin) {
        return origin != null && !origin.isEmpty() && !"app".equals(origin);
    }

    /** Event check: a valid event name of at most 40 characters and at most 25 parameters. */
    public static boolean isValidEvent(String name, Bundle extras) {
        return isValidName(name, 40) && extras.size() <= MAX_PARAMS;
    }

    /** User property check: a valid name of at most 24 characters. */
    public static boolean isValidUserProperty(String origin, String name) {
        return isValidName(name, 24);
    }

    /** Parameter check: valid keys, and values that are text, numbers or booleans. */
    public static boolean areValidParams(String origin, String name, Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!isValidName(key, 40)
                    || !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }

    /** Marks the event's parameters with the origin that logged it. */
    public static void putOrigin(String origin, String name, Bundle extras) {
        extras.putString("_o", origin);
    }

    private static boolean isValidName(String name, int maxLength) {
        if (name == null || name.isEmpty() || name.length() > maxLength
                || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }
}
