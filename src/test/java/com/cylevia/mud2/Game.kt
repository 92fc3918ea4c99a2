package com.cylevia.mud2

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.brirator.core.common.util.ScreenUtil
import com.brirator.sdk.entrance.LySDKManager
import com.brirator.sdk.entrance.listener.SdkListener
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import services.AccountServer
import services.AnalyticsService
import services.BillingService
import java.util.concurrent.TimeUnit

/**
 * Starts the game's activity as the launch screen does, and reads what reached Unity. Robolectric
 * keeps the SDK's and the stand-ins' static state from one test to the next, so each test begins
 * with reset().
 */
object Game {
    val app get() = RuntimeEnvironment.getApplication()

    fun reset() {
        AccountServer.accounts.clear()
        AccountServer.roleReports.clear()
        listOf(AnalyticsService.ADJUST, AnalyticsService.FACEBOOK, AnalyticsService.FIREBASE, AnalyticsService.SENSORS).forEach { it.events.clear() }
        BillingService.checkout = { _, _, _ -> null }
        for ((field, value) in mapOf("screenUtil" to null, "hasInited" to false)) {
            ScreenUtil::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
    }

    /**
     * MainActivity from the launch screen's intent, after its first second: splash, init, onGameReady.
     */
    fun start(): MainActivity {
        val intent = Intent("com.brirator.action.main").setPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return activity
    }

    fun messages(): List<JSONObject> = ShadowLog.getLogsForTag(UnityPlayer.TAG).map { JSONObject(it.msg.substringAfter(' ')) }

    const val PAY = """{"productId":"gem_60","billno":"B-1001","roleId":"r7","roleName":"Ann","level":"12","serverId":"s1","serverName":"One","balance":"30","currency":"USD","vip":"2","price":"600","productName":"60 gems","extraInfo":"x1","userId":"u9"}"""

    fun messages(functionName: String) = messages().filter { it.getString("functionName") == functionName }

    /**
     * The SdkListener that MainActivity handed to the SDK's init.
     */
    fun sdkListener() = LySDKManager::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(LySDKManager.instance) as SdkListener

    /**
     * An app whose activity takes the intents of the filter.
     */
    fun install(packageName: String, filter: IntentFilter) {
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
    }
}
