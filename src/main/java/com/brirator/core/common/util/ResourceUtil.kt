package com.brirator.core.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import java.util.Locale

object ResourceUtil {
    /**
     * The id of the app's drawable of that name, 0 when there is none.
     */
    fun findDrawableIdByName(name: String): Int {
        val context = ContextUtil.getApplicationContext()
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    /**
     * Applies the locale (the system's when null) to the context's resources and returns the
     * context.
     */
    @Suppress("DEPRECATION")
    fun changeLocale(context: Context, locale: Locale?): Context {
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale ?: Locale.getDefault())
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * A meta-data value of the application as text. Values such as true or 123 are stored in the
     * Bundle as Boolean or Integer, so they are read as any object.
     */
    @Suppress("DEPRECATION")
    fun getMetaStringForAppInfo(key: String): String? {
        val context = ContextUtil.getApplicationContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString()
    }
}
