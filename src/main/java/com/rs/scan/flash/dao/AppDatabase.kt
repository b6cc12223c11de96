/*
 * Holds one Room database over the file ys_scan.db with the file_dao table. getInstance is
 * synchronized, so concurrent callers share a single build.
 */
package com.rs.scan.flash.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.rs.scan.flash.app.YSApp

@Database(entities = [FileDaoBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun FileDao(): FileDao

    companion object {
        private var instance: AppDatabase? = null
        private var owner: YSApp? = null

        /** One database per Application, opened with its context. */
        fun getInstance(): AppDatabase = synchronized(this) {
            // owner is compared by identity, so a new YSApp object gets a database built on its
            // own context rather than on the old one.
            if (instance == null || owner !== YSApp.instance) {
                instance = Room.databaseBuilder(YSApp.instance, AppDatabase::class.java, "ys_scan.db").build()
                owner = YSApp.instance
            }
            instance!!
        }
    }
}
