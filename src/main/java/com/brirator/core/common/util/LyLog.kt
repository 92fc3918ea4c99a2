package com.brirator.core.common.util

import android.util.Log

/**
 * The SDK's log, under one tag.
 */
object LyLog {
    private const val TAG = "LyLog"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun v(msg: String) {
        Log.v(TAG, msg)
    }
}
