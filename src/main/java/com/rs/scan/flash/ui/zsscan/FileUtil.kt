/*
 * Picks storage locations inside the app's own folders and writes recognised text to export files.
 * Both folder lookups prefer the app-specific external directory and fall back to a folder under
 * internal files, calling mkdirs every time. Export names combine the id with the current time, so
 * repeated exports of one record get distinct files unless they fall in the same millisecond.
 */
package com.rs.scan.flash.ui.zsscan

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.itextpdf.text.Document
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream

object FileUtil {

    /** The app's picture folder (external files, or internal files when there is none). */
    private fun saveDir(context: Context): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, "pictures")
        // mkdirs returns false when the folder already exists. The result is ignored, so the call
        // only makes sure the folder is there.
        dir.mkdirs()
        return dir
    }

    /** A file named name in the app's picture folder. */
    fun getSaveFile(context: Context, name: String): File = File(saveDir(context), name)

    /** The default capture file, pic.jpg, in the app's picture folder. */
    fun getSaveFile(context: Context): File = getSaveFile(context, "pic.jpg")

    /**
     * Writes content to a new file in the app's documents folder in the chosen export format
     * (1 PDF, 2 Word as an RTF document, any other a .txt file) and returns its path.
     */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?, type: Int): String {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?: File(activity.filesDir, "documents")
        dir.mkdirs()
        // Null content produces an empty file instead of failing.
        val text = content ?: ""
        // For example, id 42 exported as Word at time t gives 42_t.doc.
        val file = File(dir, "${id}_${System.currentTimeMillis()}." + when (type) { 1 -> "pdf"; 2 -> "doc"; else -> "txt" })
        when (type) {
            1 -> Document().run {
                PdfWriter.getInstance(this, FileOutputStream(file))
                open()
                // A CJK font name with horizontal UCS-2 encoding, not embedded in the file, so
                // Chinese text can be laid out while the viewer supplies the glyphs.
                add(Paragraph(text, Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED))))
                close()
            }
            2 -> file.writeText("{\\rtf1\\ansi " + text.map {
                when {
                    it == '\\' || it == '{' || it == '}' -> "\\$it"
                    it == '\n' -> "\\par "
                    it.code > 127 -> "\\u${it.code.toShort()}?"
                    else -> "$it"
                }
            }.joinToString("") + "}")
            else -> file.writeText(text)
        }
        return file.absolutePath
    }
}
