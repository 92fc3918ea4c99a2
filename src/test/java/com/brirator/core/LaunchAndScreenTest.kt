/*
 * Robolectric tests of the launch activity and ScreenUtil. The launch turns on fullscreen and
 * hides navigation, then starts the game's main action. It does this at once when a notch result
 * is stored in the SDK preferences, and otherwise after 360 ms. Other tests feed window insets to
 * check that the notch height is read and cached across resets. They also check that screenshots
 * land in the cache directory and how sizes scale from a short side of 1080. Game.reset clears
 * ScreenUtil's static state before each test.
 */
package com.brirator.core

import android.content.Intent
import android.graphics.Insets
import android.os.SystemClock
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import com.brirator.core.app.SdkLaunchActivity
import com.brirator.core.common.util.ScreenUtil
import com.cylevia.mud2.Game
import com.cylevia.mud2.Game.app
import com.cylevia.mud2.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchAndScreenTest {
    @Before
    fun setUp() = Game.reset()

    /**
     * Builds the launch activity from the package's launcher intent, without starting it.
     */
    private fun launch() = Robolectric.buildActivity(SdkLaunchActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

    /**
     * Stores a known no-notch result, which lets the launch skip its wait.
     */
    private fun storeNotchResult() = app.getSharedPreferences("brirator_sdk", 0).edit().putBoolean("hasNotchInScreen", false).commit()

    @Test
    fun launchWithoutNotchResultStartsTheGameAfter360ms() {
        // Taken before setup, so the wait is measured from the launch.
        val start = SystemClock.uptimeMillis()
        val activity = launch().setup().get()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        // Advances the main looper to 1 ms before the 360 ms mark, where nothing may have started
        // yet.
        ShadowLooper.idleMainLooper(start + 359 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)

        // The last millisecond, in which the game must start and the launch activity finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.brirator.action.main", intent.action)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchWithStoredNotchResultStartsTheGameAtOnceAndBackGoesHome() {
        storeNotchResult()
        val activity = launch().setup().get()
        // With the result stored, the game starts during setup without idling the looper.
        assertEquals("com.brirator.action.main", shadowOf(activity).nextStartedActivity.action)

        activity.onBackPressed()
        // Back sends the user to the home screen.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun notchFoundInTheInsetsIsCachedForTheNextStart() {
        val activity = launch().create().get()
        // A cutout with a top inset of 88 px.
        val cutout = DisplayCutout(Insets.of(0, 88, 0, 0), null, null, null, null)
        activity.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setDisplayCutout(cutout).build())
        assertEquals(88, ScreenUtil.getInstance(activity).notchHeight)

        // Clears the static state, so the next lookup must come from the stored preference.
        Game.reset()
        assertTrue(ScreenUtil.getInstance(activity).isHasCutout())
        assertEquals(88, ScreenUtil.getInstance(activity).notchHeight)
    }

    @Test
    fun screenWithoutCutoutIsCachedAsNoNotch() {
        val activity = launch().create().get()
        activity.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().build())

        Game.reset()
        assertFalse(ScreenUtil.getInstance(activity).isHasCutout())
        assertEquals(0, ScreenUtil.getInstance(activity).notchHeight)
        // Stored as the Boolean false under the same key that storeNotchResult writes.
        assertEquals(false, app.getSharedPreferences("brirator_sdk", 0).all["hasNotchInScreen"])
    }

    @Test
    fun screenshotIsWrittenToThePngInTheCache() {
        storeNotchResult()
        val activity = launch().setup().get()
        val file = File(activity.cacheDir, "screenshot.png")
        assertEquals(file.toURI().toString(), ScreenUtil.getInstance(activity).screenshot(activity))
        assertTrue(file.length() > 0)
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-port-xxhdpi")
    fun sizesScaleFromTheShortSideOf1080() {
        val screenUtil = ScreenUtil.getInstance(launch().create().get())
        assertEquals(1920, screenUtil.screenWidth)
        assertEquals(960, screenUtil.screenHeight)
        // 54 × 960 / 1080 = 48.
        assertEquals(48, ScreenUtil.countTextSize(app, 54f))
        // 100 × 960 / 1080 = 88.9, expected as 88, so the result is truncated.
        assertEquals(88, screenUtil.getHorizontalPX(100.0))
    }
}
