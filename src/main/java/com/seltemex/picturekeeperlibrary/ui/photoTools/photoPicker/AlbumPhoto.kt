/*
 * Holds one photo's URI string, its path and its creation timestamp, and writes them to a Parcel
 * as two strings followed by a long. createFromParcel reads them back in exactly that order, so
 * reordering either side would mix up the fields.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class representing an [AlbumPhoto] photo
 * Implements [Parcelable]
 */
data class AlbumPhoto(
    val uriString: String,
    val relativeOrFullPath: String,
    val creationTimestamp: Long
    ) : Parcelable {
    class Creator : Parcelable.Creator<AlbumPhoto> {
        override fun createFromParcel(parcel: Parcel): AlbumPhoto {
            // Both strings are non-null properties, so the values written are never null and the
            // assertions hold.
            val uriString = parcel.readString()!!
            val relativeOrFullPath = parcel.readString()!!
            val creationTimestamp = parcel.readLong()
            return AlbumPhoto(uriString, relativeOrFullPath, creationTimestamp)
        }
        override fun newArray(size: Int) = arrayOfNulls<AlbumPhoto>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumPhoto> = Creator()
    }
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uriString)
        parcel.writeString(relativeOrFullPath)
        parcel.writeLong(creationTimestamp)
    }
}
