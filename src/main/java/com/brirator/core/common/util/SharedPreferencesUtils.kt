package com.brirator.core.common.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences in the application context.
 */
object SharedPreferencesUtils {
    private val preferences: SharedPreferences
        get() = ContextUtil.getApplicationContext().getSharedPreferences("brirator_sdk", Context.MODE_PRIVATE)

    /**
     * false when the key is missing.
     */
    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    /**
     * defValue when the key is missing, so a null default tells "never stored" apart.
     */
    fun getBoolean(key: String, defValue: Boolean?): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else defValue

    fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    fun setString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getInteger(key: String, defValue: Int?): Int? =
        if (preferences.contains(key)) preferences.getInt(key, 0) else defValue

    fun setInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
