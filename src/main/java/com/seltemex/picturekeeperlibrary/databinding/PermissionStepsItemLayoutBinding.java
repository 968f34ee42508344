/*
 * Binds an ImageView, a TextView and a plain View from the permission_steps_item_layout layout to
 * final fields, with the layout's ConstraintLayout as root. inflate reads the layout and passes
 * its root to bind. bind checks each id in turn and calls the private constructor only once all
 * three are found, so a binding never carries a null field.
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

public final class PermissionStepsItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup, and only View
   * methods are available through the field.
   */
  @NonNull
  public final View topHorizontalLine;

  private PermissionStepsItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView textView, @NonNull View topHorizontalLine) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
    this.topHorizontalLine = topHorizontalLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionStepsItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: no layout parameters are built and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionStepsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.permission_steps_item_layout, parent, false);
    // With attachToParent true and a null parent, this call fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionStepsItemLayoutBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the error.
    int id;
    missingId: {
      // Checked in the order imageView, textView, topHorizontalLine; the first one absent ends the
      // block and is the one named in the exception.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.topHorizontalLine;
      View topHorizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (topHorizontalLine == null) {
        break missingId;
      }

      // The root cast comes last, so a non-ConstraintLayout root throws a ClassCastException even
      // when all three children are present.
      return new PermissionStepsItemLayoutBinding((ConstraintLayout) rootView, imageView, textView,
          topHorizontalLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
