/*
 * Exercises the documents tab of MainActivityZs and SearchActivity against rows inserted straight
 * into the database with the DocsSupport helpers. Most tests insert rows first and then call
 * openTab, which builds the main screen, switches tabs and waits until the view model's fileList
 * has loaded. Rows added later appear only after a pull, a resume or an action that reloads.
 * creatTime values 1, 2, 3 make list order predictable, and setUp clears the FileProvider roots so
 * share URIs resolve under each test's app folders.
 */
package com.rs.scan.flash.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.rs.scan.flash.*
import com.rs.scan.flash.R
import com.rs.scan.flash.adapter.YSMineDocumentAdapter
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.ui.home.ScanComplateActivity
import com.rs.scan.flash.ui.mine.MineDocumentFragment
import com.rs.scan.flash.ui.mine.SearchActivity
import com.rs.scan.flash.util.YSMmkvUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The documents tab (MineDocumentFragment) and its search screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivityZs>
    private lateinit var frag: MineDocumentFragment
    /**
     * A getter, since frag is assigned only in openTab.
     */
    private val v get() = frag.requireView()

    @Before fun setUp() = clearFileProviderRoots()

    private fun openTab() {
        main = Robolectric.buildActivity(MainActivityZs::class.java).setup()
        main.get().findViewById<View>(R.id.ll_three).performClick(); idle()
        frag = main.get().supportFragmentManager.fragments.filterIsInstance<MineDocumentFragment>().single()
        // fileList stays null until the first load, and titles read before that would be empty.
        waitUntil { frag.mViewModel.fileList.value != null }
    }
    private fun titles() = list().titles()
    private fun list() = v.findViewById<RecyclerView>(R.id.rv_document)
    private fun click(id: Int) { v.findViewById<View>(id).performClick(); idle() }
    private fun shown(id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
    private fun tap(title: String, id: Int? = null) = list().tap(title, id)
    /**
     * Finds a bottom sheet by tag among the fragment's child fragments, clicks one of its views
     * and idles so the choice takes effect.
     */
    private fun sheet(tag: String, id: Int) { (frag.childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<View>(id).performClick(); idle() }
    /**
     * autoRefresh starts a pull-to-refresh as a drag would, which makes the tab reload from the
     * database.
     */
    private fun pull() = v.findViewById<SmartRefreshLayout>(R.id.sry_content).autoRefresh()

    @Test fun listsNewestFirstWithTheEmptyViewAndReloadsOnPull() {
        openTab()
        val adapter = v.findViewById<RecyclerView>(R.id.rv_document).adapter as YSMineDocumentAdapter
        // With no rows, the adapter shows its empty view containing 暂无文档.
        assertTrue(adapter.hasEmptyView() && visibleTexts(adapter.emptyLayout!!).contains("暂无文档"))
        // These rows arrive after the tab has loaded, so only the pull brings them in; creatTime 2
        // beats 1, giving 新 before 旧.
        insert(bean("旧", 1)); insert(bean("新", 2))
        pull()
        waitUntil { titles() == listOf("新", "旧") }
    }

    /** A pull resets the order to newest first on both sides, so a new folder goes first. */
    @Test fun newFolderAtTopAndInsideAFolderThenBackALevel() {
        insert(bean("合同", 1)); insert(bean("发票", 2))
        openTab()
        // tv_miner_creat sorts oldest first, so 合同 at time 1 precedes 发票 at time 2.
        click(R.id.iv_sort); sheet("sortDialog", R.id.tv_miner_creat)
        assertEquals(listOf("合同", "发票"), titles())
        pull(); waitUntil { titles() == listOf("发票", "合同") }
        // The new folder is named through the edit dialog, stored at level 0 and listed first.
        click(R.id.iv_add_fold); edit("项目")
        waitUntil { titles().size == 3 }
        assertEquals(listOf("项目", "发票", "合同"), titles())
        val fold = runBlocking { dao.queryFileAll() }.single { it.isFolder }
        assertEquals(listOf("项目", 0), listOf(fold.title, fold.level))
        tap("项目")
        // Inside a folder the list shows its children, none yet, and tv_back_level appears.
        assertTrue(shown(R.id.tv_back_level) && titles().isEmpty())
        click(R.id.iv_add_fold); edit("子目录")
        // A folder made inside 项目 is written into 项目's fileDaoBeans at level 1, so the wait is on
        // that field.
        waitUntil { row(fold.id)!!.fileDaoBeans != null }
        assertEquals(listOf("子目录" to 1), kids(row(fold.id)).map { it.title to it.level })
        assertEquals(listOf("子目录"), titles())
        // Going back a level restores the top-level list in its earlier order and hides
        // tv_back_level.
        click(R.id.tv_back_level)
        assertEquals(listOf("项目", "发票", "合同"), titles())
        assertTrue(!shown(R.id.tv_back_level))
    }

    @Test fun opensDocumentsAndReloadsWhenOneChangedElsewhere() {
        // pages = 2 means the opened Photo must carry two paths; the folder holds 发票 at level 1.
        val top = insert(bean("合同", 1, pages = 2))
        val fold = insert(bean("项目", 2, kids = listOf(bean("发票", 3, level = 1))))
        openTab()
        tap("合同")
        var next = main.get().next()
        var photo = next.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf(top.id, "合同", 0, 2), listOf(next.getIntExtra("id", -1), photo.title, photo.level, photo.paths!!.size))
        val detail = Robolectric.buildActivity(ScanComplateActivity::class.java, next).setup().get()
        detail.findViewById<View>(R.id.tv_share).performClick(); idle()
        val share = (detail.supportFragmentManager.findFragmentByTag("shareDialog") as DialogFragment).requireView()
        // Renaming from the detail screen's share dialog updates the row and sets the isrefresh
        // flag in MMKV.
        share.findViewById<EditText>(R.id.et_name).setText("合同2"); share.findViewById<View>(R.id.tv_rename).performClick()
        waitUntil { YSMmkvUtil.getBooleanNew("isrefresh") }
        // The tab keeps showing 合同 until it is paused and resumed, and only then does it pick up
        // 合同2.
        assertEquals(listOf("项目", "合同"), titles())
        main.pause().resume()
        waitUntil { titles() == listOf("项目", "合同2") }
        // A document inside a folder opens with the id of the folder row that stores it, plus its
        // own level 1.
        tap("项目"); tap("发票")
        next = main.get().next(); photo = next.getParcelableExtra("photos")!!
        assertEquals(listOf(fold.id, "发票", 1), listOf(next.getIntExtra("id", -1), photo.title, photo.level))
    }

    @Test fun selectsSharesRenamesAndDeletesTheChosenDocuments() {
        val a = insert(bean("合同", 1, pages = 2)); val b = insert(bean("发票", 2)); insert(bean("项目", 3, kids = listOf()))
        openTab()
        // Ticking one checkbox enters selection mode: the selection bars replace ly_top, and
        // rename shows while a single item is chosen.
        tap("合同", R.id.iv_cb_select)
        assertTrue(shown(R.id.ly_top_file) && shown(R.id.ly_buttom_action) && shown(R.id.tv_rename) && !shown(R.id.ly_top))
        click(R.id.tv_rename)
        // The rename dialog is prefilled with the current title.
        assertEquals("合同", (dialogView(R.id.tv_content) as EditText).text.toString())
        edit("合同2")
        waitUntil { row(a.id)!!.title == "合同2" }
        // The list stays newest first by creatTime, so 合同2 at time 1 remains last.
        assertEquals(listOf("项目", "发票", "合同2"), titles())
        // After select-all more than one item is chosen, so rename hides.
        tap("合同2", R.id.iv_cb_select); click(R.id.tv_all_selector)
        assertTrue(!shown(R.id.tv_rename))
        click(R.id.tv_share)
        // The share chooser's inner intent carries 3 URIs: 合同2's two pages and 发票's one, while the
        // empty folder has no images to add. Sharing also ends selection mode.
        val share = main.get().next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(3, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        assertTrue(shown(R.id.ly_top) && !shown(R.id.ly_buttom_action))
        // With one item already chosen, select-all then tv_cancel must clear every isChoose flag
        // and leave selection mode.
        tap("发票", R.id.iv_cb_select); click(R.id.tv_all_selector); click(R.id.tv_cancel)
        assertTrue(frag.mAdapter.data.none { it.isChoose } && shown(R.id.ly_top) && !shown(R.id.ly_top_file))
        tap("发票", R.id.iv_cb_select); click(R.id.tv_delete)
        // Delete asks for confirmation first; the row goes from the database only after tv_sure.
        assertEquals("确定删除该文件吗？", (dialogView(R.id.tv_content) as TextView).text.toString())
        dialogView(R.id.tv_sure).performClick()
        waitUntil { row(b.id) == null }
        assertEquals(listOf("项目", "合同2"), titles())
    }

    @Test fun folderMenuRenamesAndDeletesAFolder() {
        val fold = insert(bean("项目", 1, kids = listOf(bean("发票", 2, level = 1))))
        openTab()
        tap("项目", R.id.iv_fold_more)
        val menu = (frag.childFragmentManager.findFragmentByTag("moreFoldDialog") as DialogFragment).requireView()
        // The folder menu shows the title and its child count, one here, as 1项.
        assertEquals(listOf("项目", "1项"), listOf(R.id.tv_title, R.id.tv_num).map { menu.findViewById<TextView>(it).text.toString() })
        sheet("moreFoldDialog", R.id.tv_rename); edit("资料")
        waitUntil { row(fold.id)!!.title == "资料" }
        // The menu is reached through the new title, which shows the rename reached the list.
        tap("资料", R.id.iv_fold_more); sheet("moreFoldDialog", R.id.tv_delete)
        assertEquals("确定删除该文件夹吗？", (dialogView(R.id.tv_content) as TextView).text.toString())
        dialogView(R.id.tv_sure).performClick()
        // Deleting the folder removes its row, and with it the child stored inside, until the list
        // is empty.
        waitUntil { row(fold.id) == null }
        waitUntil { titles().isEmpty() }
    }

    @Test fun sortsBySixOrders() {
        // Each row gets a different creatTime and updateTime, so the creation, edit and name
        // orders all differ.
        listOf(Triple("张三", 1L, 20L), Triple("安全", 2L, 30L), Triple("李四", 3L, 10L)).forEach { (t, c, u) -> insert(bean(t, c).also { it.updateTime = u }) }
        openTab()
        val orders = listOf(R.id.tv_miner_creat, R.id.tv_max_edit, R.id.tv_miner_edit, R.id.tv_max_name, R.id.tv_miner_name, R.id.tv_max_creat)
            .map { click(R.id.iv_sort); sheet("sortDialog", it); titles().joinToString("") }
        // Creation ascending follows times 1, 2, 3 and creation descending reverses it. Edit
        // descending follows updateTime 30, 20, 10 and ascending reverses it. The two name orders
        // are exact reverses of each other.
        assertEquals(listOf("张三安全李四", "安全张三李四", "李四张三安全", "安全李四张三", "张三李四安全", "李四安全张三"), orders)
    }

    /** The keyboard opens on the search box, and the reset after a search drops the old sort. */
    @Test fun searchBoxChecksTheKeywordAndOpensTheSearch() {
        insert(bean("合同", 1)); insert(bean("发票", 2))
        openTab()
        click(R.id.iv_sort); sheet("sortDialog", R.id.tv_miner_creat)
        click(R.id.iv_search)
        val box = v.findViewById<EditText>(R.id.et_search_content)
        // Opening search hides ly_top, shows ly_search and puts focus on the box.
        assertTrue(shown(R.id.ly_search) && !shown(R.id.ly_top) && box.isFocused)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A blank keyword is refused with a toast and starts nothing.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        // The surrounding spaces are trimmed before the keyword goes to SearchActivity as its
        // keyword extra.
        box.setText(" 发票 "); box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, search.intent.component!!.className)
        assertEquals("发票", search.intent.getStringExtra("keyword"))
        waitUntil { titles() == listOf("发票", "合同") }
        click(R.id.iv_add_fold); edit("项目")
        waitUntil { titles().size == 3 }
        // The new folder goes first, in line with the newest-first order restored above.
        assertEquals("项目", titles().first())
    }

    /**
     * Starts SearchActivity directly with the keyword extra, the same extra the tab sends.
     */
    private fun search(keyword: String) = Robolectric.buildActivity(SearchActivity::class.java,
        Intent(app, SearchActivity::class.java).putExtra("keyword", keyword)).setup().get()
    private fun SearchActivity.list() = findViewById<RecyclerView>(R.id.rv_document)

    /** A typed search is kept, so after a rename the list still shows that keyword's matches. */
    @Test fun searchListsMatchesAtEveryLevelOpensDeletesAndRenames() {
        insert(bean("发票0", 1)); val doc = insert(bean("合同", 5))
        // Matches sit at levels 0, 1 and 2: 发票1 is inside 项目, and 发票2 is inside folder 乙, which is
        // itself inside 项目.
        val fold = insert(bean("项目", 2, kids = listOf(bean("发票1", 3, 1), bean("乙", 4, 1, kids = listOf(bean("发票2", 6, 2))))))
        val s = search("发票")
        // Compared as a set, because the order of the search results is not what this test checks.
        waitUntil { s.list().titles().toSet() == setOf("发票0", "发票1", "发票2") }
        s.list().tap("发票2")
        val next = s.next()
        // Even the level-2 match opens with 项目's row id, since the nested beans are all stored in
        // that one row.
        assertEquals(listOf(fold.id, 2), listOf(next.getIntExtra("id", -1), next.getParcelableExtra<Photo>("photos")!!.level))
        // A tap on rl_item_content picks the item that tv_delete, and later tv_rename, act on.
        s.list().tap("发票1", R.id.rl_item_content)
        s.findViewById<View>(R.id.tv_delete).performClick(); idle()
        dialogView(R.id.tv_sure).performClick()
        // Deleting a nested match rewrites the parent's children, sets isrefresh and drops the
        // item from the results.
        waitUntil { kids(row(fold.id)).none { it.title == "发票1" } }
        assertTrue(YSMmkvUtil.getBooleanNew("isrefresh") && "发票1" !in s.list().titles())
        // A keyword typed here replaces the one the screen was opened with.
        s.findViewById<EditText>(R.id.et_search_content).apply { setText("合同"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil { s.list().titles() == listOf("合同") }
        s.list().tap("合同", R.id.rl_item_content)
        s.findViewById<View>(R.id.tv_rename).performClick(); idle()
        edit("合同2")
        waitUntil { row(doc.id)!!.title == "合同2" }
        // After the rename the list reruns the typed keyword, and 合同2 still matches 合同.
        waitUntil { s.list().titles() == listOf("合同2") }
    }
}
