/*
 * Every call reopens the "app_prefs" file through the stored context, and writes are applied
 * asynchronously.
 */
package util

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide preferences without a Context argument; the application sets [context] at start.
 */
object PrefsManager {

    /**
     * Reading any preference before this is set throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * The elvis operator covers a null returned by the platform call.
     */
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
