/*
 * Handles stored file records and translation requests. File reads and writes go through the
 * shared database's file DAO, while translation calls go straight to the remote data source. Every
 * method suspends, so callers need a coroutine.
 */
package com.rs.scan.flash.repository

import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.dao.AppDatabase
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.fy.TranslationResponse
import com.rs.scan.flash.repository.datasource.RemoteDataSourceYS
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CameraRepositor(
    private val remoteDataSource: RemoteDataSourceYS,
) {
    /**
     * Fetched on first use rather than at construction, so creating the repository never touches
     * the database, and later calls reuse the same instance.
     */
    private val database: AppDatabase by lazy {
        AppDatabase.getInstance()
    }

    suspend fun deleteFile(bean: FileDaoBean) {
        database.FileDao().deleteFile(bean)
    }

    suspend fun getFileList(): MutableList<FileDaoBean> {
        return database.FileDao().queryFileAll()
    }

    /**
     * Returns the data source's wrapped result unchanged, so callers must inspect its case
     * themselves.
     */
    suspend fun getTranslation(
        text: String,
        header: HashMap<String, RequestBody>,
        requestBody: MultipartBody.Part
    ): ResultDataYS<TranslationResponse> = remoteDataSource.getTranslation(text, header, requestBody)

    suspend fun insertFile(bean: FileDaoBean): Long {
        return database.FileDao().insertFile(bean)
    }

    /**
     * Null when the DAO has no record for this id.
     */
    suspend fun queryFile(id: Int): FileDaoBean? {
        return database.FileDao().queryFile(id)
    }

    suspend fun queryFileTile(tile: String): List<FileDaoBean> {
        return database.FileDao().queryFileTile(tile)
    }


    suspend fun updateFile(bean: FileDaoBean) {
        database.FileDao().updateFile(bean)
    }

}
