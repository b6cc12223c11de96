/*
 * Drives the text-recognition and QR-code flows under Robolectric with native graphics. The images
 * come from StandInCamera.imagePath and are drawn in the test, either as words on white or as a
 * ZXing-encoded code. Each test then checks what the camera, preview and dialogs do with them.
 * setUp grants permissions and points the app at a freshly started YSStubServer, and tearDown
 * undoes both, so every test starts with no picture and a live server. The words and code builders
 * feed the camera, while ocr and page open the IdentifyTextDialog and read its page counter and
 * text.
 */
package com.rs.scan.flash.camera

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.camera.core.StandInCamera
import androidx.viewpager2.widget.ViewPager2
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.rs.scan.flash.R
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.dao.AppDatabase
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.IdentifyTextDialog
import com.rs.scan.flash.idle
import com.rs.scan.flash.server.YSStubServer
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.ui.camera.YSCameraNewActivity
import com.rs.scan.flash.ui.camera.YSPhotoPreviewActivity
import com.rs.scan.flash.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextAndQrTest {

    /**
     * The server must be running and the app pointed at it before any activity is built, because
     * the recognition and token steps checked below depend on it, and stopping it is what turns a
     * result into 识别失败.
     */
    @Before fun setUp() { grantAll(); YSStubServer.pointAppAt(YSStubServer.start()) }

    /**
     * Clearing imagePath keeps a picture set by one test from reaching the camera of the next.
     */
    @After fun tearDown() { StandInCamera.imagePath = null; YSStubServer.stop() }

    /**
     * Draws the text at size 90 with the default black paint on a 640 by 200 white bitmap,
     * baseline at y 130, large enough to be read back. png's result is the value the tests assign
     * to StandInCamera.imagePath.
     */
    private fun words(text: String) = png(bmp = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        Canvas(this).drawText(text, 40f, 130f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 90f })
    })

    /**
     * The bitmap is sized from the matrix m rather than the requested 360 by 240. Each set module
     * becomes a black pixel and each clear one a white pixel, so the scanner sees exactly what
     * ZXing encoded.
     */
    private fun code(text: String, format: BarcodeFormat) = png(bmp = MultiFormatWriter().encode(text, format, 360, 240).let { m ->
        Bitmap.createBitmap(m.width, m.height, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until width) for (y in 0 until height) setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        }
    })

    /**
     * Waits up to 30 seconds for the fragment tagged IdentifyTextDialog to exist and have a view,
     * so requireView on the next line cannot throw while recognition is still running.
     */
    private fun YSPhotoPreviewActivity.ocr(): View {
        click(R.id.ly_complte)
        waitUntil(30_000) { (supportFragmentManager.findFragmentByTag("IdentifyTextDialog") as? IdentifyTextDialog)?.view != null }
        return (supportFragmentManager.findFragmentByTag("IdentifyTextDialog") as IdentifyTextDialog).requireView()
    }

    /**
     * Pairs the page counter with the recognised words, for example ("1/2", "HELLO") on the first
     * of two pages, so one assertEquals checks both.
     */
    private fun View.page() = findViewById<TextView>(R.id.tv_page).text.toString() to findViewById<TextView>(R.id.tv_words).text.toString()

    @Test fun textExtractionShowsEachPageAndSaves() {
        val a = camera(1)
        // After rb_take_more the two shots below become pages of one set, which the dialog later
        // counts as 1/2 and 2/2.
        a.click(R.id.rb_take_more)
        // Each shot uses whatever image imagePath names at that moment, so the path is set right
        // before each shoot call.
        StandInCamera.imagePath = words("HELLO"); a.shoot("1")
        StandInCamera.imagePath = words("WORLD"); a.shoot("2")
        a.click(R.id.tv_more_next)
        // next is kept because its intent both starts the preview and is the request whose result
        // the camera receives at the end.
        val next = a.next()
        val p = start(YSPhotoPreviewActivity::class.java, next.intent)
        val pager = p.findViewById<ViewPager2>(R.id.imgs_viewpager)
        var d = p.ocr()
        assertTrue(YSAppConfig.hasGotToken())
        assertEquals("1/2" to "HELLO", d.page())
        p.click(R.id.tv_next_page, d)
        assertEquals("2/2" to "WORLD", d.page())
        // Paging the dialog also moves the preview pager; the second page is item 1, counted from
        // zero.
        assertEquals(1, pager.currentItem)
        p.click(R.id.tv_last_page, d)
        assertEquals(0, pager.currentItem)
        p.click(R.id.tv_back, d)
        // tv_back raises a confirmation dialog instead of closing at once, and cancelling it
        // leaves the result dialog in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the back prompt
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()

        // A second run after deleting the first page shows the new result, not the first run's.
        (p.supportFragmentManager.findFragmentByTag("IdentifyTextDialog") as IdentifyTextDialog).dismiss(); idle()
        // The pager was put back on item 0, so the delete removes the HELLO page and leaves only
        // WORLD, counted as 1/1.
        p.click(R.id.iv_delete)
        d = p.ocr()
        assertEquals("1/1" to "WORLD", d.page())

        p.click(R.id.tv_save, d)
        waitUntil { p.isFinishing }
        // The preview finishes with result code 999, and the document it saved is the newest row,
        // stored with type 1.
        assertEquals(999, shadowOf(p).resultCode)
        val saved = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.last()
        assertEquals(1, saved.type)
        // Passing that result back to the camera activity must finish the camera too, so the whole
        // chain closes.
        shadowOf(a).receiveResult(next.intent, 999, shadowOf(p).resultIntent)
        assertTrue(a.isFinishing)
    }

    @Test fun blankPageGivesNoResultAndNoServiceFails() {
        val p = preview(Photo(mutableListOf(png(Color.WHITE, 400, 300)), "文字提取", "t"), 1)
        p.click(R.id.ly_complte)
        // A plain white 400 by 300 page has nothing to read, so the first tap ends in the 无识别结果
        // toast while the server is up.
        waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "无识别结果" }
        // With the server stopped, the same tap must end in 识别失败 instead, and neither outcome may
        // leave the activity's dialog added.
        YSStubServer.stop()
        p.click(R.id.ly_complte)
        waitUntil { ShadowToast.getTextOfLatestToast() == "识别失败" }
        assertFalse(p.dialog!!.isAdded)
    }

    @Test fun qrCodeOpensPreviewThatCopiesAndExports() {
        // The code is set before the camera opens and no shoot call follows, so the camera must
        // find the QR code in its frames by itself and move on to the preview.
        StandInCamera.imagePath = code("https://example.com/qr", BarcodeFormat.QR_CODE)
        val a = camera(3)
        val next = a.next()
        // The decoded text travels in the photo of the next intent as qrtext, and the preview
        // shows it in tv_qr_text.
        assertEquals("https://example.com/qr", next.photo().qrtext)
        val p = start(YSPhotoPreviewActivity::class.java, next.intent)
        assertEquals("https://example.com/qr", p.text(R.id.tv_qr_text))
        p.click(R.id.tv_copy)
        // primaryClip is non-null only once tv_copy has written to the clipboard; the !! fails the
        // test otherwise.
        val clip = p.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("https://example.com/qr", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        p.click(R.id.tv_export)
        // Confirming the export dialog without picking a row writes a file whose whole content is
        // the decoded text. The toast reports that file's path after its 已导出到 prefix.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick(); idle()
        val path = ShadowToast.getTextOfLatestToast().removePrefix("已导出到")
        assertEquals("https://example.com/qr", File(path).readText())
        // The chosen format is the one written.
        for ((row, suffix) in listOf(R.id.rl_pdf to ".pdf", R.id.rl_doc to ".doc")) {
            p.click(R.id.tv_export)
            // The format row is clicked before tv_sure, so the choice is in place when the export
            // runs; idle lets the file be written and the toast shown.
            ShadowDialog.getLatestDialog().run { findViewById<View>(row).performClick(); findViewById<View>(R.id.tv_sure).performClick() }; idle()
            val file = File(ShadowToast.getTextOfLatestToast().removePrefix("已导出到"))
            assertTrue(file.name.endsWith(suffix))
            // The PDF is read back from page 1 with iText's text extractor, and the .doc output is
            // read as plain text. Both checks then look for the decoded text inside.
            val text = if (suffix == ".pdf") PdfTextExtractor.getTextFromPage(PdfReader(file.path), 1) else file.readText()
            // text is the assertion message, so a failure prints what was actually found.
            assertTrue(text, "https://example.com/qr" in text)
        }
    }

    @Test fun qrModeIgnoresOtherBarcodes() {
        StandInCamera.imagePath = code("12345678", BarcodeFormat.CODE_128)
        val a = camera(3)
        // Twenty rounds of idle(50) and a 50 ms sleep give the QR-mode camera time to analyse
        // frames holding only a CODE_128 barcode. Within that time it must start no activity.
        repeat(20) { idle(50); Thread.sleep(50) }
        assertNull(shadowOf(a).peekNextStartedActivityForResult())
    }

    @Test fun externalActionsOpenTheCameraInTheirMode() {
        // Polls started activities until one for YSCameraNewActivity appears and returns its
        // contentType extra. Other started activities are consumed and skipped, and -1 means none
        // seen yet.
        fun MainActivityZs.cameraMode(): Int {
            var mode = -1
            waitUntil {
                val i = shadowOf(this).nextStartedActivity
                if (i?.component?.className == YSCameraNewActivity::class.java.name) mode = i.getIntExtra("contentType", -1)
                mode >= 0
            }
            return mode
        }
        // MainActivityZs reads the requested action from the string extra named intent.
        val intent = { action: String -> Intent(app, MainActivityZs::class.java).putExtra("intent", action) }
        val main = Robolectric.buildActivity(MainActivityZs::class.java, intent("TextScan")).setup()
        // TextScan opens the camera in mode 1 and startup also obtains a token. DocumentScan,
        // delivered to the running activity through newIntent, gives mode 2.
        assertEquals(1, main.get().cameraMode())
        assertTrue(YSAppConfig.hasGotToken())
        main.newIntent(intent("DocumentScan"))
        assertEquals(2, main.get().cameraMode())

        // With the active network reported as disconnected Wi-Fi, QrCodeScan must show the
        // network-check toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        main.newIntent(intent("QrCodeScan")); idle()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
    }
}
