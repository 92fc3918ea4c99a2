/*
 * Keeps a process-wide singleton that measures the screen once and manages notch detection and
 * immersive full-screen windows. getInstance creates it and runs init, which stores the longer
 * side as screenWidth and the shorter as screenHeight; the scaling helpers multiply screenHeight
 * by value/1080. Notch status moves from a nullable in-memory flag into the SharedPreferences key
 * "hasNotchInScreen". requestFullScreen reads that key, and when it is absent handleNotchInScreen
 * detects the notch from cutout insets or vendor checks and saves the result. hideNavigationBar
 * combines that status, the manifest meta flag and the launcher orientation to choose a window
 * mode.
 */
package com.brirator.core.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * 屏幕显示相关工具类
 */
class ScreenUtil {
    /**
     * Set in init from the context that created the singleton.
     */
    var res: Resources? = null

    /**
     * screenWidth 和 screenHeight 都是横屏时的屏幕像素值
     */
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set

    var notchHeight: Int? = null
        /**
         * 凹屏的高度，没有凹屏时是0
         */
        get() {
            // When unset, the stored "notchHeight" is read only if isHasCutout is true; otherwise
            // the value is 0. If it is still null, it falls back to getHorizontalPX(100.0), e.g.
            // 100 on a 1080-high screen or 66 on a 720-high one.
            if (field == null) {
                field =
                    if (isHasCutout()) SharedPreferencesUtils.getInteger("notchHeight", null) else 0
                if (field == null)
                    field =
                    //保底值
                    getInstance(ContextUtil.getApplicationContext()).getHorizontalPX(100.0)

            }
            return field
        }

    /**
     * Null means unknown; it is filled from preferences or by handleNotchInScreen, and true or
     * false is then kept for the process.
     */
    private var hasNotchInScreen: Boolean? = null

