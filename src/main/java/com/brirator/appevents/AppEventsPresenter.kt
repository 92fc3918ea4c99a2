/*
 * Sends app analytics events such as login, payment, pre-registration and gift to Adjust, Facebook
 * and Firebase trackers through one lazily created singleton. Each public event method first
 * decides whether the event should be sent, using SharedPreferences flags to hold back repeats. It
 * then calls logEvent or logPurchase, which copy the caller's params, add the channel ids and the
 * stored platform user id, and pass the result to each tracker. onLoginSucceeded stores the user
 * id, so events sent before any login carry no platformUId. The Adjust tracker is always present,
 * while the Facebook and Firebase trackers become null and are skipped if looking up their
 * instance throws.
 */
package com.brirator.appevents

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.brirator.appevents.constant.AppEventsConfig
import com.brirator.core.common.bean.BasicInfo
import com.brirator.core.common.inf.IGameLifecycle
import com.brirator.core.common.inf.ILogEventPresenter
import com.brirator.core.common.util.ContextUtil
import com.brirator.core.common.util.DebugUtils
import com.brirator.core.common.util.LyLog
import com.brirator.core.common.util.SharedPreferencesUtils
import com.brirator.core.common.util.TimeUtils
import com.brirator.facebook.FacebookPresenter
import com.brirator.firebase.FirebasePresenter
import services.AnalyticsService

/**
 * APP事件上报管理器
 * APP事件指：登录成功，支付成功...等
 */
class AppEventsPresenter : IGameLifecycle, ILogEventPresenter {

