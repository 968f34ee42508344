/*
 * Binds two Buttons and two TextViews of the permission_steps_top_instructions_item_layout layout
 * to final fields under a ConstraintLayout root. The inflate overloads read the layout and call
 * bind. bind searches the ids in the order buttonHelp, buttonVideoTutorial,
 * textViewSafPermissionInstructions, textViewSafPermissionTitle and builds the object through the
 * private constructor only after all four are found. A missing view ends in a NullPointerException
 * naming its resource, and getRoot returns the top layout for adding to a container.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PermissionStepsTopInstructionsItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonHelp;

  @NonNull
  public final Button buttonVideoTutorial;

  @NonNull
  public final TextView textViewSafPermissionInstructions;

  @NonNull
  public final TextView textViewSafPermissionTitle;

  /**
   * Takes two Buttons, then two TextViews; because each pair shares a type, swapping arguments in
   * bind would compile but put the wrong view in each field.
   */
  private PermissionStepsTopInstructionsItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonHelp, @NonNull Button buttonVideoTutorial,
      @NonNull TextView textViewSafPermissionInstructions,
      @NonNull TextView textViewSafPermissionTitle) {
    this.rootView = rootView;
    this.buttonHelp = buttonHelp;
    this.buttonVideoTutorial = buttonVideoTutorial;
    this.textViewSafPermissionInstructions = textViewSafPermissionInstructions;
    this.textViewSafPermissionTitle = textViewSafPermissionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionStepsTopInstructionsItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: no layout parameters are built and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionStepsTopInstructionsItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the layout's root rather than parent; attaching is
    // done by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.permission_steps_top_instructions_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionStepsTopInstructionsItemLayoutBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the error.
    int id;
    missingId: {
      // If buttonHelp is missing, the block exits at once, so no other view is searched and the
      // error names buttonHelp.
      id = R.id.buttonHelp;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.buttonVideoTutorial;
      Button buttonVideoTutorial = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoTutorial == null) {
        break missingId;
      }

      id = R.id.textViewSafPermissionInstructions;
      TextView textViewSafPermissionInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSafPermissionInstructions == null) {
        break missingId;
      }

      id = R.id.textViewSafPermissionTitle;
      TextView textViewSafPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSafPermissionTitle == null) {
        break missingId;
      }

      // The root cast is the last check: a root that is not a ConstraintLayout throws a
      // ClassCastException even with all four children present.
      return new PermissionStepsTopInstructionsItemLayoutBinding((ConstraintLayout) rootView,
          buttonHelp, buttonVideoTutorial, textViewSafPermissionInstructions,
          textViewSafPermissionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
