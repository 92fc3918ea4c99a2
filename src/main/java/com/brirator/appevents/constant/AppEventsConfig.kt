package com.brirator.appevents.constant

/**
 * The app's Adjust event tokens. Adjust knows an event by its token alone.
 */
object AppEventsConfig {
    private val adjustEventTokens = mapOf(
        "registration" to "r8k2dq",
        "guest_login" to "g4m7xw",
        "iap_events" to "p3v9tz",
        "iap_users" to "u6c1hn",
        "iap_yzc" to "y2b8fe",
        "iap_lpm" to "l5q4sa",
        buildNDaysLoginEventName(1) to "n1d7ke",
        buildNDaysLoginEventName(3) to "n3j5rw",
        buildNDaysLoginEventName(7) to "n7t2mc",
        buildNDaysLoginEventName(14) to "n4x8pd",
        buildNDaysLoginEventName(30) to "n0w6gy"
    )

    /**
     * The event of a login days after the first join, e.g. login_7days.
     */
    fun buildNDaysLoginEventName(days: Int) = "login_${days}days"

    /**
     * null for an event that Adjust does not track.
     */
    fun getAdjustEventToken(eventName: String): String? = adjustEventTokens[eventName]
}
