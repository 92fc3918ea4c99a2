/*
 * Checks which app events reach Adjust, Facebook and Firebase after game actions driven through
 * MainActivity. The actions are the first login, day-count logins, payments, custom events,
 * pre-registration and gifts. Each test resets shared static state and starts the game. assertSent
 * then compares, in order, the names the three services recorded.
 */
package com.cylevia.mud2

import com.brirator.appevents.AppEventsPresenter
import com.brirator.appevents.constant.AppEventsConfig
import com.cylevia.mud2.Game.PAY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.AccountServer
import services.AnalyticsService
import services.AnalyticsService.Companion.ADJUST
import services.AnalyticsService.Companion.FACEBOOK
import services.AnalyticsService.Companion.FIREBASE
import services.BillingService

/**
 * Adjust knows an event by its token alone, so its records carry the token as the name.
 */
@RunWith(RobolectricTestRunner::class)
class AppEventsTest {
    private lateinit var game: MainActivity
    /**
     * Milliseconds in a day, used to move the first-join date back.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() {
        Game.reset()
        game = Game.start()
    }

    /**
     * Logs in once and clears the records, so a test sees only what follows the first login.
     * Returns the signed-in user id.
     */
    private fun loggedIn(): String {
        game.Login()
        listOf(ADJUST, FACEBOOK, FIREBASE).forEach { it.events.clear() }
        return AccountServer.signedIn!!.userId
    }

    private fun assertSent(vararg eventNames: String) {
        // Expected names are mapped to their tokens before comparing with Adjust's records.
        assertEquals(eventNames.map { AppEventsConfig.getAdjustEventToken(it) }, ADJUST.events.map { it.name })
        assertEquals(eventNames.toList(), FACEBOOK.events.map { it.name })
        assertEquals(eventNames.toList(), FIREBASE.events.map { it.name })
    }

    @Test
    fun firstLoginSendsGuestLoginAndRegistrationWithTheChannelIds() {
        game.Login()
        assertSent("guest_login", "registration")
        val params = mapOf("channelId" to "3", "channelIdSecond" to "301", "platformUId" to AccountServer.signedIn!!.userId)
        // Every recorded event must carry exactly the channel ids and the user id.
        assertTrue(listOf(ADJUST, FACEBOOK, FIREBASE).flatMap { it.events }.all { it.params == params })
    }

    @Test
    fun nDaysLoginIsSentOnceForADayCountWithToken() {
        loggedIn()
        // The next login then falls seven days after the first join.
        AccountServer.signedIn!!.firstJoinDate -= 7 * day
        game.Login()
        // A second login on the same day must not repeat login_7days.
        game.Login()
        assertSent(AppEventsConfig.buildNDaysLoginEventName(7))
    }

    @Test
    fun dayCountWithoutTokenTestOrderAndRepeatedOrderIdAreDropped() {
        loggedIn()
        // Day 5 has no token in AppEventsConfig, so this login sends nothing.
        AccountServer.signedIn!!.firstJoinDate -= 5 * day
        game.Login()
        AppEventsPresenter.instance.onPaySucceeded(true, "GPA.0", 1.0, "USD")
        assertSent()

        // The store returns the same order id for both payments, so the second is dropped.
        BillingService.checkout = { _, _, _ -> "GPA.7" }
        game.Pay(PAY)
        game.Pay(PAY)
        assertSent("iap_events", "iap_users")
    }

    @Test
    fun trackEventSendsItsPropertiesBesideTheChannelIds() {
        val userId = loggedIn()
        // The numeric property 2 arrives as the text "2".
        game.CallSDKVoidMethod("""{"function_code":2003,"event_name":"open_shop","event_token":"tok123","properties":{"tab":"gems","count":2}}""")
        val params = mapOf("tab" to "gems", "count" to "2", "channelId" to "3", "channelIdSecond" to "301", "platformUId" to userId)
        // Adjust gets the token in place of the name.
        assertEquals(AnalyticsService.Event("tok123", "tok123", params), ADJUST.events.single())
        assertEquals(AnalyticsService.Event("open_shop", "tok123", params), FACEBOOK.events.single())
        assertEquals(AnalyticsService.Event("open_shop", "tok123", params), FIREBASE.events.single())
    }

    @Test
    fun paidOrdersSendIapEventsEachAndIapUsersOncePerDevice() {
        loggedIn()
        var orders = 0
        // Each checkout yields a new order id: GPA.1, then GPA.2.
        BillingService.checkout = { _, _, _ -> "GPA.${++orders}" }
        game.Pay(PAY)
        game.Pay(PAY)
        // iap_users follows only the first paid order; the second sends iap_events alone.
        assertSent("iap_events", "iap_users", "iap_events")
        val purchase = FIREBASE.events[0]
        // The price 600 in PAY becomes the amount 600.0.
        assertEquals(listOf("GPA.1", 600.0, "USD"), listOf(purchase.orderId, purchase.amount, purchase.currency))
    }

    @Test
    fun preRegistrationAndGiftSendTheirEvents() {
        loggedIn()
        AppEventsPresenter.instance.onPreRegistration()
        AppEventsPresenter.instance.onGift()
        assertSent("iap_yzc", "iap_lpm")
    }
}
