/*
 * Suspend Room access to file_dao, to be called from coroutines. Lists come newest first by
 * creatTime. insertFile returns the new row id, and update and delete match rows by the primary
 * key id.
 */
package com.rs.scan.flash.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FileDao {

    /** Newest first. */
    @Query("SELECT * FROM file_dao ORDER BY creatTime DESC")
    suspend fun queryFileAll(): MutableList<FileDaoBean>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM file_dao WHERE id = :id")
    suspend fun queryFile(id: Int): FileDaoBean?

    /** Top-level rows whose title contains tile. */
    @Query("SELECT * FROM file_dao WHERE title LIKE '%' || :tile || '%' ORDER BY creatTime DESC")
    suspend fun queryFileTile(tile: String): MutableList<FileDaoBean>

    @Insert
    suspend fun insertFile(bean: FileDaoBean): Long

    @Update
    suspend fun updateFile(bean: FileDaoBean)

    @Delete
    suspend fun deleteFile(bean: FileDaoBean)
}
