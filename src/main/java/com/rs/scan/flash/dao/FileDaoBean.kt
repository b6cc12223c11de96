/*
 * Serves both as a Room row and as a Gson element inside a parent's fileDaoBeans, so its stored
 * fields are plain vars that either side can fill.
 */
package com.rs.scan.flash.dao

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * One document or folder. Top-level rows (level 0) are table rows; deeper ones live as a Gson JSON
 * array in their parent's fileDaoBeans. images is a JSON array of page paths.
 * type: 0 文档扫描, 1 文字提取, 2 证件扫描, 3 二维码扫描, 4 拍照翻译.
 */
@Entity(tableName = "file_dao")
class FileDaoBean {
    /**
     * A value of 0 before insert lets Room assign the id, which insertFile returns.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var title: String = ""
    var creatTime: Long? = null
    var updateTime: Long? = null
    var level: Int = 0
    var type: Int = 0
    var cardType: String? = null
    var images: String? = null
    var fileDaoBeans: String? = null
    @JvmField
    var isFolder: Boolean = false

    /** List selection state on screen; not stored in the table. */
    @Ignore
    @JvmField
    var isChoose: Boolean = false
}
