/*
 * Returns the shared external storage root from Environment.
 */
package com.rs.scan.flash.util

import android.os.Environment
import java.io.File

object YSFileUtils {

    /** The external storage root. */
    fun getRootPath(): File = Environment.getExternalStorageDirectory()
}
