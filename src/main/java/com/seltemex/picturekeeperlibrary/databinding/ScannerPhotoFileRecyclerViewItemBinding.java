/*
 * Binds the scanner_photo_file_recycler_view_item layout: its ConstraintLayout root and one
 * ImageView inside it. Either inflate overload leads into bind, which needs only a single child
 * lookup.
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

public final class ScannerPhotoFileRecyclerViewItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutRootView;

  @NonNull
  public final ImageView imageViewPhotoFile;

  private ScannerPhotoFileRecyclerViewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutRootView, @NonNull ImageView imageViewPhotoFile) {
    this.rootView = rootView;
    this.constraintLayoutRootView = constraintLayoutRootView;
    this.imageViewPhotoFile = imageViewPhotoFile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerPhotoFileRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerPhotoFileRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scanner_photo_file_recycler_view_item, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerPhotoFileRecyclerViewItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      // The root is cast directly instead of looked up, so constraintLayoutRootView and getRoot()
      // return the same object. This cast throws ClassCastException before any id lookup if the
      // root is not a ConstraintLayout.
      ConstraintLayout constraintLayoutRootView = (ConstraintLayout) rootView;

      // This is the only lookup that can fail. When imageView_photo_file is absent, id keeps this
      // value and the exception below names it.
      id = R.id.imageView_photo_file;
      ImageView imageViewPhotoFile = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhotoFile == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as the public field; both
      // refer to one view.
      return new ScannerPhotoFileRecyclerViewItemBinding((ConstraintLayout) rootView,
          constraintLayoutRootView, imageViewPhotoFile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
