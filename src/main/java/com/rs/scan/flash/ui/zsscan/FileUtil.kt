package com.rs.scan.flash.ui.zsscan

import android.app.Activity
import android.content.Context
import android.os.Environment
import java.io.File

object FileUtil {

    /** The app's picture folder (external files, or internal files when there is none). */
    private fun saveDir(context: Context): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, "pictures")
        dir.mkdirs()
        return dir
    }

    /** A file named name in the app's picture folder. */
    fun getSaveFile(context: Context, name: String): File = File(saveDir(context), name)

    /** The default capture file, pic.jpg, in the app's picture folder. */
    fun getSaveFile(context: Context): File = getSaveFile(context, "pic.jpg")

    /** Writes content to a new .txt file in the app's documents folder and returns its path. */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?: File(activity.filesDir, "documents")
        dir.mkdirs()
        val file = File(dir, "${id}_${System.currentTimeMillis()}.txt")
        file.writeText(content ?: "")
        return file.absolutePath
    }
}
