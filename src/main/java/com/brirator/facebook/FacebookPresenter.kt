package com.brirator.facebook

import com.brirator.core.common.inf.ILogEventPresenter
import services.AnalyticsService

/**
 * Hands app events on to Facebook's app events.
 */
class FacebookPresenter private constructor() : ILogEventPresenter by AnalyticsService.FACEBOOK {
    companion object {
        val instance: FacebookPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FacebookPresenter() }
    }
}
