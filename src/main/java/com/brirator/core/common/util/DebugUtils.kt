/*
 * A lazily created singleton that reads the app's debuggable flag on each access. ContextUtil must
 * already hold the application context, or the read throws.
 */
package com.brirator.core.common.util

import android.content.pm.ApplicationInfo

class DebugUtils private constructor() {
    companion object {
        val instance: DebugUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DebugUtils() }
    }

    /**
     * The app's debuggable flag.
     */
    val isDebugMode: Boolean
        get() = ContextUtil.getApplicationContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
