/*
 * Robolectric tests of the privacy dialog shown at first start. Agreeing stores a flag and
 * requests two permissions with request code 1. The permission answer stores the denials and sends
 * an init message, while refusing or pressing back finishes the activity. The tests also check the
 * agreement link's web dialog and PrivacyHelper's lookups of asset text and styleables.
 */
package com.cylevia.mud2

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cylevia.mud2.Game.app
import com.garvafen.mud.love.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    @Before
    fun setUp() = Game.reset()

    /**
     * Read anew at each step, because the agreement link opens a second dialog that becomes the
     * latest in place of the consent one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    @Test
    fun agreeAsksForBothPermissionsAndTheAnswerStoresTheDenialAndInits() {
        val activity = Game.start()
        assertTrue(dialog().isShowing)
        assertEquals("个人隐私保护指引", dialog().findViewById<TextView>(R.id.tv_title).text)
        dialog().findViewById<View>(R.id.btn_agree).performClick()
        assertFalse(dialog().isShowing)
        // The flag lives in the activity's own private preferences (mode 0), where the next start
        // finds it and skips the dialog.
        assertEquals(1, activity.getPreferences(0).getInt("is_first_come_into_app", 0))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertEquals(listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        val inits = Game.messages("OnInitSucceed").size
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        // The shadow grant is what later permission checks see; the result arrays passed here
        // decide only what gets stored.
        activity.onRequestPermissionsResult(1, arrayOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        // A denied permission is stored as 1 and a granted one stays 0, so WRITE_EXTERNAL_STORAGE
        // reads 1 and READ_PHONE_STATE 0.
        assertEquals(1, activity.getPreferences(0).getInt(WRITE_EXTERNAL_STORAGE, 0))
        assertEquals(0, activity.getPreferences(0).getInt(READ_PHONE_STATE, 0))
        // Answering the request sends one more init message.
        assertEquals(inits + 1, Game.messages("OnInitSucceed").size)

        // The next start shows no dialog, and with one permission granted and one denied asks for none.
        val dialogs = ShadowDialog.getShownDialogs().size
        val next = Game.start()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        next.CheckPermissions()
        assertNull(shadowOf(next).lastRequestedPermission)
        // The new start and the CheckPermissions call together add two more init messages, though
        // nothing is requested.
        assertEquals(inits + 3, Game.messages("OnInitSucceed").size)
    }

    @Test
    fun refuseOrBackFinishesTheGame() {
        val refused = Game.start()
        dialog().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(refused.isFinishing)

        val back = Game.start()
        // Back on the dialog finishes the activity only after the looper runs posted work, unlike
        // the disagree button, which finishes at once.
        dialog().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(back.isFinishing)
    }

    @Test
    fun agreementLinkOpensItsPageAndCloseClosesIt() {
        Game.start()
        val content = dialog().findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // The span is picked by the text it covers, not by its index, so the order of links in the
        // content does not matter.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "《用户协议》" }.onClick(content)
        val web = dialog()
        val url = shadowOf(web.findViewById<WebView>(R.id.wv_webview)).lastLoadedUrl
        // The t parameter may be any digits; the pattern fixes the page and the sdk value.
        assertTrue(url, url.matches(Regex("""https://publisher\.example/UserAgreement\.html\?sdk=banana&t=\d+""")))

        web.findViewById<View>(R.id.btn_webview_close).performClick()
        assertFalse(web.isShowing)
    }

    @Test
    fun helpersReadAssetTextAndStyleablesByName() {
        val helper = PrivacyHelper(Game.start(), null, MainActivity.SDK_NAME)
        // initAssets joins the asset's lines with no separator, so a two-line file reads as one
        // run-on string, and a missing asset gives null.
        assertEquals("line oneline two", helper.initAssets("sample.txt"))
        assertNull(helper.initAssets("missing.txt"))
        // Both helpers find generated R.styleable members by name: one returns an int index, the
        // other an int array.
        assertEquals(R.styleable.ActionBar_background, PrivacyHelper.getStyleable(app, "ActionBar_background"))
        assertArrayEquals(R.styleable.ActionBar, PrivacyHelper.getStyleableArray(app, "ActionBar"))
    }
}