    companion object {

        /**
         * 获取AppEventsPresenter实例
         */
        @JvmStatic
        val instance: AppEventsPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Built once, under a lock, on the first access to instance.
            AppEventsPresenter()
        }
    }

    /**
     * 平台返回的用户ID
     */
    private var platformUId: String? = null

    /**
     * adjust事件统计
     */
    private val adjustEventPresenter: ILogEventPresenter by lazy { createAdjustEventPresenter() }

    /**
     * facebook事件统计
     */
    private val facebookEventPresenter: ILogEventPresenter? by lazy { getFacebookPresenter() }

    /**
     * firebase事件统计
     */
    private val firebaseEventPresenter: ILogEventPresenter? by lazy { getFirebasePresenter() }

    /**
     * Any Throwable is caught, including errors from a missing module class, so the tracker
     * resolves to null instead of crashing. The lazy delegate caches that null, so the lookup is
     * tried only once.
     */
    private fun getFacebookPresenter(): ILogEventPresenter? {
        return try {
            FacebookPresenter.instance
        } catch (e: Throwable) {
            LyLog.e("找不到FacebookPresenter模块")
            null
        }
    }

    private fun getFirebasePresenter(): ILogEventPresenter? {
        return try {
            FirebasePresenter.instance
        } catch (e: Throwable) {
            LyLog.e("找不到FirebasePresenter模块")
            null
        }
    }

    /**
     * 渠道ID
     */
    private val channelId by lazy { createChannelId() }
    /**
     * Both channel ids are read from BasicInfo on first use and cached, so later changes to
     * BasicInfo do not reach events.
     */
    private val channelIdSecond by lazy { createChannelIdSecond() }

    private fun createChannelId() = BasicInfo.instance.channelId

    private fun createChannelIdSecond() = BasicInfo.instance.channelIdSecond

    /**
     * Adjust tracks an event by its token alone: the one given, else the app's token for the event
     * name. An event with neither is dropped.
     */
    private fun createAdjustEventPresenter(): ILogEventPresenter = object : ILogEventPresenter {
        private fun tokenOf(eventName: String, eventToken: String?): String? {
            // A null or blank token falls back to the configured token for the event name; for
            // example, an eventToken of "" triggers the config lookup.
            val token = if (eventToken.isNullOrBlank()) AppEventsConfig.getAdjustEventToken(eventName) else eventToken
            if (token == null) LyLog.v("Adjust没有事件 $eventName 的token")
            return token
        }

        override fun logEvent(context: Context, eventName: String, eventToken: String?, extendParams: Map<String, String>?) {
            val token = tokenOf(eventName, eventToken) ?: return
            // The resolved token is passed as both the event name and the token.
            AnalyticsService.ADJUST.logEvent(context, token, token, extendParams)
        }

        override fun logPurchase(context: Context, eventName: String, orderId: String, valToSum: Double, currency: String, extendParams: Map<String, String>?) {
            // Purchases always use the configured token for the event name, because the purchase
            // call carries no token of its own.
            val token = tokenOf(eventName, null) ?: return
            AnalyticsService.ADJUST.logPurchase(context, token, orderId, valToSum, currency, extendParams)
        }
    }

    /**
     * 登录成功
     *
     * @param platformUId 平台返回的用户ID
     * @param firstJoinDate 第一次注册的日期
     */
    fun onLoginSucceeded(platformUId: String, isGuestReg: Boolean, isFirstJoin: Boolean, firstJoinDate: Long, loginDate: Long) {
        // Stored before any event below is sent, so those events already carry this user id.
        this.platformUId = platformUId
        if (isFirstJoin) {
            if (isGuestReg) {
                logEvent(ContextUtil.getApplicationContext(), "guest_login")
            }
            logEvent(ContextUtil.getApplicationContext(), "registration")
        } else {
            // When firstJoinDate is zero, the current time replaces loginDate as the end of the
            // span.
            val loginDaysCount = TimeUtils.daysBetween(firstJoinDate, if (0L == firstJoinDate) System.currentTimeMillis() else loginDate)
            val eventName = AppEventsConfig.buildNDaysLoginEventName(loginDaysCount)
            val eventToken = AppEventsConfig.getAdjustEventToken(eventName)
            // A day count with no configured Adjust token is not sent to any tracker, including
            // Facebook and Firebase.
            if (eventToken.isNullOrBlank())
                return
            // The key joins the user id and the event name, so each user sends each day-count
            // event only once. The flag is set before sending, so a send that fails is not
            // retried.
            if (SharedPreferencesUtils.getBoolean("${platformUId}_$eventName"))//当前用户的当前次登录日，已经上报过
            {
                return
            }
            SharedPreferencesUtils.setBoolean("${platformUId}_$eventName", true)
            logEvent(ContextUtil.getApplicationContext(), eventName, eventToken)
        }
    }

    /**
     * 支付成功
     *
     * @param orderId 平台返回的订单ID
     * @param valToSum 充值总金额，可为0
     * @param currency 充值货币符号
     */
    fun onPaySucceeded(isTestOrder: Boolean, orderId: String, valToSum: Double, currency: String) {
        // Test orders are reported only in debug mode.
        if (isTestOrder && !DebugUtils.instance.isDebugMode) {
            LyLog.v("非测试模式下的测试订单不上报")
            return
        }

        // 防止相同订单号重复上报
        val lastSentOrdId = SharedPreferencesUtils.getString("lastSentPlatformOrderId")
        // Only the most recent order id is remembered. For orders A, B, A, the second A is sent
        // again.
        if (!TextUtils.isEmpty(lastSentOrdId) && lastSentOrdId == orderId) {
            LyLog.e("該訂單已經上報過ev_iap_events事件！")
            return
        }
        SharedPreferencesUtils.setString("lastSentPlatformOrderId", orderId)

        logPurchase(ContextUtil.getApplicationContext(), "iap_events", orderId, valToSum, currency)

        // 上报付费用户数
        if (SharedPreferencesUtils.getBoolean("hasSentIapUsers")) {
            LyLog.e("該設備已經上報過ev_iap_users！")
        } else {
            SharedPreferencesUtils.setBoolean("hasSentIapUsers", true)
            logEvent(ContextUtil.getApplicationContext(), "iap_users")
        }
    }

    /**
     * 预注册事件
     */
    fun onPreRegistration() {
        logEvent(ContextUtil.getApplicationContext(), "iap_yzc")
    }

    /**
     * 礼品领取事件
     */
    fun onGift() {
        logEvent(ContextUtil.getApplicationContext(), "iap_lpm")
    }

    /**
     * Nothing runs at application start; every tracker is resolved lazily on the first event
     * instead.
     */
    override fun onApplicationCreate(application: Application) {
    }

    /**
     * 发送自定义事件
     *
     * @param eventName 事件名称
     * @param eventToken 事件token
     * @param extendParams 自定义事件额外内容
     */
    override fun logEvent(
        context: Context,
        eventName: String,
        eventToken: String?,
        extendParams: Map<String, String>?
    ) {
        // 额外参数
        val otherParams = mutableMapOf<String, String>()
        if (null != extendParams) {
            otherParams.putAll(extendParams)
        }
        // These keys are written after the caller's params, so they replace caller entries with
        // the same name. A null channel id becomes the string "null".
        otherParams["channelId"] = channelId.toString()
        otherParams["channelIdSecond"] = channelIdSecond.toString()
        platformUId?.let {
            otherParams["platformUId"] = it
        }

        // All three trackers get the same map, called in the order Adjust, Facebook, Firebase.
        adjustEventPresenter.logEvent(context, eventName, eventToken, otherParams)
        facebookEventPresenter?.logEvent(context, eventName, eventToken, otherParams)
        firebaseEventPresenter?.logEvent(context, eventName, eventToken, otherParams)
    }

    /**
     * 发送支付事件
     *
     * @param eventName 事件名称
     * @param orderId 订单ID
     * @param valToSum 总收入,可为0
     * @param currency 货币符号
     * @param extendParams 自定义事件额外内容
     */
    override fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>?
    ) {
        // 额外参数
        val otherParams = mutableMapOf<String, String>()
        // Builds the params exactly as logEvent does, so purchases carry the same channel and user
        // keys.
        if (null != extendParams) {
            otherParams.putAll(extendParams)
        }
        otherParams["channelId"] = channelId.toString()
        otherParams["channelIdSecond"] = channelIdSecond.toString()
        platformUId?.let {
            otherParams["platformUId"] = it
        }

        adjustEventPresenter.logPurchase(context,eventName, orderId, valToSum, currency, otherParams)
        facebookEventPresenter?.logPurchase(context,eventName, orderId, valToSum, currency, otherParams)
        firebaseEventPresenter?.logPurchase(context,eventName, orderId, valToSum, currency, otherParams)
    }
}
