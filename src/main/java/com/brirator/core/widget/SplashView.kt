package com.brirator.core.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.brirator.core.common.util.ResourceUtil

/**
 * The SDK's splash: it covers the game with the splash drawable until finish() takes it away.
 */
class SplashView(context: Context, private val listener: SplashFinishListener) : ImageView(context) {
    init {
        setBackgroundResource(ResourceUtil.findDrawableIdByName("splash"))
        // Keeps taps from reaching the game below.
        isClickable = true
    }

    fun finish() {
        (parent as? ViewGroup)?.removeView(this)
        listener.onFinish()
    }

    interface SplashFinishListener {
        fun onFinish()
    }
}
