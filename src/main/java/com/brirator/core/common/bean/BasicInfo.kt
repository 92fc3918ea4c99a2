package com.brirator.core.common.bean

import android.content.Context
import android.provider.Settings
import com.brirator.core.common.util.ResourceUtil
import com.brirator.core.common.util.ScreenUtil
import com.brirator.core.common.util.SharedPreferencesUtils
import services.AnalyticsService
import java.util.UUID

/**
 * The game's and the device's ids, filled by the SDK's init.
 */
class BasicInfo private constructor() {
    companion object {
        @JvmStatic
        val instance: BasicInfo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BasicInfo() }
    }

    var gameId = 0
        private set
    var channelId = 0
        private set
    var channelIdSecond = 0
        private set
    var deviceId = ""
        private set

    /**
     * Made on the first init and kept in the SDK's preferences.
     */
    var uniqueId = ""
        private set
    var adjustAdId = ""
        private set
    var regions = ""
        private set

    /**
     * Landscape-normalised, as ScreenUtil measures them: the width is the longer side.
     */
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set

    /**
     * The ids come from the manifest's meta-data, the device id from ANDROID_ID.
     */
    fun init(context: Context) {
        gameId = ResourceUtil.getMetaStringForAppInfo("brirator.game_id")!!.toInt()
        channelId = ResourceUtil.getMetaStringForAppInfo("brirator.channel_id")!!.toInt()
        channelIdSecond = ResourceUtil.getMetaStringForAppInfo("brirator.channel_id_second")!!.toInt()
        regions = ResourceUtil.getMetaStringForAppInfo("brirator.regions").orEmpty()
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        uniqueId = SharedPreferencesUtils.getString("uniqueId")
            ?: UUID.randomUUID().toString().also { SharedPreferencesUtils.setString("uniqueId", it) }
        adjustAdId = AnalyticsService.ADJUST.adId
        val screenUtil = ScreenUtil.getInstance(context)
        screenWidth = screenUtil.screenWidth
        screenHeight = screenUtil.screenHeight
    }
}
