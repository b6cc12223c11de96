/*
 * Wipes every Room table in the background. The call returns before the tables are cleared.
 */
package com.rs.scan.flash.util

import com.rs.scan.flash.dao.AppDatabase

object ScanResultUtils {

    /** Deletes every saved document and folder (on a worker thread: Room refuses the main one). */
    fun clearHistory() {
        Thread { AppDatabase.getInstance().clearAllTables() }.start()
    }
}
