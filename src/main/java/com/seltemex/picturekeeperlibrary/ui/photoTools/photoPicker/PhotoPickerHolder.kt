/*
 * Fills one grid cell: bindPhoto has Glide load the photo's URI into the thumbnail and points the
 * cell's click at the selection lambda.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * A photo cell of the photo picker grid; a tap hands the photo to photoSelectedLambda.
 */
class PhotoPickerHolder(
    val view: View,
    private val photoSelectedLambda: (photo: AlbumPhoto) -> Any
) : RecyclerView.ViewHolder(view) {

    private val imageThumbnail: ImageView = view.findViewById(R.id.imageView_image_thumbnail)

    fun bindPhoto(photo: AlbumPhoto) {
        // No disk cache is used, so each bind reads the URI again; the loading animation shows
        // meanwhile, and the error icon shows if the load fails.
        GlideApp.with(view.context)
            .asBitmap()
            .load(photo.uriString)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .centerCrop()
            .placeholder(R.drawable.loading_animation)
            .error(R.drawable.placeholder_error_icon)
            .into(imageThumbnail)

        // Set anew on every bind, so a recycled cell reports its current photo.
        view.setOnClickListener { photoSelectedLambda(photo) }
    }
}
