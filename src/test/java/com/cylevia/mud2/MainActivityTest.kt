/*
 * Robolectric tests of the game activity's startup and of the calls that answer with a string or
 * finish it. Each test starts from Game.reset, starts an activity, then checks its answers, the
 * messages sent to the game in order, and the intents or toasts it produces. Loss of network is
 * simulated by clearing the shadow ConnectivityManager's active network.
 */
package com.cylevia.mud2

import android.net.ConnectivityManager
import android.os.SystemClock
import android.provider.Settings
import com.brirator.core.widget.SplashView
import com.cylevia.mud2.Game.app
import com.cylevia.mud2.Game.messages
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = Game.reset()

    /**
     * Looks only at direct children of the content frame, so an empty list means no SplashView
     * sits at that level.
     */
    private fun MainActivity.splash() = window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)
        .let { content -> (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<SplashView>() }

    @Test
    fun initSucceedsWhenTheSplashEndsOneSecondAfterStart() {
        // The start time is read before setup so that the idle below ends exactly 999 ms after it,
        // however long setup took; e.g. if setup used 120 ms, the looper idles 879 ms more.
        val start = SystemClock.uptimeMillis()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(start + 999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertEquals(1, activity.splash().size)
        assertTrue(messages().isEmpty())

        // One more millisecond reaches the one-second mark, by which the splash is gone and
        // exactly one init message has been sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(activity.splash().isEmpty())
        assertEquals(listOf("""{"functionName":"OnInitSucceed","SdkName":"banana"}"""), messages().map { it.toString() })
    }

    @Test
    fun buildVersionIsTheVersionCode() {
        assertEquals("8", Game.start().GetAppBuildVersion())
    }

    @Test
    fun basicInfoHoldsTheManifestIdsAndKeepsTheUniqueId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val first = Game.start()
        // The answer is JSON whose str_value is itself a JSON string, hence the two parses.
        val info = JSONObject(JSONObject(first.CallSDKStringMethod("""{"function_code":2013}""")).getString("str_value"))
        assertEquals(1082, info.getInt("gameId"))
        assertEquals(3, info.getInt("channelId"))
        assertEquals(301, info.getInt("channelIdSecond"))
        assertEquals("a1b2c3", info.getString("deviceId"))
        assertEquals("TW,HK,MO", info.getString("regions"))
        assertTrue(info.getString("adjustAdId").isNotEmpty())

        // Finishing the first activity and starting another shows that uniqueId survives a new
        // activity, not only repeated calls.
        first.finish()
        val again = JSONObject(JSONObject(Game.start().CallSDKStringMethod("""{"function_code":2013}""")).getString("str_value"))
        assertEquals(info.getString("uniqueId"), again.getString("uniqueId"))
    }

    @Test
    fun stringMethodsAnswerScreenNotchAndNetwork() {
        val activity = Game.start()
        fun intValue(code: Int) = JSONObject(activity.CallSDKStringMethod("""{"function_code":$code}""")).getInt("int_value")
        assertEquals(2340, intValue(2011))
        assertEquals(1080, intValue(2010))
        assertEquals(0, intValue(2008))
        assertEquals(1, intValue(2009))
        // With no active network, code 2009 answers 0 instead of 1.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(0, intValue(2009))
    }

    @Test
    fun unknownCodeAnswersZerosAndBadJsonNothing() {
        val activity = Game.start()
        // An unknown code still answers both keys with zero values, while unparsable input answers
        // an empty string instead of throwing.
        assertEquals("""{"int_value":0,"str_value":""}""", activity.CallSDKStringMethod("""{"function_code":1}"""))
        assertEquals("", activity.CallSDKStringMethod("not json"))
    }

    @Test
    fun gameQuitAndExitCodeZeroFinishTheGame() {
        val quit = Game.start()
        quit.OnGameQuit()
        assertTrue(quit.isFinishing)

        val exit = Game.start()
        // Only exit code 0 finishes the activity; code 1 leaves it running.
        Game.sdkListener().onExit(1)
        assertFalse(exit.isFinishing)
        Game.sdkListener().onExit(0)
        assertTrue(exit.isFinishing)
    }

    @Test
    fun joinQQGroupWithoutQQShowsToast() {
        // With activity checking on, an intent that no installed app takes cannot start, and the
        // call shows a toast instead.
        shadowOf(app).checkActivities(true)
        val activity = Game.start()
        activity.joinQQGroup("abc")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun joinQQGroupOpensQQWithTheKey() {
        val activity = Game.start()
        activity.joinQQGroup("abc")
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull(intent)
        // The key ends the link as a URL-encoded query parameter: &k=abc becomes %26k%3Dabc.
        assertTrue(intent.dataString!!.startsWith("mqqopensdkapi://bizAgent/qm/qr?url="))
        assertTrue(intent.dataString!!.endsWith("%26k%3Dabc"))
    }
}
