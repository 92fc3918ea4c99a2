package com.brirator.core.common.util

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Holds the application context, and the game's activity, for the SDK parts that have none.
 */
object ContextUtil {
    private var appContext: Context? = null
    private var gameActivity: WeakReference<Activity>? = null

    /**
     * Set by the first activity that the SDK is handed (addActivity).
     */
    fun getApplicationContext(): Context = appContext!!

    /**
     * The game's activity is the one that the SDK's init is given.
     */
    fun addActivity(activity: Activity, isGameActivity: Boolean) {
        appContext = activity.applicationContext
        if (isGameActivity) {
            gameActivity = WeakReference(activity)
        }
    }

    fun getGameActivity(): Activity? = gameActivity?.get()
}
