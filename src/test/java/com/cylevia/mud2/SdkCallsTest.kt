/*
 * Robolectric tests of the calls the game makes on the activity: login, account centre, payment,
 * role reports and the void SDK functions chosen by function_code. Every test starts from a reset
 * and a freshly started activity, then reads back the messages sent to the game and what
 * AccountServer, BillingService and AnalyticsService recorded. BillingService.checkout answers
 * null by default, so a purchase fails as unpaid unless a test replaces it with a function that
 * returns a store order id.
 */
package com.cylevia.mud2

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.webkit.WebView
import com.brirator.task.bean.RoleInfo
import com.cylevia.mud2.Game.PAY
import com.cylevia.mud2.Game.app
import com.cylevia.mud2.Game.messages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import services.AccountServer
import services.AnalyticsService
import services.BillingService

@RunWith(RobolectricTestRunner::class)
class SdkCallsTest {
    /**
     * Started anew after Game.reset before each test, so each test sees only the messages from its
     * own start onward.
     */
    private lateinit var game: MainActivity

    @Before
    fun setUp() {
        Game.reset()
        game = Game.start()
    }

    @Test
    fun loginAnswersAFreshTokenEachTimeAndFailsOffline() {
        game.Login()
        game.Login()
        // AccountServer makes a new random token for every sign-in, so two logins on the same
        // device account give two distinct tokens.
        assertEquals(2, messages("OnLoginSucceed").map { it.getString("token") }.toSet().size)

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        game.Login()
        // single() also shows that the two earlier logins sent no failure.
        assertEquals("network unavailable", messages("OnLoginFailed").single().getString("message"))
    }

    @Test
    fun centreShowsTheAccountAndLogoutSignsOut() {
        game.Login()
        game.ShowCenter()
        val centre = ShadowDialog.getLatestDialog() as AlertDialog
        // AccountServer numbers accounts from 10001, since the first device finds the map empty:
        // 10000 + 0 + 1.
        assertTrue(shadowOf(centre).message.contains(AccountServer.signedIn!!.userId))

        game.Logout()
        assertEquals(1, messages("OnLogoutSucceed").size)
        assertNull(AccountServer.signedIn)
    }

    @Test
    fun payFailsUnpaidAndSucceedsWhenTheStorePays() {
        // checkout answers null, so BillingService calls onFailed with CODE_UNPAID (1) and
        // "unpaid: " plus the product code, and the failure carries the billno as orderId.
        game.Pay(PAY)
        val failed = messages("OnBuyProductFailed").single()
        assertEquals("B-1001", failed.getString("orderId"))
        assertEquals(BillingService.CODE_UNPAID, failed.getInt("rc"))
        assertEquals("unpaid: gem_60", failed.getString("message"))

        BillingService.checkout = { _, _, _ -> "GPA.1" }
        // Only the billno changes; the success message carries it under OrderID, a key spelled
        // unlike the failure's orderId.
        game.Pay(PAY.replace("B-1001", "B-1002"))
        assertEquals("B-1002", messages("OnBuyProductSucceed").single().getString("OrderID"))
    }

    @Test
    fun payWithAMissingKeyOrAFractionalPriceFails() {
        BillingService.checkout = { _, _, _ -> "GPA.1" }
        // Both payloads fail with rc -1 although checkout would pay: the first lacks required
        // keys, and the second has a price of 6.99, which is not a whole number. Each keeps its
        // billno as orderId.
        game.Pay("""{"productId":"gem_60","billno":"B-1002"}""")
        game.Pay(PAY.replace("\"600\"", "\"6.99\""))
        assertEquals(listOf("B-1002" to -1, "B-1001" to -1), messages("OnBuyProductFailed").map { it.getString("orderId") to it.getInt("rc") })
        // No success message comes between them: only the init from the start and the two
        // failures.
        assertEquals(listOf("OnInitSucceed", "OnBuyProductFailed", "OnBuyProductFailed"), messages().map { it.getString("functionName") })
    }

