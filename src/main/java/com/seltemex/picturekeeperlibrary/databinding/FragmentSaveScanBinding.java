/*
 * Binds the scan-saving layout: back, photo-tools, rotate and save buttons, a photo-selector list
 * and a zoomable TouchImageView. The inflate overloads build the view tree and pass its root to
 * bind. bind finds each child by id in order and constructs the binding only if all six are
 * present. On the first missing child it throws NullPointerException with that id's resource name.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ortiz.touchview.TouchImageView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSaveScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonPhotoTools;

  @NonNull
  public final Button buttonRotate;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final RecyclerView recyclerViewPhotoSelector;

  /**
   * Typed as the library's TouchImageView, so the view declared in the layout with this id must be
   * that class or a subclass for the typed assignment in bind to hold.
   */
  @NonNull
  public final TouchImageView touchImageView;

  /**
   * Only bind calls this, so each field is set once to a view that was found and is never null
   * afterwards.
   */
  private FragmentSaveScanBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonPhotoTools, @NonNull Button buttonRotate, @NonNull Button buttonSave, @NonNull RecyclerView recyclerViewPhotoSelector, @NonNull TouchImageView touchImageView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonPhotoTools = buttonPhotoTools;
    this.buttonRotate = buttonRotate;
    this.buttonSave = buttonSave;
    this.recyclerViewPhotoSelector = recyclerViewPhotoSelector;
    this.touchImageView = touchImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSaveScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, leaving layout params unset by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaveScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that adding to parent happens only in the explicit branch
    // below, which requires a non-null parent when true.
    View root = inflater.inflate(R.layout.fragment_save_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSaveScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing view breaks out of this block with id still naming it, and the code after the
    // block builds the error.
    missingId: {
      // Checked first, so when several views are missing, buttonBack is reported ahead of the
      // rest.
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonPhotoTools;
      Button buttonPhotoTools = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoTools == null) {
        break missingId;
      }

      id = R.id.buttonRotate;
      Button buttonRotate = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotate == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.recyclerViewPhotoSelector;
      RecyclerView recyclerViewPhotoSelector = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPhotoSelector == null) {
        break missingId;
      }

      // The last lookup; if the touchImageView id is absent, the message names it after all five
      // earlier views were found.
      id = R.id.touchImageView;
      TouchImageView touchImageView = ViewBindings.findChildViewById(rootView, id);
      if (touchImageView == null) {
        break missingId;
      }

      // Assumes a ConstraintLayout root, and throws ClassCastException otherwise.
      return new FragmentSaveScanBinding((ConstraintLayout) rootView, buttonBack, buttonPhotoTools, buttonRotate, buttonSave, recyclerViewPhotoSelector, touchImageView);
    }
    // Resolves the failing numeric id to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
