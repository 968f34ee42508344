/*
 * Shows one album as a list row with a thumbnail of its newest photo, its name and a photo count.
 * A tap sends the album to the caller's lambda. Each call to bindAlbum replaces every shown value
 * and the click handler, so a reused view keeps nothing from its earlier album.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

class AlbumViewHolder(
    val view: View,
    private val onClickListener: OnClickListener
) : RecyclerView.ViewHolder(view) {

    class OnClickListener(val clickListener: (album: Album) -> Unit) {
        fun onClick(album: Album) = clickListener(album)
    }

    private val albumThumbnail: ImageView = view.findViewById(R.id.imageView_album_thumbnail)
    private val albumNameTextView: TextView = view.findViewById(R.id.textView_album_name)
    private val albumPhotoCountTextView: TextView = view.findViewById(R.id.textView_album_photo_count)
    private var album: Album? = null

    fun bindAlbum(album: Album) {
        this.album = album

        // Nothing is stored in Glide's disk cache. The loading animation shows until the image
        // arrives, and the error icon shows if loading fails.
        GlideApp.with(view.context)
            .asBitmap()
            .load(album.newestPhoto.uriString)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .centerCrop()
            .placeholder(R.drawable.loading_animation)
            .error(R.drawable.placeholder_error_icon)
            .into(albumThumbnail)

        albumNameTextView.text = album.name

        val photoCount = album.photos.size
        // Only exactly one photo gets the singular form; zero gives "0 photos".
        albumPhotoCountTextView.text =
            if (photoCount == 1) "1 photo"
            else "$photoCount photos"

        // The lambda captures the album from this call, so a tap reports the album bound most
        // recently.
        view.setOnClickListener { onClickListener.onClick(album) }
    }
}
