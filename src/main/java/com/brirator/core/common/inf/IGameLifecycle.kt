/*
 * A hook run when the game's Application is created.
 */
package com.brirator.core.common.inf

import android.app.Application

interface IGameLifecycle {
    fun onApplicationCreate(application: Application)
}
