package services

import android.content.Context
import android.util.Log
import com.brirator.core.common.inf.ILogEventPresenter
import java.util.UUID

/**
 * Stand-in for the ad and analytics services (Adjust, Facebook app events, Firebase Analytics,
 * Sensors): each records every event and purchase that it is handed, in events and in the log under
 * TAG, instead of sending it.
 */
class AnalyticsService private constructor(val name: String) : ILogEventPresenter {
    data class Event(
        val name: String,
        val token: String?,
        val params: Map<String, String>,
        val orderId: String? = null,
        val amount: Double? = null,
        val currency: String? = null
    )

    val events = mutableListOf<Event>()

    /**
     * The advertising id that Adjust gives this install.
     */
    val adId: String by lazy { UUID.randomUUID().toString() }

    override fun logEvent(context: Context, eventName: String, eventToken: String?, extendParams: Map<String, String>?) =
        record(Event(eventName, eventToken, extendParams.orEmpty()))

    override fun logPurchase(context: Context, eventName: String, orderId: String, valToSum: Double, currency: String, extendParams: Map<String, String>?) =
        record(Event(eventName, null, extendParams.orEmpty(), orderId, valToSum, currency))

    private fun record(event: Event) {
        events += event
        Log.i(TAG, "$name $event")
    }

    companion object {
        const val TAG = "AnalyticsService"

        @JvmField val ADJUST = AnalyticsService("Adjust")
        @JvmField val FACEBOOK = AnalyticsService("Facebook")
        @JvmField val FIREBASE = AnalyticsService("Firebase")
        @JvmField val SENSORS = AnalyticsService("Sensors")
    }
}
