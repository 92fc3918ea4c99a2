package com.brirator.core.common.util

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object RunnableHandler {
    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) = Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
}
