/*
 * Routes the game's calls to the account, billing, analytics, screen and intent helpers, and
 * reports outcomes through the SdkListener stored by init. init must come first. It records the
 * game activity in ContextUtil and fills BasicInfo, which login, share, the store page and the
 * event calls read. Before init, every listener call is skipped by its safe call. Successful
 * logins and payments reach the game first and are then passed to AppEventsPresenter. The splash
 * view is held from showSplashView until onGameReady.
 */
package com.brirator.sdk.entrance

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.brirator.appevents.AppEventsPresenter
import com.brirator.core.common.bean.BasicInfo
import com.brirator.core.common.share.ShareObject
import com.brirator.core.common.util.ContextUtil
import com.brirator.core.common.util.LyLog
import com.brirator.core.common.util.NetworkUtils
import com.brirator.core.common.util.ScreenUtil
import com.brirator.core.widget.SplashView
import com.brirator.sdk.entrance.listener.SdkListener
import com.brirator.task.bean.PaymentInfo
import com.brirator.task.bean.RoleInfo
import services.AccountServer
import services.AnalyticsService
import services.BillingService

/**
 * The SDK's entrance: the game calls it, and it answers through the SdkListener given to init.
 */
class LySDKManager private constructor() {
    companion object {
        @JvmStatic
        val instance: LySDKManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LySDKManager() }

