/*
 * Holds a picture path and its picker flags: chosen, and whether selection shows.
 */
package com.rs.scan.flash.bean

/** One picture in a picker list. */
class YSPhotoAlbumBean {
    var path: String? = null
    var isChoose: Boolean = false
    var isShowChoose: Boolean = false
}
