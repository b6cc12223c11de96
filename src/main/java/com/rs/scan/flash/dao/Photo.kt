/*
 * Carries one scan's page paths and metadata between screens as a Parcelable. writeToParcel and
 * createFromParcel must keep the same field order (paths, type, title, cardType, level, creatTime,
 * qrtext, content) because a parcel is read back by position, and one field out of step shifts
 * every later value.
 */
package com.rs.scan.flash.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages of one scan, passed between screens in the "photos" extra.
 * Constructor names map onto the properties: photos→paths, formName→type (the mode label),
 * archive→level, createTime→creatTime, topTile→qrtext (the decoded QR text). content is any text
 * that goes with the pages (null when none).
 */
class Photo(
    photos: MutableList<String>? = null,
    formName: String? = null,
    var title: String = "",
    var cardType: String? = null,
    archive: Int = 0,
    createTime: Long = 0L,
    topTile: String? = null,
    var content: String? = null
) : Parcelable {
    /**
     * The renamed properties start from the constructor arguments, so the creator can pass the
     * read values back in constructor order.
     */
    var paths: MutableList<String>? = photos
    var type: String? = formName
    var level: Int = archive
    var creatTime: Long = createTime
    var qrtext: String? = topTile

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(paths)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(cardType)
        dest.writeInt(level)
        dest.writeLong(creatTime)
        dest.writeString(qrtext)
        dest.writeString(content)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        /**
         * A null title reads back as "" to fit the non-null property; paths written as null come
         * back null.
         */
        override fun createFromParcel(source: Parcel): Photo = Photo(
            source.createStringArrayList(), source.readString(), source.readString() ?: "",
            source.readString(), source.readInt(), source.readLong(), source.readString(), source.readString()
        )

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