        /**
         * The code handed to onLoginFail when the device has no connected network.
         */
        const val CODE_NETWORK_ERROR = -1
        /**
         * share() limits its intent to this package alone.
         */
        private const val FACEBOOK_PACKAGE = "com.facebook.katana"
    }

    /**
     * Set by init and null before it, so listener calls made earlier do nothing.
     */
    private var listener: SdkListener? = null
    private var splashView: SplashView? = null

    fun requestFullScreen(activity: Activity) {
        ScreenUtil.getInstance(activity).requestFullScreen(activity)
    }

    /**
     * The splash covers the game until it is ready (onGameReady).
     */
    fun showSplashView(activity: Activity, finishListener: SplashView.SplashFinishListener) {
        splashView = SplashView(activity, finishListener)
        // Added over the whole content area, above the game's views, so it hides them until it is
        // removed.
        activity.addContentView(splashView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun onGameReady() {
        // Removes the view and calls its finish listener. A second call does nothing because the
        // field is cleared.
        splashView?.finish()
        splashView = null
    }

    /**
     * The activity becomes the game's activity, which the SDK's screens open over.
     */
    fun init(activity: Activity, listener: SdkListener) {
        this.listener = listener
        ContextUtil.addActivity(activity, true)
        // BasicInfo reads meta-data through ContextUtil, so the activity must be registered on the
        // line above first.
        BasicInfo.instance.init(activity)
        listener.onInitSuccess()
    }

    /**
     * Guest sign-in of this device; the account's first join and the login go to the app events.
     */
    fun login() {
        // Checked first, so a call with no connection fails with CODE_NETWORK_ERROR before any
        // sign-in is tried.
        if (!NetworkUtils.isNetworkAvailable(ContextUtil.getApplicationContext())) {
            listener?.onLoginFail(CODE_NETWORK_ERROR, "network unavailable")
            return
        }
        val signIn = AccountServer.signIn(BasicInfo.instance.deviceId)
        listener?.onLoginSuccess(signIn.token)
        // The game hears of the login before any app event is sent, and isNew fills two arguments.
        // With the first join moved seven days back, AppEventsTest sees login_7days.
        AppEventsPresenter.instance.onLoginSucceeded(signIn.account.userId, signIn.isNew, signIn.isNew,
            signIn.account.firstJoinDate, System.currentTimeMillis())
    }

    fun logout() {
        AccountServer.signOut()
        // Signs out and then confirms, with no failure path.
        listener?.onLogoutSuccess()
    }

    fun userCenter() {
        // Does nothing when no game activity is held, as before init or after the activity is
        // collected.
        ContextUtil.getGameActivity()?.let { AccountServer.showAccountCenter(it) }
    }

    fun exitGame() {
        ContextUtil.getGameActivity()?.finish()
    }

    fun pay(paymentInfo: PaymentInfo) {
        // Success gives gameExt to the game and then logs the store's order id with the amount as
        // a Double. Failure passes the store's code and message on.
        BillingService.purchase(paymentInfo.productCode, paymentInfo.amount, paymentInfo.currency,
            { storeOrderId ->
                listener?.onPaySuccess(paymentInfo.gameExt)
                // AppEventsTest shows that a call with true as the first argument sends nothing.
                AppEventsPresenter.instance.onPaySucceeded(false, storeOrderId, paymentInfo.amount.toDouble(), paymentInfo.currency)
            },
            { code, msg -> listener?.onPayFail(paymentInfo.gameExt, code, msg) })
    }

    /**
     * The three role reports differ only in the type name given to AccountServer.
     */
    fun onCreateRole(roleInfo: RoleInfo) = AccountServer.reportRole("createRole", roleInfo)

    fun onLoginServer(roleInfo: RoleInfo) = AccountServer.reportRole("loginServer", roleInfo)

    fun updateRoleInfo(roleInfo: RoleInfo) = AccountServer.reportRole("updateRole", roleInfo)

    /**
     * A null notch height from ScreenUtil is returned as 0.
     */
    fun getNotchHeight(activity: Activity): Int = ScreenUtil.getInstance(activity).notchHeight ?: 0

    /**
     * Facebook is an app of its own: the link, title and description go to it by an intent.
     */
    fun share(shareObject: ShareObject) {
        // Without a game activity, it returns with neither share callback.
        val activity = ContextUtil.getGameActivity() ?: return
        // The URL goes in as the text, the title as the subject, and des as the title extra.
        val intent = Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, shareObject.shareUrl)
            .putExtra(Intent.EXTRA_SUBJECT, shareObject.title)
            .putExtra(Intent.EXTRA_TITLE, shareObject.des)
        // Success means only that an activity started; onShareCancel is not called here.
        if (start(activity, intent)) {
            listener?.onShareSuccess(shareObject.sharePlatform)
        } else {
            listener?.onShareError("Facebook is not installed")
        }
    }

    fun mailto(address: String, subject: String, content: String) {
        val activity = ContextUtil.getGameActivity() ?: return
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, content)
        // A toast is shown only when no app takes the mailto intent.
        if (!start(activity, intent)) {
            Toast.makeText(activity, "未安装邮件应用", Toast.LENGTH_SHORT).show()
        }
    }

    fun trackEvent(eventName: String, eventToken: String, properties: Map<String, String>) {
        AppEventsPresenter.instance.logEvent(ContextUtil.getApplicationContext(), eventName, eventToken, properties)
    }

    fun sensorsTrack(eventId: String, properties: Map<String, String>) {
        // Goes straight to the SENSORS service with no token, bypassing AppEventsPresenter.
        AnalyticsService.SENSORS.logEvent(ContextUtil.getApplicationContext(), eventId, null, properties)
    }

    /**
     * The page in a dialog of its own.
     */
    fun openUrl(activity: Activity, url: String) {
        val webView = WebView(activity)
        // The default WebViewClient keeps link navigation inside this WebView. The dialog's OK
        // button only dismisses it.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        AlertDialog.Builder(activity).setView(webView).setPositiveButton(android.R.string.ok, null).show()
    }

    fun rateUs() = openMarketDetailPage()

    /**
     * The store app's page of this package, else the store's web page.
     */
    fun openMarketDetailPage() {
        val activity = ContextUtil.getGameActivity() ?: return
        val id = activity.packageName
        // The market scheme needs a store app; if none takes it, the web page is tried, and a
        // failure there is ignored.
        if (!start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))) {
            start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }

    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        // Re-applied whenever the window regains focus; losing focus does nothing.
        if (hasFocus) {
            ScreenUtil.getInstance(activity).hideNavigationBar(activity.window)
        }
    }

    /**
     * No part of this SDK starts activities for a result or asks for permissions, so the results
     * are only logged.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LyLog.d("onActivityResult $requestCode $resultCode in ${activity.localClassName}")
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LyLog.d("onRequestPermissionsResult $requestCode ${permissions.joinToString()} in ${activity.localClassName}")
    }

    /**
     * false when no app takes the intent.
     */
    private fun start(activity: Activity, intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
