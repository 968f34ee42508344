/*
 * Lists albums in a RecyclerView, one AlbumViewHolder per row. All holders share the single click
 * listener, and onBindViewHolder binds the album at each position, so a tap reports the album in
 * that row.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltemex.picturekeeperlibrary.databinding.PhotoPickerRecyclerViewAlbumItemBinding

class PhotoPickerAlbumAdapter(
    private val albums: ArrayList<Album>,
    private val onClickListener: AlbumViewHolder.OnClickListener
    ) : RecyclerView.Adapter<AlbumViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AlbumViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return AlbumViewHolder(
            PhotoPickerRecyclerViewAlbumItemBinding.inflate(inflater, viewGroup, false).root,
            onClickListener
        )
    }

    /**
     * The size is read on every call, so albums added to the same list appear once the adapter is
     * notified.
     */
    override fun getItemCount() =
        albums.size

    override fun onBindViewHolder(albumViewHolder: AlbumViewHolder, position: Int) {
        val album = albums[position]
        albumViewHolder.bindAlbum(album)
    }

}
