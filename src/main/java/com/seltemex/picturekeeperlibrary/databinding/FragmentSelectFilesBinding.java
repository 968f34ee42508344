/*
 * Wraps the file-selection layout: back, select-or-deselect-all and start-backup buttons, a list
 * and an instruction text. inflate creates the view tree and calls bind, which looks up the five
 * children by id. It returns a binding only when all five are found. Otherwise it throws
 * NullPointerException naming the first missing id in field order.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSelectFilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonSelectOrDeselectAll;

  @NonNull
  public final Button buttonStartBackup;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewSelectFilesInstructions;

  /**
   * Private, so a binding can only come from bind, where each argument has already been
   * null-checked.
   */
  private FragmentSelectFilesBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonSelectOrDeselectAll, @NonNull Button buttonStartBackup, @NonNull RecyclerView recyclerView, @NonNull TextView textViewSelectFilesInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSelectOrDeselectAll = buttonSelectOrDeselectAll;
    this.buttonStartBackup = buttonStartBackup;
    this.recyclerView = recyclerView;
    this.textViewSelectFilesInstructions = textViewSelectFilesInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so nothing is attached and no container layout
    // params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. parent only shapes layout params, and adding happens below if
    // requested.
    View root = inflater.inflate(R.layout.fragment_select_files, parent, false);
    // With true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectFilesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any null lookup breaks out of the labeled block, so the constructor call at its end runs
    // only when all five lookups succeed.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Order decides which id is reported. For example, with buttonBack present and
      // buttonSelectOrDeselectAll and recyclerView both missing, only buttonSelectOrDeselectAll is
      // named.
      id = R.id.buttonSelectOrDeselectAll;
      Button buttonSelectOrDeselectAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectOrDeselectAll == null) {
        break missingId;
      }

      id = R.id.buttonStartBackup;
      Button buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewSelectFilesInstructions;
      TextView textViewSelectFilesInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectFilesInstructions == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, and a different root type throws ClassCastException.
      return new FragmentSelectFilesBinding((ConstraintLayout) rootView, buttonBack, buttonSelectOrDeselectAll, buttonStartBackup, recyclerView, textViewSelectFilesInstructions);
    }
    // Reached only after a break, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
