/*
 * Shows a fixed list of photos in a RecyclerView, one row per photo. Every holder it creates gets
 * photoSelectedLambda, and onBindViewHolder hands that holder the photo at its position. The size
 * of the list sets the number of rows.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltemex.picturekeeperlibrary.databinding.PhotoPickerRecyclerViewPhotoItemBinding

class PhotoPickerAdapter(
    private val photos: List<AlbumPhoto>,
    private val photoSelectedLambda: (photo: AlbumPhoto) -> Any
) : RecyclerView.Adapter<PhotoPickerHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhotoPickerHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return PhotoPickerHolder(
            PhotoPickerRecyclerViewPhotoItemBinding.inflate(inflater, viewGroup, false).root,
            photoSelectedLambda
        )
    }

    override fun getItemCount() = photos.size

    override fun onBindViewHolder(photoPickerHolder: PhotoPickerHolder, position: Int) {
        val photo = photos[position]
        photoPickerHolder.bindPhoto(photo)
    }
}
