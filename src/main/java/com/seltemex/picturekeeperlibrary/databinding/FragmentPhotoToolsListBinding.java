/*
 * Holds typed references to the views of the fragment_photo_tools_list layout: a title, a
 * ScrollView, and an included layout that is wrapped in its own PhotoToolsLayoutBinding. The
 * inflate overloads build the tree and pass its root to bind. bind finds the included view first,
 * binds it through PhotoToolsLayoutBinding.bind, then finds the other two views and builds the
 * immutable result. A missing ID ends in an exception naming it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentPhotoToolsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the included layout as a nested binding rather than a raw View, so its own views are
   * reached through this field.
   */
  @NonNull
  public final PhotoToolsLayoutBinding photoToolsLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewPhotoToolsTitle;

  private FragmentPhotoToolsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull PhotoToolsLayoutBinding photoToolsLayout, @NonNull ScrollView scrollView,
      @NonNull TextView textViewPhotoToolsTitle) {
    this.rootView = rootView;
    this.photoToolsLayout = photoToolsLayout;
    this.scrollView = scrollView;
    this.textViewPhotoToolsTitle = textViewPhotoToolsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoToolsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoToolsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the layout root. The optional attach is done by
    // hand on the next lines, and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_photo_tools_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoToolsListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be named in the exception.
    int id;
    missingId: {
      // The included layout's root is looked up by this ID, as with any other child, before its
      // contents are bound.
      id = R.id.photo_tools_layout;
      View photoToolsLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoToolsLayout == null) {
        break missingId;
      }
      // Runs before scrollView and the title are checked, so any exception thrown by this nested
      // bind surfaces first.
      PhotoToolsLayoutBinding binding_photoToolsLayout = PhotoToolsLayoutBinding.bind(photoToolsLayout);

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_photo_tools_title;
      TextView textViewPhotoToolsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoToolsTitle == null) {
        break missingId;
      }

      // Reached only when the included layout and both other views were found. The cast requires
      // the root to be a ConstraintLayout.
      return new FragmentPhotoToolsListBinding((ConstraintLayout) rootView,
          binding_photoToolsLayout, scrollView, textViewPhotoToolsTitle);
    }
    // id still holds the last ID tried, so a missing scrollView, for example, is reported as
    // id/scrollView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
