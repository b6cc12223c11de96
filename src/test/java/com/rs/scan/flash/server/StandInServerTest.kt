/*
 * Runs the app against the server that YSStubServer starts, covering the update check from
 * settings, text recognition of a drawn page, and an update request made after the server has
 * stopped. Each test starts a server and aims the app at it with pointAppAt before it touches any
 * screen or service, and tearDown stops the server so the next test starts fresh. Results arrive
 * asynchronously, as dialogs, toasts or listener callbacks, so the tests poll with waitUntil
 * rather than assert right after a call.
 */
package com.rs.scan.flash.server

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.rs.scan.flash.R
import com.rs.scan.flash.bean.SupScanBean
import com.rs.scan.flash.bean.YSUpdateRequest
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.dialog.NewVersionDialogKJ
import com.rs.scan.flash.repository.datasource.RemoteDataSourceYS
import com.rs.scan.flash.ui.mine.ProtectActivity
import com.rs.scan.flash.ui.zsscan.RecognizeService
import com.rs.scan.flash.ui.zsscan.YSOcrUtil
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The app against the stand-in server: update check, text recognition, and the server being down. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StandInServerTest {

    /**
     * Runs after every test, so no server outlives the test that started it.
     */
    @After
    fun tearDown() = YSStubServer.stop()

    /** Serves server.json with the offered version set to [versionId], then taps 检查更新 in settings. */
    private fun checkUpdate(versionId: String) {
        // Starts from the default server data and changes only update.versionId, so every other
        // response stays as the app normally gets it.
        val json = JsonParser.parseString(YSStubServer.DEFAULT_DATA.readText()).asJsonObject
        json.getAsJsonObject("update").addProperty("versionId", versionId)
        // The edited JSON goes into a temp file because start takes its data as a file;
        // deleteOnExit removes the file when the JVM ends.
        val data = File.createTempFile("server", ".json").apply { writeText(json.toString()); deleteOnExit() }
        // The app has to point at the new server before settings is built, because the check runs
        // on the tap that follows.
        YSStubServer.pointAppAt(YSStubServer.start(data))
        val settings = Robolectric.buildActivity(ProtectActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.rl_update1).performClick()
    }

    @Test
    fun newerVersionShowsTheUpdateDialog() {
        checkUpdate("1.1.0") // the manifest says 1.0.0
        // The dialog appears only after the response returns, so the test waits for the latest
        // dialog to be a NewVersionDialogKJ.
        waitUntil { ShadowDialog.getLatestDialog() is NewVersionDialogKJ }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("V 1.1.0", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun sameVersionSaysLatest() {
        checkUpdate("1.0.0")
        // Any toast means the check has finished; an equal version must produce the up-to-date
        // message and no update dialog.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog() is NewVersionDialogKJ)
    }

    @Test
    fun recognizesTheWordsDrawnOnAPage() {
        val app = RuntimeEnvironment.getApplication()
        YSStubServer.pointAppAt(YSStubServer.start())
        // A 900×300 white page with two lines of bold 72-px text, so the exact words to expect
        // back are known.
        val bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 72f; typeface = Typeface.DEFAULT_BOLD }
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText("HELLO SCANNER", 40f, 130f, paint)
            drawText("FLASH TEST", 40f, 240f, paint)
        }
        val page = File(app.cacheDir, "page.jpg")
        // Saved as JPEG at quality 95 in the cache dir because recGeneralBasic takes a file path.
        page.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }

        var init: Boolean? = null
        YSOcrUtil.initOcr(app, object : YSOcrUtil.InitListener {
            override fun onResult(result: Boolean?) { init = result }
        })
        // initOcr reports through its listener, and recognition is attempted only once that result
        // is true.
        waitUntil { init != null }
        assertEquals(true, init)
        var json: String? = null
        RecognizeService.recGeneralBasic(app, page.path, object : RecognizeService.ServiceListener {
            override fun onResult(result: String?) { json = result }
        })
        // Recognition is given an explicit 30 000 ms limit.
        waitUntil(30_000) { json != null }
        // The reply is parsed as SupScanBean and only each words_result entry's words are
        // compared, in order, so the two drawn lines must come back as two separate entries.
        val words = Gson().fromJson(json, SupScanBean::class.java).words_result!!.map { it.words }
        assertEquals(listOf("HELLO SCANNER", "FLASH TEST"), words)
    }

    @Test
    fun serverDownIsAnErrorMessage() = runBlocking {
        YSStubServer.pointAppAt(YSStubServer.start())
        // Stopping right after start leaves the app aimed at an address with nothing listening
        // there.
        YSStubServer.stop()
        val update = RemoteDataSourceYS().getUpdateStatu(YSUpdateRequest().apply { configKey = "version_message_info" })
        // The failed request comes back as a ResultDataYS.ErrorMessage value rather than an
        // exception escaping runBlocking.
        assertTrue(update is ResultDataYS.ErrorMessage)
    }
}
