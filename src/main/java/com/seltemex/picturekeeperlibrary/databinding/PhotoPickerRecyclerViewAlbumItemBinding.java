/*
 * Binds the six child views of the photo_picker_recycler_view_album_item layout (three ImageViews,
 * a CardView and two TextViews) to final fields under a ConstraintLayout root. Both inflate
 * overloads read the layout and pass its root to bind. bind searches each id in a fixed order and
 * creates the object through the private constructor only after all six are found. Every field of
 * a returned binding is therefore non-null, and a layout missing any of the ids fails with a
 * NullPointerException naming the first absent one.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PhotoPickerRecyclerViewAlbumItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  /**
   * The CardView and imageViewAlbumThumbnail have separate ids and separate lookups, so both must
   * exist in the layout; the lookup searches the whole tree below the root, so nesting one inside
   * the other still finds both.
   */
  @NonNull
  public final CardView cardViewAlbumThumbnail;

  @NonNull
  public final ImageView imageViewAlbumThumbnail;

  @NonNull
  public final ImageView imageViewFolder;

  @NonNull
  public final TextView textViewAlbumName;

  @NonNull
  public final TextView textViewAlbumPhotoCount;

  /**
   * Three ImageView parameters sit among the six, and their order must match the argument list in
   * bind, since swapping two would compile and mix up the fields.
   */
  private PhotoPickerRecyclerViewAlbumItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowIcon, @NonNull CardView cardViewAlbumThumbnail,
      @NonNull ImageView imageViewAlbumThumbnail, @NonNull ImageView imageViewFolder,
      @NonNull TextView textViewAlbumName, @NonNull TextView textViewAlbumPhotoCount) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.cardViewAlbumThumbnail = cardViewAlbumThumbnail;
    this.imageViewAlbumThumbnail = imageViewAlbumThumbnail;
    this.imageViewFolder = imageViewFolder;
    this.textViewAlbumName = textViewAlbumName;
    this.textViewAlbumPhotoCount = textViewAlbumPhotoCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPickerRecyclerViewAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPickerRecyclerViewAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so parent's layout parameters apply to the root
    // while the root, not parent, comes back.
    View root = inflater.inflate(R.layout.photo_picker_recycler_view_album_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPickerRecyclerViewAlbumItemBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the error.
    int id;
    missingId: {
      // Checked in the order arrowIcon, cardView_album_thumbnail, imageView_album_thumbnail,
      // imageView_folder, textView_album_name, textView_album_photo_count; with imageView_folder
      // and textView_album_name both absent, the error names imageView_folder.
      id = R.id.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.cardView_album_thumbnail;
      CardView cardViewAlbumThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAlbumThumbnail == null) {
        break missingId;
      }

      id = R.id.imageView_album_thumbnail;
      ImageView imageViewAlbumThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAlbumThumbnail == null) {
        break missingId;
      }

      id = R.id.imageView_folder;
      ImageView imageViewFolder = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFolder == null) {
        break missingId;
      }

      id = R.id.textView_album_name;
      TextView textViewAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlbumName == null) {
        break missingId;
      }

      id = R.id.textView_album_photo_count;
      TextView textViewAlbumPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlbumPhotoCount == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws a ClassCastException here, after all six
      // lookups have passed.
      return new PhotoPickerRecyclerViewAlbumItemBinding((ConstraintLayout) rootView, arrowIcon,
          cardViewAlbumThumbnail, imageViewAlbumThumbnail, imageViewFolder, textViewAlbumName,
          textViewAlbumPhotoCount);
    }
    // getResourceName yields the full name of the failing id, so the message shows which of the
    // six ids was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
