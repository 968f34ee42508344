/*
 * Binds the add-more-photos tile. It shows a centered icon tinted with the given color filter,
 * tags the image -1, and sends every click on the row to the AddMorePhotosListener.
 */
package com.elsadex.libs.spa.models;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.R;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;

public class AddMorePhotosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AddMorePhotosListener listener;

    /**
     * colorFilter is a packed color passed to ImageView.setColorFilter(int), which tints the icon
     * in SRC_ATOP mode.
     */
    public AddMorePhotosViewHolder(View view, AddMorePhotosListener listener, int colorFilter) {
        super(view);
        ImageView addPhotoItem = view.findViewById(R.id.add_photo_item);
        addPhotoItem.setScaleType(ImageView.ScaleType.CENTER);
        this.listener = listener;
        addPhotoItem.setImageResource(R.drawable.add_more_photos_compose);
        addPhotoItem.setColorFilter(colorFilter);
        addPhotoItem.setTag(-1); //not draggable so has no index value
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onAddMorePhotosTapped();
    }
}