    @Test
    fun roleIsReportedForItsSceneAndABadLevelThrows() {
        val role = """{"serverId":"s1","serverName":"One","roleName":"Ann","roleId":"r7","vip":"2","level":"12","roleCreateTime":"1700000000","power":"99","sceneId":"%s","userId":"u9"}"""
        // Four scenes are sent, but the kinds checked below show enterServer reported as
        // loginServer, while other is not reported.
        for (scene in listOf("createRole", "enterServer", "updateRole", "other")) {
            game.SubmitUserInfo(role.format(scene))
        }
        assertEquals(listOf("createRole", "loginServer", "updateRole"), AccountServer.roleReports.map { it.kind })
        // Numeric strings become numbers in RoleInfo, e.g. level "12" gives 12 and vip "2" gives
        // 2.
        assertEquals(RoleInfo("s1", "One", "u9", "r7", "Ann", 12, 2, 0, 1700000000), AccountServer.roleReports[0].role)
        // A non-numeric level is not caught inside the call: the NumberFormatException reaches the
        // caller.
        assertThrows(NumberFormatException::class.java) { game.SubmitUserInfo(role.format("createRole").replace("\"12\"", "\"x\"")) }
    }

    @Test
    fun shareGoesToFacebookOnlyWhenInstalled() {
        val share = """{"function_code":2001,"subject":"Hi","content":"Come play","share_url":"https://publisher.example/g"}"""
        shadowOf(app).checkActivities(true)
        // With activity checking on and no app yet installed for the share, this first call
        // reports status -1; after the install the second reports 1, and both report functionCode
        // 20001, not the 2001 that was sent.
        game.CallSDKVoidMethod(share)
        Game.install("com.facebook.katana", IntentFilter(Intent.ACTION_SEND, "text/plain"))
        game.CallSDKVoidMethod(share)
        assertEquals(listOf(-1, 1), messages("OnSDKCallback").map { it.getInt("status") })
        assertEquals(listOf(20001, 20001), messages("OnSDKCallback").map { it.getInt("functionCode") })

        val intent = shadowOf(game).nextStartedActivity
        // share_url goes to EXTRA_TEXT, subject to EXTRA_SUBJECT and content to EXTRA_TITLE.
        assertEquals("com.facebook.katana", intent.`package`)
        assertEquals("https://publisher.example/g", intent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Come play", intent.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test
    fun mailOpensAMailtoIntentElseSaysNoAppTakesIt() {
        val mail = """{"function_code":2002,"mail_address":"help@publisher.example","subject":"Bug","content":"It broke"}"""
        // Activity checking is still off here, so the mailto intent is recorded as started even
        // though no mail app is installed.
        game.CallSDKVoidMethod(mail)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:help@publisher.example", intent.dataString)
        assertEquals("Bug", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("It broke", intent.getStringExtra(Intent.EXTRA_TEXT))

        shadowOf(app).checkActivities(true)
        game.CallSDKVoidMethod(mail)
        // With checking on, the same call finds no app to take it and shows a toast instead.
        assertEquals("未安装邮件应用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sensorsTrackHandsTheEventToSensors() {
        game.CallSDKVoidMethod("""{"function_code":2004,"event_id":"level_up","properties":{"level":3}}""")
        // Property values arrive as strings, so the JSON number 3 becomes "3", and the event has
        // no token.
        assertEquals(AnalyticsService.Event("level_up", null, mapOf("level" to "3")), AnalyticsService.SENSORS.events.single())
    }

    @Test
    fun webDialogShowsTheUrl() {
        game.CallSDKVoidMethod("""{"function_code":2005,"url":"https://publisher.example/news"}""")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's view is the WebView itself, and its last loaded URL is the one passed in.
        assertEquals("https://publisher.example/news", shadowOf(shadowOf(dialog).view as WebView).lastLoadedUrl)
    }

    @Test
    fun storePageOpensTheStoreAppElseItsWebPage() {
        shadowOf(app).checkActivities(true)
        Game.install("com.android.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        game.CallSDKVoidMethod("""{"function_code":2007}""")
        // With only a browser taking https links, code 2007 opens the web store page built from
        // the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.garvafen.mud.love", shadowOf(game).nextStartedActivity.dataString)

        Game.install("com.android.vending", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("market") })
        game.CallSDKVoidMethod("""{"function_code":2006}""")
        // Once an app takes market: links, code 2006 opens the market URI for the same package.
        assertEquals("market://details?id=com.garvafen.mud.love", shadowOf(game).nextStartedActivity.dataString)
    }
}
