/*
 * Tests the settings screen (ProtectActivity), reaching it the way the app does: MainActivityZs is
 * built, its settings button is tapped, and the started intent is used to build ProtectActivity.
 * The home activity is kept in a field so the logout tests can check that it finishes too. The
 * permission rows are driven through Robolectric shadows of the system services they query, and
 * their labels are read before and after a pause and resume. The other tests follow the rows to
 * the about, feedback, agreement and manage-space screens, and two follow the logout paths,
 * waiting out the 3 s delay with idle(ms). tearDown stops YSStubServer for the tests that started
 * it.
 */
package com.rs.scan.flash.settings

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.gzh.base.YSky
import com.rs.scan.flash.R
import com.rs.scan.flash.config.YSAC
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.dao.AppDatabase
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.dialog.BZeDialogKJ
import com.rs.scan.flash.dialog.DeleteDialogKJ
import com.rs.scan.flash.dialog.DeleteUserDialogKJ
import com.rs.scan.flash.idle
import com.rs.scan.flash.server.YSStubServer
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.ui.ManageSpaceActivityYS
import com.rs.scan.flash.ui.ProgressDialogFragmentYS
import com.rs.scan.flash.ui.mine.AboutUsActivity
import com.rs.scan.flash.ui.mine.FeedbackActivity
import com.rs.scan.flash.ui.mine.ProtectActivity
import com.rs.scan.flash.ui.mine.YSUsageDialogActivity
import com.rs.scan.flash.ui.web.YSH5Activity
import com.rs.scan.flash.util.AppSizeUtils
import com.rs.scan.flash.util.YSMmkvUtil
import com.rs.scan.flash.visibleTexts
import com.rs.scan.flash.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** The settings screen (ProtectActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = YSStubServer.stop()

    /**
     * Set by settings(), and read by logsOut to check that the home screen finishes on logout as
     * well.
     */
    private lateinit var home: MainActivityZs

    /** Opens settings the app's way: the home tab's settings button. */
    private fun settings(): ActivityController<ProtectActivity> {
        val homeController = Robolectric.buildActivity(MainActivityZs::class.java).setup()
        home = homeController.get()
        home.findViewById<View>(R.id.iv_setting).performClick()
        // Home is paused before the settings screen is built and stopped after that screen is set
        // up, following the order in which one activity starts another.
        homeController.pause()
        // nextStartedActivity is the intent the settings button started, so ProtectActivity
        // receives whatever home put into it.
        return Robolectric.buildActivity(ProtectActivity::class.java, shadowOf(home).nextStartedActivity).setup()
            .also { homeController.stop() }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks the view and returns the activities started within the next 600 ms, in order. */
    private fun click(a: Activity, id: Int): List<Intent> {
        a.findViewById<View>(id).performClick()
        idle()
        // nextStartedActivity returns the most recent start first and null when none are left,
        // which ends the sequence; reversing it gives start order.
        return generateSequence { shadowOf(a).nextStartedActivity }.toList().reversed()
    }

    @Test
    fun permissionRowsFollowTheRealChecksAndOpenTheirSettings() {
        ShadowBuild.setManufacturer("Xiaomi")
        // Notifications off, plus both app-ops in the list below set to ignored, so every check
        // starts out failing.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        val miuiOps = listOf(10020, 10021) // MIUI's lock-screen and background-start app-ops
        miuiOps.forEach { ops.setMode(it, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED) }
        val controller = settings()
        val a = controller.get()
        // Maps each row to its label view; linkedMapOf keeps insertion order, so the labels
        // compare position by position with the expected strings.
        val rows = linkedMapOf(R.id.pro_safe_notifa to R.id.tv_safe_nit, R.id.pro_xfc to R.id.tv_xfc,
            R.id.pro_nitifa to R.id.tv_ht, R.id.pro_sp to R.id.tv_sp, R.id.pro_battery to R.id.tv_bat_whit,
            R.id.pro_usage to R.id.tv_bat_usage, R.id.pro_bz to R.id.tv_bz)
        assertEquals("6", text(a, R.id.tv_num))
        assertEquals(listOf("去修复", "去修复", "去开启", "去开启", "去开启", "去开启", "去开启"), rows.values.map { text(a, it) })
        // While its check fails, a row stays enabled so it can be tapped.
        assertTrue(rows.keys.all { a.findViewById<View>(it).isEnabled })
        val guide = YSUsageDialogActivity::class.java.name
        for ((row, action) in listOf(R.id.pro_safe_notifa to Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            R.id.pro_xfc to Settings.ACTION_APPLICATION_DETAILS_SETTINGS, // no overlay page here: the app's page
            R.id.pro_nitifa to "miui.intent.action.APP_PERM_EDITOR", R.id.pro_sp to "miui.intent.action.APP_PERM_EDITOR",
            R.id.pro_usage to Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
            // Each tap starts a settings page and then YSUsageDialogActivity as a guide; the guide
            // maps to null, so each row must yield exactly its own action followed by the guide,
            // in that order.
            assertEquals(listOf(action, null), click(a, row).map { if (it.component?.className == guide) null else it.action })
        }
        // The battery row starts only the system request, with no guide after it.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, click(a, R.id.pro_battery).single().action)
        click(a, R.id.pro_bz) // wallpaper: asks for storage; a refusal shows the notice
        val ask = shadowOf(a).lastRequestedPermission
        // Reporting a denial for the permission the wallpaper row just requested brings up
        // BZeDialogKJ.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowDialog.getLatestDialog() is BZeDialogKJ)

        // everything granted: after returning from the settings pages every row is done and disabled
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        ShadowSettings.setCanDrawOverlays(true)
        miuiOps.forEach { ops.setMode(it, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED) }
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Usage" } })
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // The usage-access result is delivered, and then pause and resume stand for the return
        // from the settings pages, so the labels are read only after the screen has resumed with
        // every grant in place.
        shadowOf(a).receiveResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Activity.RESULT_OK, null)
        controller.pause().resume()
        assertEquals(listOf("已修复", "已修复", "已开启", "已开启", "已开启", "已开启", "已开启"), rows.values.map { text(a, it) })
        // Once a check passes, its row is disabled so it cannot be tapped again.
        assertTrue(rows.keys.none { a.findViewById<View>(it).isEnabled })
    }

    @Test
    fun otherMakersVersionLineAndPushSwitch() {
        val a = settings().get()
        assertEquals("4", text(a, R.id.tv_num)) // not Xiaomi/vivo: no background-start and lock-screen rows
        assertTrue(listOf(R.id.pro_nitifa, R.id.pro_sp).all { a.findViewById<View>(it).visibility == View.GONE })
        assertEquals("V 1.0.0", text(a, R.id.tv_version))
        // The push switch starts selected; clicking it clears YSAC's push flag, and a freshly
        // opened settings screen shows the switch off, so the choice carries over to new screens.
        assertTrue(a.findViewById<View>(R.id.iv_check).isSelected)
        a.findViewById<View>(R.id.iv_check).performClick()
        assertFalse(YSAC.getInstance().push)
        assertFalse(settings().get().findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun versionComparison() {
        // isUpdata(current, offered) is true only when the second is newer, comparing part by part
        // as numbers, so 1.10.0 beats 1.9.0.
        assertTrue(AppSizeUtils.isUpdata("1.9.0", "1.10.0"))
        assertFalse(AppSizeUtils.isUpdata("1.10.0", "1.9.0"))
        assertFalse(AppSizeUtils.isUpdata("1.0.0", "1.0.0"))
        // A missing part counts the same as 0, so 1.0 and 1.0.0 are equal and 1.0.1 is newer than
        // 1.0.
        assertFalse(AppSizeUtils.isUpdata("1.0.0", "1.0"))
        assertTrue(AppSizeUtils.isUpdata("1.0", "1.0.1"))
        assertFalse(AppSizeUtils.isUpdata("1.0.1", "1.0"))
    }

    @Test
    fun agreementLinksComeFromTheServer() {
        // The base URL is kept to build the expected agreement links under it.
        val base = YSStubServer.start().also { YSStubServer.pointAppAt(it) }
        val open = click(settings().get(), R.id.rl_invite1).single()
        assertEquals("用户协议", open.getStringExtra("title"))
        val web = Robolectric.buildActivity(YSH5Activity::class.java, open).setup().get()
        val url = "${base}pages/user.html"
        // The web view must load the user-agreement page from the server, and both links must be
        // stored in YSMmkvUtil under user_agreement and privacy_agreement.
        waitUntil { shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl == url }
        assertEquals(url, YSMmkvUtil.getString("user_agreement"))
        assertEquals("${base}pages/privacy.html", YSMmkvUtil.getString("privacy_agreement"))
    }

    @Test
    fun waitDialogDismissedAtOnceDoesNotStay() {
        val a = settings().get()
        // Showing and dismissing with no pause between them checks that the dismissal still holds
        // once the queued fragment work has run.
        a.showProgressDialog(0); a.dismissProgressDialog(); idle()
        assertTrue(a.supportFragmentManager.fragments.none { it is ProgressDialogFragmentYS })
    }

    @Test
    fun aboutShowsNameAndVersion() {
        // The about screen must show the app_name string and V 1.0.0 somewhere among its visible
        // texts.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, click(settings().get(), R.id.rl_gywm).single()).setup().get()
        assertTrue(visibleTexts(about.window.decorView).containsAll(listOf(app.getString(R.string.app_name), "V 1.0.0")))
    }

    @Test
    fun feedbackReachesTheServer() {
        YSStubServer.pointAppAt(YSStubServer.start())
        val open = click(settings().get(), R.id.rl_yjfk).single()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, open).setup().get()
        feedback.findViewById<EditText>(R.id.et_content).setText("识别很准")
        feedback.findViewById<View>(R.id.tv_send).performClick()
        // The screen finishes after a successful submit, and the typed text must appear in the
        // feedbacks the server recorded.
        waitUntil { feedback.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertTrue(YSStubServer.feedbacks.last().contains("识别很准"))
    }

    /** Confirms [dialogs] dialogs from [row], then checks the toast and, 3 s later, the logout. */
    private fun logsOut(row: Int, dialogs: Int, toast: String) {
        // The agreement is set first so its clearing by logout can be seen, and a document row is
        // inserted so its deletion can be checked.
        YSAppConfig.saveAgreement(true)
        val dao = AppDatabase.getInstance().FileDao()
        runBlocking { dao.insertFile(FileDaoBean().apply { title = "合同" }) }
        val a = settings().get()
        a.findViewById<View>(row).performClick()
        // Each confirm taps tv_sure on the newest dialog; deleting the account takes two confirms,
        // withdrawing consent takes one.
        repeat(dialogs) {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
            idle()
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // At 2 s nothing has logged out yet; after a further 1 s, past the 3 s the toast
        // announces, the agreement and push flags must both be cleared.
        idle(2000)
        assertTrue(YSAppConfig.isAgreement() && !a.isFinishing)
        idle(1000)
        assertFalse(YSAppConfig.isAgreement() || YSAC.getInstance().push)
        assertTrue(a.isFinishing && home.isFinishing)
        // Stored documents are cleared off the main thread, so the test polls until the file table
        // is empty.
        waitUntil { runBlocking { dao.queryFileAll() }.isEmpty() }
    }

    @Test
    fun deleteAccountConfirmedTwiceLogsOut() {
        logsOut(R.id.rl_delete, 2, "已注销，3s后将自动退出应用")
        // The two confirmations come from two separate DeleteDialogKJ instances.
        assertTrue(ShadowDialog.getShownDialogs().count { it is DeleteDialogKJ } == 2)
    }

    @Test
    fun withdrawingConsentLogsOut() {
        logsOut(R.id.rl_delete_user, 1, "已撤销协议，3s后将自动退出应用")
        assertTrue(ShadowDialog.getLatestDialog() is DeleteUserDialogKJ)
    }

    @Test
    fun manageSpaceOpensAndJPushWakeIsReported() {
        val manage = Robolectric.buildActivity(ManageSpaceActivityYS::class.java).setup().get()
        assertTrue(visibleTexts(manage.window.decorView).contains("管理空间"))
        // Only reports added after this point are compared, so the wake broadcast aimed at this
        // package must add exactly one report, "1".
        val before = YSky.reports.size
        app.sendBroadcast(Intent("cn.jpush.android.intent.WakedReceiver").setPackage(app.packageName))
        idle()
        assertEquals(listOf("1"), YSky.reports.drop(before))
    }
}
