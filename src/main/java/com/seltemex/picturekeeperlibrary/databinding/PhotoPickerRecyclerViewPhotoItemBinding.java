/*
 * Binds the photo picker's item layout to a holder with one typed reference, the thumbnail
 * ImageView under a ConstraintLayout root. inflate builds the tree from
 * R.layout.photo_picker_recycler_view_photo_item and passes its root to bind, which either returns
 * a complete holder or throws naming the missing view.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * PhotoPickerRecyclerViewPhotoItemBinding
 * <p>
 * This is the ListItemBinding class for the PhotoPickerRecyclerView photo item
 */
public final class PhotoPickerRecyclerViewPhotoItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageViewImageThumbnail;

    private PhotoPickerRecyclerViewPhotoItemBinding(@NonNull ConstraintLayout rootView,
                                                    @NonNull ImageView imageViewImageThumbnail) {
        this.rootView = rootView;
        this.imageViewImageThumbnail = imageViewImageThumbnail;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoPickerRecyclerViewPhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoPickerRecyclerViewPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
                                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params for the root here, and attaching is done by the
        // next step. A true attachToParent therefore needs a non-null parent, because addView is
        // called on it.
        View root = inflater.inflate(R.layout.photo_picker_recycler_view_photo_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoPickerRecyclerViewPhotoItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is assigned before the lookup so that, after the break, the throw below can still
            // name this view.
            id = R.id.imageView_image_thumbnail;
            ImageView imageViewImageThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (imageViewImageThumbnail == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout, since getRoot
            // promises that type.
            return new PhotoPickerRecyclerViewPhotoItemBinding((ConstraintLayout) rootView, imageViewImageThumbnail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
