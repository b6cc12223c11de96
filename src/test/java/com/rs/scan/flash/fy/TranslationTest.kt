/*
 * Tests the translation tab and TranslationActivity under Robolectric. The camera image is a 1000
 * by 300 PNG of HELLO WORLD, written to the cache folder in setUp and handed over through
 * StandInCamera.imagePath. setUp also starts YSStubServer, points the app at it and grants camera
 * and storage permissions; tearDown clears the path and stops the server. Each path into
 * TranslationActivity is checked by assertOpensTranslation against the same intent contract:
 * contentType 4, the language codes and their labels, and the Photo under photos.
 */
package com.rs.scan.flash.fy

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.camera.core.StandInCamera
import androidx.fragment.app.DialogFragment
import com.rs.scan.flash.R
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.server.YSStubServer
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.ui.camera.YSPhotoAlbumActivity
import com.rs.scan.flash.mainTab
import com.rs.scan.flash.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The 翻译 tab (stand-in camera), its language pair, shutter and album, and TranslationActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * picture is written again in every setUp, and the tests compare its bytes and its path with
     * what the app passes on.
     */
    private lateinit var picture: File

    @Before
    fun setUp() {
        YSStubServer.pointAppAt(YSStubServer.start())
        // The stand-in camera's picture: large English words for tesseract to read back.
        val bitmap = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText("HELLO WORLD", 60f, 190f, Paint().apply { color = Color.BLACK; textSize = 120f })
        }
        picture = File(app.cacheDir, "words.png")
        // PNG is lossless and ignores the quality value, so the copy the app makes can be compared
        // byte for byte with this file.
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        StandInCamera.imagePath = picture.path
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        StandInCamera.imagePath = null
        YSStubServer.stop()
    }

    /** Opens the 翻译 tab of the main screen; returns the screen and the tab's view. */
    private fun translationTab() = mainTab<TranslationFragment>(R.id.ll_four)

    /**
     * Fails unless the intent starts TranslationActivity with contentType 4 and the extras from,
     * to, fromTxt and toTxt. The four are compared as one list so a single failure shows them all.
     * It returns the Photo so callers can check its paths.
     */
    private fun assertOpensTranslation(intent: Intent?, from: String, to: String, fromTxt: String, toTxt: String): Photo {
        assertEquals(TranslationActivity::class.java.name, intent!!.component!!.className)
        assertEquals(4, intent.getIntExtra("contentType", 0))
        assertEquals(listOf(from, to, fromTxt, toTxt), listOf("from", "to", "fromTxt", "toTxt").map { intent.getStringExtra(it) })
        return intent.getParcelableExtra("photos")!!
    }

    @Test
    fun gridFlashLanguagePairAndShutterThenTheTranslationIsShown() {
        val (main, v) = translationTab()
        // iv_cameta_gril toggles the grid overlay: one tap shows gridview and a second hides it.
        v.findViewById<View>(R.id.iv_cameta_gril).performClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.gridview).visibility)
        v.findViewById<View>(R.id.iv_cameta_gril).performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.gridview).visibility)
        val light = v.findViewById<ImageView>(R.id.iv_cameta_light)
        // The flash icon toggles too, checked by the mipmap its drawable was made from: light
        // after one tap, back to the closed icon after the second.
        light.performClick()
        assertEquals(R.mipmap.ic_camera_light, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(R.mipmap.ic_camera_light_close, shadowOf(light.drawable).createdFromResId)

        // These are the defaults before any choice; the album test relies on them as auto and en.
        assertEquals(listOf("自动检测", "英语"), listOf(R.id.tv_form, R.id.tv_to).map { v.findViewById<TextView>(it).text.toString() })
        v.findViewById<View>(R.id.ly_translation).performClick()
        // The language dialog is a DialogFragment shown by tag, so its view exists only once the
        // fragment manager has run it; the wait covers that.
        waitUntil { main.supportFragmentManager.findFragmentByTag("translationDialog")?.view != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("translationDialog") as DialogFragment
        val froms = dialog.requireView().findViewById<ListView>(R.id.lv_from)
        val tos = dialog.requireView().findViewById<ListView>(R.id.lv_to)
        assertEquals(20, froms.count) // the 22 entries without their two blank ends
        assertEquals("自动检测", froms.getItemAtPosition(froms.checkedItemPosition))
        assertEquals("英语", tos.getItemAtPosition(tos.checkedItemPosition))
        froms.performItemClick(null, 2, 2) // 中文
        tos.performItemClick(null, 2, 2)   // 日语 (the targets have no 自动检测)
        // Only after tv_sure does the tab show the new pair in tv_form and tv_to.
        dialog.requireView().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(listOf("中文", "日语"), listOf(R.id.tv_form, R.id.tv_to).map { v.findViewById<TextView>(it).text.toString() })

        // The shutter must start TranslationActivity with the codes zh and jp for the chosen
        // labels, and the photo's single path must hold the same bytes as picture.
        v.findViewById<View>(R.id.take_photo_button).performClick()
        var started: Intent? = null
        // also stores the intent as the check reads it, because nextStartedActivity removes it
        // from the queue and a second call would return a different one or null.
        waitUntil { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        val photo = assertOpensTranslation(started, "zh", "jp", "中文", "日语")
        assertTrue(File(photo.paths!!.single()).readBytes().contentEquals(picture.readBytes()))

        val fy = Robolectric.buildActivity(TranslationActivity::class.java, started).setup().get()
        // Recognition and translation together may take long, hence 30 seconds. The expected
        // tv_dst is HELLO WORLD itself, with tv_state hidden and the pair shown with an arrow.
        waitUntil(30_000) { fy.findViewById<TextView>(R.id.tv_dst).text.isNotEmpty() }
        assertEquals("HELLO WORLD", fy.findViewById<TextView>(R.id.tv_dst).text.toString())
        assertEquals(View.GONE, fy.findViewById<View>(R.id.tv_state).visibility)
        assertEquals("中文 → 日语", fy.findViewById<TextView>(R.id.tv_lang).text.toString())
        // The photo view is filled separately, so its drawable is awaited on its own.
        waitUntil { fy.findViewById<ImageView>(R.id.iv_photo).drawable != null }
    }

    @Test
    fun albumOpensOnceAndItsImageIsTranslated() {
        val (main, v) = translationTab()
        v.findViewById<View>(R.id.album_button).performClick()
        var album: Intent? = null
        waitUntil { shadowOf(main).nextStartedActivity?.also { album = it } != null }
        assertEquals(YSPhotoAlbumActivity::class.java.name, album!!.component!!.className)
        assertEquals(4, album!!.getIntExtra("contentType", 0))
        assertNull(shadowOf(main).nextStartedActivity) // once, though two permissions were asked

        val chosen = Photo(mutableListOf(picture.path), "拍照翻译", "拍照翻译", "", 0, 0L, null, null)
        // Result code 701 with a Photo extra answers the album request. The tab then opens
        // translation with the default pair auto to en and the chosen path unchanged.
        shadowOf(main).receiveResult(album, 701, Intent().putExtra("photos", chosen))
        val photo = assertOpensTranslation(shadowOf(main).nextStartedActivity, "auto", "en", "自动检测", "英语")
        assertEquals(listOf(picture.path), photo.paths)
    }

    @Test
    fun aRefusedTranslationShowsTheError() {
        // The token is set to expired before the activity starts, so the request made in setup is
        // the one refused.
        YSAppConfig.accessToken = "expired"
        val intent = Intent(app, TranslationActivity::class.java)
            .putExtra("photos", Photo(mutableListOf(picture.path), "拍照翻译", "拍照翻译", "", 0, 0L, null, null))
            .putExtra("contentType", 4).putExtra("from", "auto").putExtra("to", "en")
        val fy = Robolectric.buildActivity(TranslationActivity::class.java, intent).setup().get()
        val state = fy.findViewById<TextView>(R.id.tv_state)
        // Waits for tv_state to leave 正在翻译…, then expects the failure text there and an empty
        // tv_dst.
        waitUntil(30_000) { state.text.toString() != "正在翻译…" }
        assertEquals("翻译失败，请检查网络后重试", state.text.toString())
        assertEquals("", fy.findViewById<TextView>(R.id.tv_dst).text.toString())
    }
}
