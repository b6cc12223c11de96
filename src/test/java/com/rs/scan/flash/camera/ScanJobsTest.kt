package com.rs.scan.flash.camera

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.StandInCamera
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.idle
import com.rs.scan.flash.ui.camera.YSCameraNewActivity
import com.rs.scan.flash.ui.camera.YSPhotoAlbumActivity
import com.rs.scan.flash.ui.camera.YSPhotoPreviewActivity
import com.rs.scan.flash.ui.home.ScanSaveActivity
import com.rs.scan.flash.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

// Shared by the camera area's tests (this file and TextAndQrTest).
internal val app get() = RuntimeEnvironment.getApplication()

internal fun grantAll() = shadowOf(app).grantPermissions(
    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Writes [bmp] (or a w×h bitmap of [color]) as PNG to [file] and returns its path. */
internal fun png(color: Int = Color.WHITE, w: Int = 120, h: Int = 160, file: File = File(app.cacheDir, "in${System.nanoTime()}.png"),
                 bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }) =
    file.apply { parentFile!!.mkdirs(); outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path

internal fun <T : Activity> start(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

internal fun camera(mode: Int, extras: Intent.() -> Unit = {}) =
    start(YSCameraNewActivity::class.java, Intent(app, YSCameraNewActivity::class.java).putExtra("contentType", mode).apply(extras))

internal fun preview(photo: Photo, mode: Int, card: String? = null) = start(YSPhotoPreviewActivity::class.java,
    Intent(app, YSPhotoPreviewActivity::class.java).putExtra("photos", photo).putExtra("contentType", mode).putExtra("cardType", card))

internal fun Activity.click(id: Int, root: View = window.decorView) { root.findViewById<View>(id).performClick(); idle() }
internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Waits for the next activity this one starts (capture and analysis run on other threads). */
internal fun Activity.next(): IntentForResult {
    waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
    return shadowOf(this).nextStartedActivityForResult
}

internal fun IntentForResult.photo() = intent.getParcelableExtra<Photo>("photos")!!

internal fun Activity.shoot(count: String) { click(R.id.take_photo_button); waitUntil { text(R.id.tv_phone_number) == count } }

internal fun color(path: String) = BitmapFactory.decodeFile(path).getPixel(1, 1)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanJobsTest {

    @Before fun grant() = grantAll()

    @After fun reset() { StandInCamera.imagePath = null }

    @Test fun modeTabsSwitchTheMode() {
        val a = camera(0)
        val tabs = a.findViewById<TabLayout>(R.id.tab_function)
        assertEquals(4, tabs.tabCount)
        tabs.getTabAt(3)!!.select(); idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.scanner_view).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ly_camera).visibility)
        tabs.getTabAt(2)!!.select(); idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ry_child_function).visibility)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // card tip
    }

    @Test fun documentSingleAndMultiShotReachScanSave() {
        StandInCamera.imagePath = png(Color.RED)
        val a = camera(0)
        a.click(R.id.take_photo_button)
        val single = a.next()
        assertEquals(998, single.requestCode)
        assertEquals(Color.RED, color(single.photo().paths!!.single()))

        a.click(R.id.rb_take_more)
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        a.shoot("1")
        a.click(R.id.rb_take_more) // confirming drops the shot page and stays in multi mode
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick(); idle()
        assertTrue(a.findViewById<View>(R.id.rb_take_more).isSelected)
        for (n in 1..20) a.shoot("$n")
        a.click(R.id.take_photo_button)
        assertEquals("最多支持拍摄20张", ShadowToast.getTextOfLatestToast())
        a.click(R.id.tv_more_next)
        val multi = a.next()
        assertEquals(20, multi.photo().paths!!.size)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rg_single_more).visibility) // hidden at the limit, back for the next pages

        val p = start(YSPhotoPreviewActivity::class.java, multi.intent)
        p.click(R.id.ly_complte)
        assertEquals(999, shadowOf(p).resultCode)
        shadowOf(a).receiveResult(multi.intent, 999, shadowOf(p).resultIntent)
        val save = shadowOf(a).nextStartedActivity
        assertEquals(ScanSaveActivity::class.java.name, save.component!!.className)
        assertEquals(20, save.getParcelableExtra<Photo>("photos")!!.paths!!.size)
        assertTrue(a.isFinishing)
    }

    @Test fun cardTypesSetOverlayAndLimitAndTwoUpPreview() {
        val a = camera(2)
        val tip = ShadowDialog.getLatestDialog()
        tip.findViewById<View>(R.id.tv_sure).performClick(); idle()
        val overlays = linkedMapOf("银行卡" to R.mipmap.ic_bank_market, "身份证" to R.mipmap.ic_card_id_back,
            "户口本" to R.mipmap.ic_hukou_three, "户口本(双拼)" to R.mipmap.ic_hukou_one, "护照" to R.mipmap.ic_huhzao_one,
            "驾驶证" to R.mipmap.ic_jiashi_one, "行驶证" to R.mipmap.ic_jiashi_one, "卡证" to R.mipmap.ic_hukou_three,
            "卡证(双拼)" to R.mipmap.ic_hukou_three)
        val list = a.findViewById<RecyclerView>(R.id.ry_child_function)
        overlays.entries.forEachIndexed { i, (type, overlay) ->
            list.scrollToPosition(i); idle()
            val item = list.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(type, item.findViewById<TextView>(R.id.tv_card_name).text.toString())
            a.click(R.id.iv_card_bg, item)
            assertEquals(overlay, shadowOf(a.findViewById<ImageView>(R.id.iv_market).drawable).createdFromResId)
            assertEquals(if ("双拼" in type || type == "身份证") 2 else 20, a.numberTip)
        }
        a.shoot("1")
        assertEquals("1/2", a.text(R.id.tv_number)) // 卡证(双拼), picked last
        list.scrollToPosition(1); idle()
        a.click(R.id.iv_card_bg, list.findViewHolderForAdapterPosition(1)!!.itemView)
        a.shoot("1"); a.shoot("2")
        a.click(R.id.take_photo_button)
        assertEquals("最多支持拍摄2张", ShadowToast.getTextOfLatestToast())
        a.click(R.id.tv_more_next)
        val next = a.next()
        assertEquals("身份证", next.intent.getStringExtra("cardType"))
        for (type in listOf("身份证", "户口本(双拼)", "卡证(双拼)", "银行卡")) {
            val p = preview(next.photo(), 2, type)
            assertEquals(type != "银行卡", p.findViewById<View>(R.id.nv_img_two).visibility == View.VISIBLE)
        }
        val p = preview(next.photo(), 2, "身份证")
        p.click(R.id.tv_to_left_one); p.click(R.id.iv_delete)
        assertEquals(View.GONE, p.findViewById<View>(R.id.iv_two).visibility)
    }

    @Test fun textModeAddingPagesKeepsTheCallersRoom() {
        assertEquals(3, camera(1) { putExtra("isagin", 2); putExtra("isSelectorqNumber", 3) }.numberTip)
    }

    @Test fun phoneOrientationSetsTheCaptureRotation() {
        val a = camera(0)
        fun field(name: String) = YSCameraNewActivity::class.java.getDeclaredField(name).apply { isAccessible = true }
        val listener = (field("orientationEventListener\$delegate").get(a) as Lazy<*>).value as OrientationEventListener
        mapOf(0 to Surface.ROTATION_0, 90 to Surface.ROTATION_270, 180 to Surface.ROTATION_180, 270 to Surface.ROTATION_90).forEach { (degrees, rotation) ->
            listener.onOrientationChanged(degrees)
            assertEquals(rotation, (field("imageCapture").get(a) as ImageCapture).targetRotation)
        }
    }

    /** An image that MediaStore holds (Robolectric's media provider names the file). */
    private fun mediaImage(color: Int, folder: String): String {
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg"); put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/$folder/") })!!
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        return png(color, file = File(path))
    }

    @Test fun albumListsSelectsCopiesAndReturns() {
        mediaImage(Color.RED, "Camera")
        mediaImage(Color.BLUE, "com.example.pics") // a dot in the folder name
        val a = camera(0)
        a.click(R.id.album_button)
        val open = a.next()
        assertEquals(700, open.requestCode)
        assertNull(shadowOf(a).peekNextStartedActivityForResult()) // opened once
        val album = start(YSPhotoAlbumActivity::class.java, open.intent)
        val grid = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        assertEquals(2, grid.adapter!!.itemCount)
        for (i in 0..1) album.click(R.id.iv_choose_state, grid.findViewHolderForAdapterPosition(i)!!.itemView)
        assertEquals("已选择图片2张", album.text(R.id.tv_selector_number))
        album.click(R.id.tv_next_step)
        assertEquals(701, shadowOf(album).resultCode)
        val copies = shadowOf(album).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!
        assertEquals(listOf(Color.RED, Color.BLUE), copies.map { color(it) })
        shadowOf(a).receiveResult(open.intent, 701, shadowOf(album).resultIntent)
        val pre = a.next()
        assertEquals(998, pre.requestCode)
        assertEquals(copies, pre.photo().paths)

        // Adding pages (isagin 2) with room for one: the album keeps to the limit, the camera returns 601.
        val add = camera(0) { putExtra("isagin", 2); putExtra("isSelectorqNumber", 1) }
        add.click(R.id.album_button)
        val open2 = add.next()
        val album2 = start(YSPhotoAlbumActivity::class.java, open2.intent)
        val grid2 = album2.findViewById<RecyclerView>(R.id.rv_photo_album)
        for (i in 0..1) album2.click(R.id.iv_choose_state, grid2.findViewHolderForAdapterPosition(i)!!.itemView)
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
        album2.click(R.id.tv_next_step)
        shadowOf(add).receiveResult(open2.intent, 701, shadowOf(album2).resultIntent)
        assertEquals(601, shadowOf(add).resultCode)
        assertEquals(1, shadowOf(add).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!.size)
        assertTrue(add.isFinishing)
    }

    @Test fun albumSkipsAChosenPictureThatIsGone() {
        val gone = mediaImage(Color.RED, "Camera"); mediaImage(Color.BLUE, "Download")
        val album = start(YSPhotoAlbumActivity::class.java, Intent(app, YSPhotoAlbumActivity::class.java))
        val grid = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        for (i in 0..1) album.click(R.id.iv_choose_state, grid.findViewHolderForAdapterPosition(i)!!.itemView)
        File(gone).delete()
        album.click(R.id.tv_next_step)
        assertEquals(701, shadowOf(album).resultCode)
        assertEquals(listOf(Color.BLUE), shadowOf(album).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!.map { color(it) })
    }

    @Test fun previewPagesDeletesRotatesAndCrops() {
        val pages = mutableListOf(png(Color.RED), png(Color.GREEN), png(Color.BLUE))
        val p = preview(Photo(pages.toMutableList(), "文字提取", "t"), 1)
        assertEquals("1/3", p.text(R.id.tv_photo_number))
        p.click(R.id.iv_next_photo)
        assertEquals("2/3", p.text(R.id.tv_photo_number))
        p.click(R.id.iv_delete)
        assertEquals("2/2", p.text(R.id.tv_photo_number))
        assertEquals(listOf(pages[0], pages[2]), p.photos!!.paths)

        p.click(R.id.tv_to_left)
        val turned = BitmapFactory.decodeFile(p.photos!!.paths!![1])
        assertEquals(160 to 120, turned.width to turned.height)
        p.click(R.id.tv_corp_photo)
        p.click(R.id.iv_corp_complate)
        val cropped = BitmapFactory.decodeFile(p.photos!!.paths!![1])
        assertTrue(cropped.width in 2 until 160 && cropped.height in 2..120)
        assertEquals(Color.BLUE, cropped.getPixel(1, 1))
    }

    @Test fun previewWatermarksAndRetakesAPage() {
        val pages = mutableListOf(png(Color.WHITE, 300, 300), png(Color.WHITE, 300, 300))
        val p = preview(Photo(pages.toMutableList(), "文档扫描", "t"), 0)
        p.click(R.id.tv_wate_matermark)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("添加水印", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<EditText>(R.id.tv_content).setText("SAMPLE")
        dialog.findViewById<View>(R.id.tv_confirm).performClick(); idle()
        val marked = p.marketPhotos!!.paths!!
        for (i in 0..1) assertFalse(BitmapFactory.decodeFile(marked[i]).sameAs(BitmapFactory.decodeFile(pages[i])))

        p.click(R.id.iv_next_photo)
        p.click(R.id.tv_agin_shoot)
        val retake = p.next()
        assertEquals(600, retake.requestCode)
        assertEquals(1, retake.intent.getIntExtra("isagin", 0))
        StandInCamera.imagePath = png(Color.GREEN)
        val cam = start(YSCameraNewActivity::class.java, retake.intent)
        cam.click(R.id.take_photo_button)
        waitUntil { cam.isFinishing }
        assertEquals(601, shadowOf(cam).resultCode)
        shadowOf(p).receiveResult(retake.intent, 601, shadowOf(cam).resultIntent)
        assertEquals(Color.GREEN, color(p.photos!!.paths!![1]))
        assertEquals(p.photos!!.paths!![1], p.marketPhotos!!.paths!![1])
        p.click(R.id.ly_complte)
        assertEquals(listOf(marked[0], p.photos!!.paths!![1]), shadowOf(p).resultIntent.getParcelableExtra<Photo>("photos")!!.paths)
    }
}
