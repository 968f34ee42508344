/*
 * Exposes the nine views of the backup-complete screen as typed final fields: two buttons, a
 * banner container, a shadow view, two images and three texts. inflate creates the tree from
 * fragment_backup_complete and hands its root to bind. bind checks each required child in
 * declaration order and stops at the first one missing. The binding is constructed only when all
 * nine are present, so a caller never sees a partly filled instance. The root must be a
 * ConstraintLayout, because both getRoot and the constructor are typed that way.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentBackupCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonGoHome;

  @NonNull
  public final Button buttonViewFilesOnDrive;

  /**
   * Typed as ConstraintLayout, so the layout must declare this id on a ConstraintLayout or an
   * instance of a subclass.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutEjectBanner;

  /**
   * Held as a plain View, so only View methods such as visibility or elevation are available
   * through it.
   */
  @NonNull
  public final View dropShadowTop;

  @NonNull
  public final ImageView imageViewOverlay;

  @NonNull
  public final ImageView imageViewStatusIcon;

  /**
   * Kept as a separate view from the message text, so the error wording and the normal message can
   * be shown or hidden independently.
   */
  @NonNull
  public final TextView textViewBackupCompleteError;

  @NonNull
  public final TextView textViewBackupCompleteMessage;

  @NonNull
  public final TextView textViewBackupCompleteTitle;

  /**
   * Private, so the only path to an instance is bind, which supplies non-null views for every
   * parameter.
   */
  private FragmentBackupCompleteBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonGoHome, @NonNull Button buttonViewFilesOnDrive, @NonNull ConstraintLayout constraintLayoutEjectBanner, @NonNull View dropShadowTop, @NonNull ImageView imageViewOverlay, @NonNull ImageView imageViewStatusIcon, @NonNull TextView textViewBackupCompleteError, @NonNull TextView textViewBackupCompleteMessage, @NonNull TextView textViewBackupCompleteTitle) {
    this.rootView = rootView;
    this.buttonGoHome = buttonGoHome;
    this.buttonViewFilesOnDrive = buttonViewFilesOnDrive;
    this.constraintLayoutEjectBanner = constraintLayoutEjectBanner;
    this.dropShadowTop = dropShadowTop;
    this.imageViewOverlay = imageViewOverlay;
    this.imageViewStatusIcon = imageViewStatusIcon;
    this.textViewBackupCompleteError = textViewBackupCompleteError;
    this.textViewBackupCompleteMessage = textViewBackupCompleteMessage;
    this.textViewBackupCompleteTitle = textViewBackupCompleteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater so that it returns the layout root instead of parent.
    // When attachToParent is true, addView below attaches that root and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_backup_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupCompleteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets every failed lookup share one error path. id is overwritten before
    // each lookup, so after a break it holds exactly the id that was not found.
    missingId: {
      id = R.id.buttonGoHome;
      Button buttonGoHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoHome == null) {
        break missingId;
      }

      // Checked only after buttonGoHome is found. If both buttons are absent, the reported id is
      // buttonGoHome's.
      id = R.id.buttonViewFilesOnDrive;
      Button buttonViewFilesOnDrive = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewFilesOnDrive == null) {
        break missingId;
      }

      id = R.id.constraintLayoutEjectBanner;
      ConstraintLayout constraintLayoutEjectBanner = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEjectBanner == null) {
        break missingId;
      }

      id = R.id.dropShadowTop;
      View dropShadowTop = ViewBindings.findChildViewById(rootView, id);
      if (dropShadowTop == null) {
        break missingId;
      }

      // The two image views are looked up separately, and either one missing aborts the whole
      // bind.
      id = R.id.imageViewOverlay;
      ImageView imageViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOverlay == null) {
        break missingId;
      }

      id = R.id.imageViewStatusIcon;
      ImageView imageViewStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatusIcon == null) {
        break missingId;
      }

      id = R.id.textViewBackupCompleteError;
      TextView textViewBackupCompleteError = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteError == null) {
        break missingId;
      }

      id = R.id.textViewBackupCompleteMessage;
      TextView textViewBackupCompleteMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteMessage == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return means all nine ids resolved under rootView.
      id = R.id.textViewBackupCompleteTitle;
      TextView textViewBackupCompleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteTitle == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view exception.
      return new FragmentBackupCompleteBinding((ConstraintLayout) rootView, buttonGoHome, buttonViewFilesOnDrive, constraintLayoutEjectBanner, dropShadowTop, imageViewOverlay, imageViewStatusIcon, textViewBackupCompleteError, textViewBackupCompleteMessage, textViewBackupCompleteTitle);
    }
    // Runs only after a break. getResourceName gives the package:id/name text for the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
