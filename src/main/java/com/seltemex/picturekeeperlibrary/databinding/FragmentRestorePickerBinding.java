/*
 * Wraps the inflated restore-picker layout and holds typed references to its buttons, instruction
 * card, "more info" row, list and nested progress layout. Both inflate overloads build the view
 * tree and hand it to bind. bind looks up every required child by id, in a fixed order, and builds
 * the binding only if all of them are found. Otherwise it throws on the first missing one, so
 * callers get either a complete binding or an exception.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentRestorePickerBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, so callers reach the layout root only through the
   * ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonSelectOrDeselectAll;

  @NonNull
  public final Button buttonStartRestore;

  @NonNull
  public final CardView cardViewInstructions;

  @NonNull
  public final LinearLayout linearLayoutMoreInfo;

  /**
   * Holds a nested binding rather than a View, so the inner views of the progress layout are
   * reached through this field's own members.
   */
  @NonNull
  public final ProgressViewWithTextLayoutBinding progressViewWithText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewRestoreInstructions;

  /**
   * Private, so bind is the only way to get an instance, and every field it sets has already
   * passed bind's null checks.
   */
  private FragmentRestorePickerBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonSelectOrDeselectAll, @NonNull Button buttonStartRestore, @NonNull CardView cardViewInstructions, @NonNull LinearLayout linearLayoutMoreInfo, @NonNull ProgressViewWithTextLayoutBinding progressViewWithText, @NonNull RecyclerView recyclerView, @NonNull TextView textViewRestoreInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSelectOrDeselectAll = buttonSelectOrDeselectAll;
    this.buttonStartRestore = buttonStartRestore;
    this.cardViewInstructions = cardViewInstructions;
    this.linearLayoutMoreInfo = linearLayoutMoreInfo;
    this.progressViewWithText = progressViewWithText;
    this.recyclerView = recyclerView;
    this.textViewRestoreInstructions = textViewRestoreInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestorePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, which gives the root no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRestorePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root's layout params are built for that container, but always with
    // attach set to false, so whether the view is added is decided only by the branch below.
    View root = inflater.inflate(R.layout.fragment_restore_picker, parent, false);
    // Passing true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestorePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every lookup breaks out of this labeled block on its first null, skipping the constructor
    // and falling through to the throw below while id still holds the id that failed.
    missingId: {
      // The lookups run in declaration order. For example, if buttonBack is found but
      // buttonSelectOrDeselectAll is not, id is R.id.buttonSelectOrDeselectAll at the break, and
      // only that name is reported.
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonSelectOrDeselectAll;
      Button buttonSelectOrDeselectAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectOrDeselectAll == null) {
        break missingId;
      }

      id = R.id.buttonStartRestore;
      Button buttonStartRestore = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartRestore == null) {
        break missingId;
      }

      id = R.id.cardViewInstructions;
      CardView cardViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (cardViewInstructions == null) {
        break missingId;
      }

      id = R.id.linearLayoutMoreInfo;
      LinearLayout linearLayoutMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMoreInfo == null) {
        break missingId;
      }

      id = R.id.progressViewWithText;
      View progressViewWithTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithTextView == null) {
        break missingId;
      }
      // The nested binding is built only after the null check above. Any missing view inside it is
      // reported by that binding's own bind.
      ProgressViewWithTextLayoutBinding binding_progressViewWithText = ProgressViewWithTextLayoutBinding.bind(progressViewWithTextView);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewRestoreInstructions;
      TextView textViewRestoreInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewRestoreInstructions == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout. A root of another type throws
      // ClassCastException here, even though every child was found.
      return new FragmentRestorePickerBinding((ConstraintLayout) rootView, buttonBack, buttonSelectOrDeselectAll, buttonStartRestore, cardViewInstructions, linearLayoutMoreInfo, binding_progressViewWithText, recyclerView, textViewRestoreInstructions);
    }
    // Reached only through a break, and turns the numeric id into its resource name so the
    // exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
