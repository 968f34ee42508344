/*
 * Lets an album travel through a Parcel, for example between Android components, by writing its
 * name, then its newest photo, then a photo count and every photo in list order. The Creator reads
 * the same fields back in that same order, so the two methods must change together.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class representing an [Album] containing [AlbumPhoto]s
 * Implements [Parcelable]
 */
data class Album(
    val name: String,
    var newestPhoto: AlbumPhoto,
    var photos: ArrayList<AlbumPhoto> = ArrayList()
) : Parcelable {
    class Creator : Parcelable.Creator<Album> {
        override fun createFromParcel(parcel: Parcel): Album {
            // The non-null assertion holds because writeToParcel always writes the name first and
            // the property cannot be null.
            val name = parcel.readString()!!
            val newestPhoto = AlbumPhoto.CREATOR.createFromParcel(parcel)
            // The count tells how many photo records follow; three photos are written as the Int 3
            // followed by three records.
            val photosSize = parcel.readInt()
            val photos = ArrayList<AlbumPhoto>(photosSize)
            for (i in 0 until photosSize) {
                photos.add(AlbumPhoto.CREATOR.createFromParcel(parcel))
            }
            return Album(name, newestPhoto, photos)
        }
        override fun newArray(size: Int) = arrayOfNulls<Album>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Album> = Creator()
    }
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        newestPhoto.writeToParcel(parcel, flags)
        parcel.writeInt(photos.size)
        for (photo in photos) {
            photo.writeToParcel(parcel, flags)
        }
    }
}
