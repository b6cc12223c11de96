/*
 * Drives the home screen, the save screen (ScanSaveActivity) and the document screen
 * (ScanComplateActivity) under Robolectric, then checks each result against the database, the
 * MediaStore and the PDF written to external storage. Each test builds its activity from the same
 * intent extras the app passes ("photos" with a Photo, "contentType", "id"), taps views by id and
 * reads back the state. Database writes happen off the main thread, so assertions that follow a
 * tap poll with waitUntil. setUp runs first so that storage permissions are already granted when
 * any screen saves. The save tests reach the document screen through the intent the save screen
 * started, while the detail tests insert a document row and open it directly.
 */
package com.rs.scan.flash.home

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.itextpdf.text.pdf.PdfReader
import com.rs.scan.flash.*
import com.rs.scan.flash.R
import com.rs.scan.flash.camera.click
import com.rs.scan.flash.camera.text
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.ui.camera.YSCameraNewActivity
import com.rs.scan.flash.ui.camera.YSPhotoPreviewActivity
import com.rs.scan.flash.ui.home.*
import com.rs.scan.flash.util.YSMmkvUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The home tiles, the save screen and the document screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveAndDetailTest {
    /**
     * A getter, so every use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        clearFileProviderRoots()
        // Both storage permissions are granted before any screen is built, so the album and PDF
        // saves find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Finds a sheet by the tag it was shown with and returns its view; the cast throws if no
     * DialogFragment has that tag, so call it only after the tap that shows the sheet.
     */
    private fun FragmentActivity.sheet(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    /**
     * Share taps start a chooser, so the intent worth checking is the one wrapped in its
     * EXTRA_INTENT, taken from the next started intent.
     */
    private fun chooser(a: Activity) = a.next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    /** Byte sizes of the images in the MediaStore. */
    private fun album() = app.contentResolver.query(Media.EXTERNAL_CONTENT_URI, arrayOf(Media._ID), null, null, null)!!
        .use { c -> List(c.count) { c.moveToPosition(it); ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0)) } }
        .map { app.contentResolver.openInputStream(it)!!.use { s -> s.readBytes().size } }
    /**
     * Expects exactly one PDF in the folder named after app_name on external storage, because
     * single() throws on zero or several, and returns its page count as iText's PdfReader reads
     * it.
     */
    private fun pdfPages() = PdfReader(File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))
        .listFiles { f -> f.name.endsWith(".pdf") }!!.single().path).numberOfPages

    /** The save screen as YSCameraNewActivity starts it after the preview's 999 result. */
    private fun saveScreen(n: Int) = Robolectric.buildActivity(ScanSaveActivity::class.java, Intent(app, ScanSaveActivity::class.java)
        .putExtra("photos", Photo(photos = MutableList(n) { page() }, formName = "文档扫描", title = "文档")).putExtra("contentType", 0)).setup().get()

    /** Picks a folder (and a sub-folder) in FileButtomDialogKJ, then 保存到此处. */
    private fun ScanSaveActivity.choose(vararg titles: String) {
        // Tapping the save-location field shows the folder sheet tagged fileButtomDialog.
        click(R.id.tv_save_index)
        val rv = sheet("fileButtomDialog").findViewById<RecyclerView>(R.id.rv_fold)
        // The folder list fills asynchronously, and taps made before itemCount is positive would
        // find no rows.
        waitUntil { rv.adapter!!.itemCount > 0 }
        // Titles are tapped in order, so choose("项目", "乙") opens 项目 and then picks 乙 from the list
        // as it stands after that first tap.
        titles.forEach { rv.tap(it) }
        // idle() runs after the confirm so that the caller's next read of tv_save_index sees the
        // chosen folder's name.
        sheet("fileButtomDialog").findViewById<View>(R.id.tv_save).performClick(); idle()
    }

    /** The document screen as the documents tab opens a stored document. */
    private fun open(id: Int, photo: Photo) = Robolectric.buildActivity(ScanComplateActivity::class.java,
        Intent(app, ScanComplateActivity::class.java).putExtra("id", id).putExtra("photos", photo)).setup().get()
        .also { a -> waitUntil { a.supportFragmentManager.findFragmentByTag("ProgressDialogKJ")?.isAdded != true } }
    /**
     * Inserts a three-argument-sized document titled 合同 with the given page count and opens it as
     * a top-level document, passing 0 in the slot where the sub-folder rename test passes its
     * level 2, along with the row's own creatTime; it returns the screen paired with the row id so
     * tests can reread the stored row.
     */
    private fun detail(pages: Int) = insert(bean("合同", pages = pages)).let { open(it.id, Photo(paths(it).toMutableList(), "文档扫描", "合同", "", 0, it.creatTime!!)) to it.id }
    /**
     * Opens the share sheet and taps one of its options by view id; when name is given it is typed
     * into et_name before the tap, which is how the rename option receives its new title.
     */
    private fun ScanComplateActivity.share(choice: Int, name: String? = null) {
        idle(); click(R.id.tv_share)
        name?.let { sheet("shareDialog").findViewById<EditText>(R.id.et_name).setText(it) }
        sheet("shareDialog").findViewById<View>(choice).performClick(); idle()
    }

    /**
     * Each tile and the centre button start YSCameraNewActivity, and its contentType extra (-1 if
     * absent) tells the mode; with the ids in this order the expected list is 0, 0, 0, 1, 2, 3, so
     * the first three views all open mode 0.
     */
    @Test fun homeTilesAndCentreButtonOpenTheCameraInTheirMode() {
        val main = Robolectric.buildActivity(MainActivityZs::class.java).setup().get()
        // A view id may live in the activity or only in the home fragment's view, so both are
        // searched; single() assumes exactly one NewHomeFragment is attached.
        val home = main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single().requireView()
        val modes = listOf(R.id.iv_two, R.id.iv_sm, R.id.ll_home0, R.id.ll_home1, R.id.ll_home3, R.id.ll_home2).map {
            (main.findViewById(it) ?: home.findViewById<View>(it)).performClick()
            main.next().also { i -> assertEquals(YSCameraNewActivity::class.java.name, i.component!!.className) }.getIntExtra("contentType", -1)
        }
        assertEquals(listOf(0, 0, 0, 1, 2, 3), modes)
    }

    @Test fun saveScreenRenamesAndCompletesIntoANewDocument() {
        val a = saveScreen(2)
        a.click(R.id.tv_title); edit("合同")
        assertEquals("合同", a.text(R.id.tv_title))
        a.click(R.id.tv_complate)
        // The started intent is read before the database so that the id it carries can be compared
        // with the one stored row.
        val next = a.next()
        val doc = runBlocking { dao.queryFileAll() }.single()
        // The new row is level 0 and holds both pages, and the intent's id is that row's id.
        assertEquals(listOf("合同", 0, 2, doc.id), listOf(doc.title, doc.level, paths(doc).size, next.getIntExtra("id", -1)))
        // The save screen finishes itself and sets the isrefresh flag, which is read back through
        // YSMmkvUtil.
        assertTrue(a.isFinishing && YSMmkvUtil.getBooleanNew("isrefresh"))
        // Building the document screen from the very intent the save screen started checks that
        // those extras alone are enough to show both pages and the new title.
        val d = Robolectric.buildActivity(ScanComplateActivity::class.java, next).setup().get()
        assertEquals(listOf(2, "合同"), listOf(d.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount, d.text(R.id.tv_title)))
    }

    @Test fun saveScreenSavesToTheAlbumAndSharesImagesAndAPdf() {
        val a = saveScreen(2)
        a.click(R.id.tv_save_album)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Only images with more than zero bytes are counted, so this checks that image data was
        // written and not just that MediaStore rows exist.
        assertEquals(2, album().count { it > 0 })
        a.click(R.id.tv_share_photo)
        val images = chooser(a)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.action)
        // One stream Uri per page, so two pages give two.
        assertEquals(2, images.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        a.click(R.id.tv_share_pdf)
        assertEquals("application/pdf", chooser(a).type)
        // The PDF share also writes the file pdfPages() reads, with one page per photo.
        assertEquals(2, pdfPages())
    }

    /** A second folder choice shows and saves into that folder's sub-folders, not the previous one's. */
    @Test fun saveScreenSavesIntoTheChosenFolderOrSubFolder() {
        // Two top-level folders with level-1 sub-folders: 项目 holds 甲 and 乙, 资料 holds 丙, and none
        // holds a document yet.
        val first = insert(bean("项目", kids = listOf(bean("甲", level = 1, kids = listOf()), bean("乙", level = 1, kids = listOf()))))
        val second = insert(bean("资料", kids = listOf(bean("丙", level = 1, kids = listOf()))))
        var a = saveScreen(1)
        // Choosing a top-level folder alone saves the document directly inside it, at level 1.
        a.choose("资料")
        assertEquals("资料", a.text(R.id.tv_save_index))
        a.click(R.id.tv_complate)
        val next = a.next()
        // The document sits beside 丙 among 资料's children and is told apart from the sub-folder by
        // isFolder.
        val doc = kids(row(second.id)).single { !it.isFolder }
        assertEquals(listOf("文档", 1, 1), listOf(doc.title, doc.level, paths(doc).size))
        // The started intent carries the top-level folder's id, not the new document's, together
        // with a Photo at level 1, the depth the document was stored at.
        assertEquals(listOf(second.id, 1), listOf(next.getIntExtra("id", -1), next.getParcelableExtra<Photo>("photos")!!.level))
        // A fresh save screen: the first choice 项目/乙 is replaced by 资料/丙, and the later asserts
        // check that 乙 gets nothing.
        a = saveScreen(1)
        a.choose("项目", "乙")
        assertEquals("乙", a.text(R.id.tv_save_index))
        a.choose("资料", "丙")
        assertEquals("丙", a.text(R.id.tv_save_index))
        a.click(R.id.tv_complate); a.next()
        val sub = kids(row(second.id)).single { it.isFolder }
        // Inside a sub-folder the document sits at level 2, one below 丙.
        assertEquals(listOf("丙" to 2), listOf(sub.title to kids(sub).single().level))
        // No sub-folder of 项目 gained a document, so the replaced 乙 choice left nothing behind.
        assertTrue(kids(row(first.id)).all { kids(it).isEmpty() })
    }

    @Test fun detailSelectsAndDeletesPagesThenTheWholeDocument() {
        val (a, id) = detail(3)
        val grid = a.findViewById<RecyclerView>(R.id.ry_photo)
        assertEquals(3, grid.adapter!!.itemCount)
        // tv_right switches the screen into selection mode; the title then counts the selected
        // items and tv_right becomes select-all.
        a.click(R.id.tv_right)
        assertEquals(listOf("已选择0项", "全选", "取消"), listOf(a.text(R.id.tv_title), a.text(R.id.tv_right), a.text(R.id.tv_left)))
        // Selection happens in the separate grid ry_photo_choose; index 1 is the middle one of the
        // three pages.
        a.findViewById<RecyclerView>(R.id.ry_photo_choose).tapAt(1, R.id.iv_choose_state)
        assertEquals("已选择图片1张", a.text(R.id.tv_title))
        // The expected paths are taken before the delete: the stored list without index 1, so of
        // three pages the first and third remain.
        val kept = paths(row(id)).filterIndexed { i, _ -> i != 1 }
        a.click(R.id.tv_delete)
        // the row is written on a worker thread before the screen hears of it: wait for both
        waitUntil { paths(row(id)) == kept && a.text(R.id.tv_right) == "批量" }
        assertEquals(listOf(2, "批量"), listOf(grid.adapter!!.itemCount, a.text(R.id.tv_right)))
        // The first tap enters selection mode again and the second selects all, so both remaining
        // pages are chosen.
        a.click(R.id.tv_right); a.click(R.id.tv_right)
        assertEquals("已选择2项", a.text(R.id.tv_title))
        a.click(R.id.tv_delete)
        // Deleting every page removes the whole document and closes the screen, after which its
        // row is gone.
        waitUntil { a.isFinishing }
        assertNull(row(id))
    }

    @Test fun detailEditsAndAddsPagesUpToTwenty() {
        // Starts at 19 pages; the edit below cuts this to 18, and adding two then lands exactly on
        // the limit of twenty.
        val (a, id) = detail(19)
        a.click(R.id.tv_edit)
        val edit = shadowOf(a).nextStartedActivityForResult
        assertEquals(YSPhotoPreviewActivity::class.java.name, edit.intent.component!!.className)
        assertTrue(edit.intent.getBooleanExtra("isEdit", false))
        val edited = MutableList(18) { page() }
        // Result code 1009 from the preview is taken as an edit, and the stored paths are replaced
        // by exactly these 18, in order.
        shadowOf(a).receiveResult(edit.intent, 1009, Intent().putExtra("photos", Photo(photos = edited)))
        waitUntil { paths(row(id)) == edited }
        a.click(R.id.tv_add)
        val add = shadowOf(a).nextStartedActivityForResult
        assertEquals(YSCameraNewActivity::class.java.name, add.intent.component!!.className)
        // With 18 pages the camera is allowed 2 more, matching the room left below twenty (20 −
        // 18); isagin is 2 here as well.
        assertEquals(listOf(2, 2), listOf(add.intent.getIntExtra("isagin", 0), add.intent.getIntExtra("isSelectorqNumber", 0)))
        val added = MutableList(2) { page() }
        // Result code 601 from the camera appends the new pages after the existing ones.
        shadowOf(a).receiveResult(add.intent, 601, Intent().putExtra("photos", Photo(photos = added)))
        waitUntil { paths(row(id)) == edited + added }
        // At twenty pages the add button is hidden; clicking it anyway shows the limit toast
        // instead of starting the camera.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_add).visibility)
        idle(); a.click(R.id.tv_add)
        assertEquals("当前已有20张图片，不可继续添加", ShadowToast.getTextOfLatestToast())
    }

    @Test fun detailShareSheetSavesAPdfAndTheAlbumSharesAndRenames() {
        val (a, id) = detail(2)
        // Each share-sheet option is run in turn on the same two-page document, and the local PDF
        // save writes the one file that pdfPages() expects.
        a.share(R.id.tv_pdf)
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, pdfPages())
        a.share(R.id.tv_album)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, album().count { it > 0 })
        a.share(R.id.tv_share)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, chooser(a).action)
        // Rename is the only option that changes the row, and the row is written off the main
        // thread, hence the wait before the on-screen title is checked.
        a.share(R.id.tv_rename, "新名")
        waitUntil { row(id)!!.title == "新名" }
        assertEquals("新名", a.text(R.id.tv_title))
    }

    /** A change to a document in a sub-folder other than the first is stored in that sub-folder. */
    @Test fun detailRenamesADocumentInTheSecondSubFolder() {
        // A level-2 document that is about to be placed in 乙, the second sub-folder of 项目.
        val doc = bean("旧名", level = 2)
        val top = insert(bean("项目", kids = listOf(bean("甲", level = 1, kids = listOf()), bean("乙", level = 1, kids = listOf(doc)))))
        // The screen gets the top folder's id together with the document's own paths, title, level
        // 2 and creatTime.
        val a = open(top.id, Photo(paths(doc).toMutableList(), "文档扫描", "旧名", "", 2, doc.creatTime!!))
        a.share(R.id.tv_rename, "新名")
        waitUntil { a.text(R.id.tv_title) == "新名" }
        val subs = kids(row(top.id))
        // The renamed document appears under 乙 only, and 甲 stays empty, so the change went to the
        // matching sub-folder rather than to the first one.
        assertEquals(listOf("新名"), kids(subs.single { it.title == "乙" }).map { it.title })
        assertTrue(kids(subs.single { it.title == "甲" }).isEmpty())
    }
}