    /**
     * 指定使用凹形全面屏
     */
    val isUseCutout: Boolean by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "true" == ResourceUtil.getMetaStringForAppInfo("android.notch_support")
    }

    /**
     * 有没有凹屏。版本>=26 且竖屏时，从本地缓存读取上一次的检测结果
     */
    fun isHasCutout(): Boolean {
        // Preferences are consulted only on API 26+, in a non-landscape launcher orientation, and
        // while the flag is still null; in landscape with no prior value the answer is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLandscape(ContextUtil.getApplicationContext()) && hasNotchInScreen == null) hasNotchInScreen =
            SharedPreferencesUtils.getBoolean("hasNotchInScreen", null)
        return hasNotchInScreen == true
    }

    companion object {
        /**
         * Volatile so the unsynchronized first null check sees a fully initialized instance.
         */
        @Volatile
        private var screenUtil: ScreenUtil? = null

        @Volatile
        private var hasInited = false

        @JvmStatic
        fun getInstance(context: Context): ScreenUtil {
            // Double-checked lock. The context is used only by the call that creates the instance;
            // later callers' contexts are ignored. The instance is published only after init.
            if (null == screenUtil) {
                synchronized(ScreenUtil::class.java) {
                    if (null == screenUtil) {
                        val instance = ScreenUtil()
                        if (!hasInited) {
                            instance.init(context)
                        }
                        screenUtil = instance
                    }
                }
            }
            return screenUtil!!
        }

        /**
         * 设计是1080P的，横满屏幕的
         */
        @JvmStatic
        fun countTextSize(context: Context, pxValue: Float): Int {
            return getInstance(context).getVerticalPX(pxValue.toDouble())
        }

        /**
         * Any one of the vendor or system feature checks reporting a notch counts as a notch.
         */
        private fun hasNotch(context: Context): Boolean {
            return huaweiHasNotch(context)
                    || oppoHasNotch(context) || vivoHasNotch(context) || hardHasNotch(context)
        }

        private fun hardHasNotch(context: Context): Boolean {
            return context.packageManager.hasSystemFeature("android.hardware.notch_support")
        }

        private fun oppoHasNotch(context: Context): Boolean {
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        private fun huaweiHasNotch(context: Context?): Boolean {
            var ret = false
            // Any failure to load or invoke the vendor class leaves the result false.
            try {
                val classHwNotchSizeUtil =
                    context!!.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val hasNotchMethod = classHwNotchSizeUtil.getMethod("hasNotchInScreen")
                ret = hasNotchMethod.invoke(classHwNotchSizeUtil) as Boolean
            } catch (ignored: Exception) {
            }
            return ret
        }

        private fun vivoHasNotch(context: Context?): Boolean {
            var ret = false
            // As with the Huawei check, a missing class or method is swallowed and yields false.
            try {
                val classFtFeature =
                    context!!.classLoader.loadClass("android.util.FtFeature")
                val isFeatureSupportMethod = classFtFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
                ret = isFeatureSupportMethod.invoke(classFtFeature, 0x00000020) as Boolean
            } catch (ignored: Exception) {
            }
            return ret
        }
    }

    /**
     * Keyed by activity class name, so a second registration from the same class replaces the
     * first; insertion order sets dispatch order.
     */
    private val onApplyWindowInsetsListeners = LinkedHashMap<String, OnApplyWindowInsetsListener>()

    @Volatile
    private var screenOrientation: Int? = null

    /**
     * Cached after the first call. The custom main action is tried first, then ACTION_MAIN, with
     * sensor landscape as the default. Unspecified is also treated as sensor landscape.
     */
    fun getLauncherOrientation(context: Context): Int {
        // The orientation is resolved once per singleton and reused afterwards.
        if (screenOrientation != null) {
            return screenOrientation!!
        }
        var resolveInfo = getResolveInfo("com.brirator.action.main", context)
        if (null != resolveInfo?.activityInfo) {
            screenOrientation = resolveInfo.activityInfo.screenOrientation
        } else {
            resolveInfo = getResolveInfo(Intent.ACTION_MAIN, context)
            screenOrientation = if (null != resolveInfo?.activityInfo) {
                resolveInfo.activityInfo.screenOrientation
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
        // UNSPECIFIED from the manifest is normalized so isLandscape treats it as landscape.
        if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == screenOrientation) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        return screenOrientation!!
    }

    /**
     *  "com.brirator.action.main"
     *  Intent.ACTION_MAIN
     */
    fun getResolveInfo(action: String?, context: Context): ResolveInfo? {
        val tempIntent = Intent(action, null)
        tempIntent.setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(tempIntent, 0)
        // Only the first matching activity in this package is used.
        return if (info.isEmpty()) {
            null
        } else info[0]
    }

    /**
     * 截图保存到缓存目录，返回文件的URI
     */
    fun screenshot(activity: Activity): String? {
        // Returns the file URI on success, null if writing the file failed, and an empty string if
        // any other step threw.
        try {
            val rootView = activity.window.decorView.findViewById<View>(android.R.id.content).rootView
            rootView.isDrawingCacheEnabled = true
            rootView.buildDrawingCache(true)
            val drawingCache = rootView.getDrawingCache(true)
            var path: String? = null
            try {
                val file = File(activity.cacheDir.absolutePath, "screenshot.png")
                file.createNewFile()
                val stream: OutputStream = FileOutputStream(file)
                // use closes the stream even when compress throws.
                stream.use { drawingCache.compress(Bitmap.CompressFormat.PNG, 100, it) }
                path = file.toURI().toString()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            rootView.isDrawingCacheEnabled = false
            drawingCache.recycle()
            return path
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    private fun init(context: Context) {
        // Marked before measuring, so init is never repeated even if measuring throws.
        hasInited = true
        res = context.resources
        // 获取屏幕显示 长度部分的象素。
        try {
            val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            var widthPixels: Int
            var heightPixels: Int
            // API 30+ reads the current window bounds; older versions read the display's real
            // metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.currentWindowMetrics.bounds
                widthPixels = bounds.width()
                heightPixels = bounds.height()
            } else {
                val displays = DisplayMetrics()
                wm.defaultDisplay.getRealMetrics(displays)
                widthPixels = displays.widthPixels
                heightPixels = displays.heightPixels
            }

            //统一按横屏记录宽高
            if (widthPixels > heightPixels) {
                screenWidth = widthPixels
                screenHeight = heightPixels
            } else {
                screenWidth = heightPixels
                screenHeight = widthPixels
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If measuring fails, 1920x1080 is assumed, which makes the scaling helpers return
            // their input unchanged.
            screenWidth = 1920
            screenHeight = 1080
        }
    }

    /**
     * 基于1080的。
     */
    fun getHorizontalPX(valuePX: Double): Int {
        // Scales a value designed for a 1080-pixel short side: with screenHeight 1440, 540 becomes
        // 720; the result is truncated.
        return (screenHeight * (valuePX / 1080)).toInt()
    }

    /**
     * 基于1080的。
     */
    fun getVerticalPX(valuePX: Double): Int {
        return (screenHeight * (valuePX / 1080)).toInt()
    }

    fun hideNavigationBar(window: Window?) {
        if (null == window) return
        val decorView = window.decorView ?: return
        val hasCutout = isHasCutout()
        var value: Int
        // Portrait on API 26+ with a known notch and no manifest opt-in to the cutout leaves full
        // screen, so content stays out of the notch while the navigation bar is still hidden.
        if (hasCutout && !isUseCutout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLandscape(ContextUtil.getApplicationContext())) {
            //竖屏，不愿意用凹屏
            LyLog.d("凹口屏，竖屏游戏启用非全屏模式")
            exitFullSreen(window)
            value = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            // With the manifest opt-in on API 28+, content extends into the cutout along the short
            // edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (hasCutout && isUseCutout) setCutoutMode(window,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
            LyLog.d("全屏模式")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            value = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        window.setNavigationBarColor(Color.TRANSPARENT)
        window.setStatusBarColor(Color.TRANSPARENT)
        // Both branches also make the bars transparent and keep the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (value > -1) decorView.systemUiVisibility = value
    }

    fun isLandscape(context: Context): Boolean {
        val orientation = getLauncherOrientation(context)
        // For SENSOR the current display rotation decides; 90 or 270 degrees counts as landscape.
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR == orientation) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val rotation = windowManager.defaultDisplay.rotation
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        }
        // Otherwise every orientation except the four portrait variants counts as landscape.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != orientation && ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != orientation && ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT != orientation && ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT != orientation
    }

    fun requestFullScreen(activity: Activity) {
        // Each step sits in its own try block, so a failure in one still lets the later steps run.
        try {
            ContextUtil.addActivity(activity, false)
            // requestWindowFeature only works before content is set, which is why
            // SdkLaunchActivity calls this before super.onCreate.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        try {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (hasNotchInScreen == null) {
                hasNotchInScreen = SharedPreferencesUtils.getBoolean("hasNotchInScreen", null)
            }
            // Detection starts only when neither memory nor preferences hold a result.
            if (hasNotchInScreen == null) {
                //异步检测
                handleNotchInScreen(activity)
            }

            if (isHasCutout() && isUseCutout) {
                setCutoutMode(activity.window,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            hideNavigationBar(activity.window)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 退出全屏模式
     */
    fun exitFullSreen(window: Window) {
        try {
            setCutoutMode(window,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER)
            val attrs = window.attributes
            // Only the FLAG_FULLSCREEN bit is cleared; the other window flags are kept.
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attrs
        } catch (e: Exception) {
            LyLog.e("exitFullSreen 发生异常: ${e.message}")
        }
    }

    /**
     * 设置凹屏显示模式
     */
    private fun setCutoutMode(window: Window, cutoutMode: Int) {
        // Both Exception and Error are caught and logged, so a failure to set the cutout attribute
        // does not reach the caller.
        try {
            val attrs = window.attributes
            attrs.layoutInDisplayCutoutMode = cutoutMode
            window.attributes = attrs
        } catch (e: Exception) {
            Log.e("LyLog", "setCutoutMode Exception:" + e.message)
        } catch (e: Error) {
            Log.e("LyLog", "setCutoutMode Error:" + e.message)
        }
    }

    fun addOnApplyWindowInsetsListener(
        activity: Activity,
        onApplyWindowInsetsListener: OnApplyWindowInsetsListener
    ) {
        onApplyWindowInsetsListeners[activity::class.java.name] = onApplyWindowInsetsListener
        // Each registration replaces the decor view's listener with one that dispatches to every
        // stored listener and returns the insets unchanged. Iterating over a copy lets a listener
        // remove itself during dispatch.
        val listener = OnApplyWindowInsetsListener { view, insets ->
            for (value in onApplyWindowInsetsListeners.values.toList()) {
                value?.onApplyWindowInsets(view, insets)
            }
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView, listener)
    }

    /**
     * 检测监听只运行一次，运行时即从表中移除，Activity.finish()后不会被持有。
     */
    fun handleNotchInScreen(activity: Activity) {
        if (hasNotchInScreen == null) {
            hasNotchInScreen = SharedPreferencesUtils.getBoolean("hasNotchInScreen", null)
        }
        if (hasNotchInScreen != null) {
            return
        }
        // Below API 26 the screen is treated as having no notch, and that result is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            hasNotchInScreen = false
            SharedPreferencesUtils.setBoolean("hasNotchInScreen", false)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setCutoutMode(activity.window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            // The listener removes itself on its first call. The first positive safe inset,
            // checked top, left, right, then bottom, becomes notchHeight: top 0 and left 88 give
            // 88. A null cutout falls back to the vendor checks. With a cutout present,
            // notchHeight is stored only when it is positive. When the insets are null, the flag
            // is set to false but is not written to preferences.
            addOnApplyWindowInsetsListener(activity) { _, insets ->
                onApplyWindowInsetsListeners.remove(activity::class.java.name)
                if (hasNotchInScreen == null) {
                    if (insets == null) {
                        notchHeight = 0
                        hasNotchInScreen = false
                    } else {
                        val cutoutCompat = insets.displayCutout
                        if (cutoutCompat != null) {
                            notchHeight = 0
                            if (cutoutCompat.safeInsetTop > 0) {
                                notchHeight = cutoutCompat.safeInsetTop
                            } else if (cutoutCompat.safeInsetLeft > 0) {
                                notchHeight = cutoutCompat.safeInsetLeft
                            } else if (cutoutCompat.safeInsetRight > 0) {
                                notchHeight = cutoutCompat.safeInsetRight
                            } else if (cutoutCompat.safeInsetBottom > 0) {
                                notchHeight = cutoutCompat.safeInsetBottom
                            }
                            hasNotchInScreen = notchHeight!! > 0
                            if (hasNotchInScreen == true) {
                                SharedPreferencesUtils.setInt("notchHeight", notchHeight!!)
                            }
                        } else {
                            hasNotchInScreen = hasNotch(activity)
                        }
                        SharedPreferencesUtils.setBoolean("hasNotchInScreen", hasNotchInScreen!!)
                        //只操作一次
                        if (hasNotchInScreen == true) {
                            //设置到凹陷的全尺屏
                            hideNavigationBar(activity.window)
                        }
                    }
                }
                insets
            }
        } else {
            // On API 26 only the vendor and system feature checks decide, and the result is stored
            // at once.
            hasNotchInScreen = hasNotch(activity)
            SharedPreferencesUtils.setBoolean("hasNotchInScreen", hasNotchInScreen!!)
        }
        // Applies the window mode straight away when a notch is already known; a result that
        // arrives later through the insets callback is applied inside it.
        if (isHasCutout()) {
            hideNavigationBar(activity.window)
        }
    }

    /**
     * Callback shape for reporting the four safe inset sizes.
     */
    interface SafeInsetListener {
        fun onSafeInsetChange(left: Int, top: Int, right: Int, bottom: Int)
    }
}
