/*
 * Builds and reads FileDaoBean rows for the home and documents tests, and drives their lists and
 * dialogs. A document stores its page paths, and a folder its child beans, as Gson JSON strings:
 * bean writes them with gson, and kids and paths parse them back. insert and row wrap the suspend
 * dao calls in runBlocking. The list helpers lay a RecyclerView out before tapping, and the dialog
 * helpers act on the latest dialog Robolectric has seen.
 */
package com.rs.scan.flash.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.AppDatabase
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.ext.saveBitmap
import com.rs.scan.flash.idle
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.waitUntil
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Shared by the home and documents tests: stored rows, page images, taps and dialogs.

internal val gson = Gson()
/**
 * A getter, so each use calls AppDatabase.getInstance again instead of keeping one dao across
 * tests.
 */
internal val dao get() = AppDatabase.getInstance().FileDao()

/** A page image in the app's picture folder. */
internal fun page(): String = FileUtil.getSaveFile(RuntimeEnvironment.getApplication(), "${System.nanoTime()}.png").also {
    saveBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }, it)
}.path

/** A document (pages) or, with kids, a folder, as the save screen and the new-folder dialog store them. */
internal fun bean(title: String, time: Long = System.nanoTime(), level: Int = 0, pages: Int = 1, kids: List<FileDaoBean>? = null) =
    FileDaoBean().also {
        // isFolder is true exactly when kids is given, even as an empty list. A folder gets
        // fileDaoBeans and leaves images unset, while a document gets pages freshly saved page
        // files.
        it.title = title; it.creatTime = time; it.level = level; it.isFolder = kids != null
        if (kids == null) it.images = gson.toJson(List(pages) { page() }) else it.fileDaoBeans = gson.toJson(kids)
    }

/**
 * The id returned by insertFile is written back onto the bean, so tests can later look the row up
 * with row(b.id).
 */
internal fun insert(b: FileDaoBean) = runBlocking { b.id = dao.insertFile(b).toInt(); b }
internal fun row(id: Int) = runBlocking { dao.queryFile(id) }
/**
 * A null bean or a null or empty fileDaoBeans gives an empty list without parsing.
 */
internal fun kids(b: FileDaoBean?): List<FileDaoBean> =
    if (b?.fileDaoBeans.isNullOrEmpty()) listOf() else gson.fromJson(b!!.fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type)
/**
 * Unlike kids, this needs a non-null bean with images set.
 */
internal fun paths(b: FileDaoBean?): List<String> = gson.fromJson(b!!.images, object : TypeToken<List<String>>() {}.type)

/** FileProvider keeps its roots in a static cache, while each test has new app folders. */
internal fun clearFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

internal fun Activity.next(): Intent {
    // Peeking keeps the wait from consuming the intent; the next line then takes it off the queue
    // and returns it.
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** Taps the row (or its child view id) of the list at pos, after laying the list out. */
internal fun RecyclerView.tapAt(pos: Int, id: Int? = null) {
    // An exact 1000 by 3000 measure and layout makes the list bind holders for the rows that fit.
    // Only then can findViewHolderForAdapterPosition return a holder; a row beyond that height
    // gives null and fails on !!.
    measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
    layout(0, 0, 1000, 3000)
    val item = findViewHolderForAdapterPosition(pos)!!.itemView
    (if (id == null) item else item.findViewById<View>(id)).performClick(); idle()
}

internal fun RecyclerView.titles() = (adapter as BaseQuickAdapter<*, *>).data.map { (it as FileDaoBean).title }
/**
 * A title not in the list gives index -1, which has no holder, so the tap fails.
 */
internal fun RecyclerView.tap(title: String, id: Int? = null) = tapAt(titles().indexOf(title), id)

internal fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

/** Types into the open EditContentDialog and confirms. */
internal fun edit(text: String) {
    (dialogView(R.id.tv_content) as EditText).setText(text); dialogView(R.id.tv_confirm).performClick(); idle()
}
