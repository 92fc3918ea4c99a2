/*
 * A lazily created singleton whose ILogEventPresenter calls are all delegated, by Kotlin class
 * delegation, to AnalyticsService.FIREBASE.
 */
package com.brirator.firebase

import com.brirator.core.common.inf.ILogEventPresenter
import services.AnalyticsService

/**
 * Hands app events on to Firebase Analytics.
 */
class FirebasePresenter private constructor() : ILogEventPresenter by AnalyticsService.FIREBASE {
    companion object {
        val instance: FirebasePresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FirebasePresenter() }
    }
}
