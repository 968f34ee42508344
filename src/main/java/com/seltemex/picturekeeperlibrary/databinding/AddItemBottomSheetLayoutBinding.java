/*
 * Gives typed access to the bottom sheet layout's close button and its two option containers, one
 * for a new photo and one for a new text box. The inflate overloads create the tree and delegate
 * to bind. bind looks up all three children in turn and builds the binding only when every one is
 * present; otherwise it throws a NullPointerException naming the first absent id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class AddItemBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

  /**
   * Held as a ConstraintLayout, so click handling is attached to the container rather than to a
   * child view inside it.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutNewPhoto;

  @NonNull
  public final ConstraintLayout constraintLayoutNewTextBox;

  /**
   * All four references are assigned once here and never change afterward.
   */
  private AddItemBottomSheetLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonClose, @NonNull ConstraintLayout constraintLayoutNewPhoto, @NonNull ConstraintLayout constraintLayoutNewTextBox) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayoutNewPhoto = constraintLayoutNewPhoto;
    this.constraintLayoutNewTextBox = constraintLayoutNewTextBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddItemBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means there are no layout params from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddItemBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false even when attaching, so root is the inflated layout itself. When
    // attachToParent is true, the following addView call requires parent to be non-null.
    View root = inflater.inflate(R.layout.add_item_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddItemBottomSheetLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order, close button, photo option, then text-box option, and the
    // first null jumps past the return to the throw.
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.constraintLayoutNewPhoto;
      ConstraintLayout constraintLayoutNewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNewPhoto == null) {
        break missingId;
      }

      id = R.id.constraintLayoutNewTextBox;
      ConstraintLayout constraintLayoutNewTextBox = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNewTextBox == null) {
        break missingId;
      }

      // All three children were found at this point. The root cast still throws ClassCastException
      // if the top view is not a ConstraintLayout.
      return new AddItemBottomSheetLayoutBinding((ConstraintLayout) rootView, buttonClose, constraintLayoutNewPhoto, constraintLayoutNewTextBox);
    }
    // For example, if only constraintLayoutNewTextBox is missing, id holds
    // R.id.constraintLayoutNewTextBox and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
