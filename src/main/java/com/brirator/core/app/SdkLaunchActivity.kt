/*
 * Shows a full-screen launch image, then forwards to the activity in the same package that handles
 * the custom main action, and closes itself. onCreate sets up full screen through ScreenUtil and
 * puts an ImageView behind everything in the decor view. onResume forwards only when this activity
 * is the task root and otherwise just finishes. The forward waits briefly when no stored notch
 * result exists yet. The locale from ResourceUtil is applied in attachBaseContext and again on
 * configuration changes.
 */
package com.brirator.core.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.brirator.core.common.util.ResourceUtil
import com.brirator.core.common.util.RunnableHandler
import com.brirator.core.common.util.ScreenUtil
import com.brirator.core.common.util.SharedPreferencesUtils

/**
 * 启动页，显示启动图后跳转到游戏主Activity
 */
class SdkLaunchActivity : AppCompatActivity() {
    private var bgImageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        //设置全屏
        ScreenUtil.getInstance(this).requestFullScreen(this)

        // Full-screen setup comes before super.onCreate because requestFullScreen calls
        // requestWindowFeature, which must run before the window content exists.
        super.onCreate(savedInstanceState)

        bgImageView = ImageView(this)
        bgImageView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Index 0 places the launch image beneath every other decor view child.
        bgImageView?.setBackgroundResource(ResourceUtil.findDrawableIdByName("launch_screen"))
        (window.decorView as ViewGroup).addView(bgImageView, 0)
    }

    override fun onResume() {
        super.onResume()
        if (isTaskRoot) { //如果是原任务栈里面的
            toGameActivity()
        }else{
            // When it is not the task root, another activity already lies below it in this task,
            // so finishing leaves that one on top.
            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus is ignored; the navigation bar is hidden again only when focus returns.
        if(!hasFocus){
            return
        }
        val screenUtil = ScreenUtil.getInstance(this)
        //隐藏NavigationBar
        screenUtil.hideNavigationBar(window)
    }

    override fun attachBaseContext(newBase: Context) {
        val currentContext = ResourceUtil.changeLocale(newBase, null)
        super.attachBaseContext(currentContext)
    }

    /**
     * 配置改变时重新隐藏NavigationBar并设置语言
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val screenUtil = ScreenUtil.getInstance(this)
        screenUtil.hideNavigationBar(window)
        ResourceUtil.changeLocale(this, null)
    }

    /**
     * 启动游戏主Activity
     */
    private fun toGameActivity() {
        // A missing key means ScreenUtil.handleNotchInScreen, started from requestFullScreen in
        // onCreate, has not stored its result yet.
        val isNotExistNotchData: Boolean =
            SharedPreferencesUtils.getBoolean("hasNotchInScreen", null) == null
        val activity = this
        val goRunnable = Runnable {
            val intent = Intent()
            intent.setPackage(activity.packageName)
            intent.action = "com.brirator.action.main"
            intent.addFlags(
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            intent.putExtras(activity.intent)
            activity.startActivity(intent)
            // Zero animations make the launch image switch straight to the game screen.
            activity.overridePendingTransition(0, 0)
            activity.finish()
        }
        if (isNotExistNotchData) {
            //还没有凹屏检测结果，延迟启动，等待检测完成
            RunnableHandler.postDelayed(goRunnable, 360)
        } else {
            goRunnable.run()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 销毁时释放背景图片
     */
    override fun onDestroy() {
        bgImageView?.run {
            background = null
            bgImageView = null
        }
        super.onDestroy()
    }

    // 返回键回到桌面
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        // Back sends the user to the home screen instead of finishing this activity.
        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startMain.addCategory(Intent.CATEGORY_HOME)
        startActivity(startMain)
    }
}
