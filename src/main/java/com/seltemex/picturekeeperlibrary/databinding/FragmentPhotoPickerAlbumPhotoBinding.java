/*
 * Holds typed references to the four required views of the fragment_photo_picker_album_photo
 * layout: a back control, a page title, a toolbar, and a single RecyclerView. The inflate
 * overloads build the tree and pass its root to bind. bind looks each view up by ID in a fixed
 * order and builds the immutable binding only when all are found. Otherwise it throws an exception
 * naming the first missing ID.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentPhotoPickerAlbumPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final View toolbar;

  /**
   * Private, so callers must go through bind, which guarantees that none of these references is
   * null.
   */
  private FragmentPhotoPickerAlbumPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull RecyclerView recyclerView,
      @NonNull TextView textViewPageTitle, @NonNull View toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.recyclerView = recyclerView;
    this.textViewPageTitle = textViewPageTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoPickerAlbumPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root, not parent. parent
    // still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_photo_picker_album_photo, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumPhotoBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be named in the exception.
    int id;
    // Breaking out of this block skips the return and leaves id holding the ID that was not found,
    // which the code below reports.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Example: if only textView_page_title is missing, buttonBack and recyclerView are found, id
      // is set to this ID, and the exception names id/textView_page_title.
      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root must be a ConstraintLayout or this
      // cast throws.
      return new FragmentPhotoPickerAlbumPhotoBinding((ConstraintLayout) rootView, buttonBack,
          recyclerView, textViewPageTitle, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
