package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class PrefHelper {

    private SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when there is none. */
    public String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    /** The stored number as an int; a number stored as text (e.g. "60.0") is read too; 0 when absent or empty. */
    public int getInt(Context context, String file, String key) {
        Object value = prefs(context, file).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return (int) Float.parseFloat((String) value);
        }
        return 0;
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }
}
