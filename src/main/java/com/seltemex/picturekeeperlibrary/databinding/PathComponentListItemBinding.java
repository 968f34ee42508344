/*
 * Binds the two children of the path_component_list_item layout, an ImageView and a TextView, to
 * final fields under a ConstraintLayout root. Both inflate overloads read the layout and hand its
 * root to bind. bind looks up each id in turn and only then builds the object through the private
 * constructor, so both fields of a returned binding are non-null.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PathComponentListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up first in bind, so a layout without imageView_right_arrow fails before
   * textView_path_component is even searched.
   */
  @NonNull
  public final ImageView imageViewRightArrow;

  @NonNull
  public final TextView textViewPathComponent;

  private PathComponentListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewRightArrow, @NonNull TextView textViewPathComponent) {
    this.rootView = rootView;
    this.imageViewRightArrow = imageViewRightArrow;
    this.textViewPathComponent = textViewPathComponent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PathComponentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout parameters are built, so the root's layout_ attributes are dropped
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathComponentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached, so the returned view is this layout's root and
    // never parent.
    View root = inflater.inflate(R.layout.path_component_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathComponentListItemBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.imageView_right_arrow;
      ImageView imageViewRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRightArrow == null) {
        break missingId;
      }

      id = R.id.textView_path_component;
      TextView textViewPathComponent = ViewBindings.findChildViewById(rootView, id);
      if (textViewPathComponent == null) {
        break missingId;
      }

      // The lookups do not check the root's type, so a root that is not a ConstraintLayout throws
      // a ClassCastException here.
      return new PathComponentListItemBinding((ConstraintLayout) rootView, imageViewRightArrow,
          textViewPathComponent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
