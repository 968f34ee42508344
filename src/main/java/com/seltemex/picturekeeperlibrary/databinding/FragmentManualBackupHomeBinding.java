/*
 * Gives typed, non-null access to thirteen views of the fragment_manual_backup_home layout: two
 * buttons, four ConstraintLayouts (one of them the root), a plain View, three image views and
 * three text views. inflate creates the tree and hands its root to bind, and bind can also wrap a
 * root inflated elsewhere. bind finds twelve of the views by ID in a fixed order, takes the root
 * itself by a cast, and throws on the first view that is absent. Because every field is final and
 * non-null, a returned binding is complete.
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

public final class FragmentManualBackupHomeBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same reference as constraintLayoutRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonShowBackupOptions;

  @NonNull
  public final Button buttonStartBackup;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutFilesPreparedBanner;

  @NonNull
  public final ConstraintLayout constraintLayoutInstructionsManualBackupOnly;

  /**
   * Refers to the same object as rootView; bind sets it with a cast, because a lookup that
   * searches only below the root cannot return the root.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutRoot;

  /**
   * Declared as a plain View, so any widget class placed under this ID binds without a
   * ClassCastException, but only View members are available.
   */
  @NonNull
  public final View dropShadowTop;

  @NonNull
  public final ImageView imageViewBlueOverlaySsdOnly;

  @NonNull
  public final ImageView imageViewStatusIconSsdOnly;

  @NonNull
  public final ImageView imageViewUnplugDriveManualBackupOnly;

  @NonNull
  public final TextView textViewFilesPrepared;

  @NonNull
  public final TextView textViewSubtitleSsdOnly;

  @NonNull
  public final TextView textViewTitleSsdOnly;

  private FragmentManualBackupHomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonShowBackupOptions, @NonNull Button buttonStartBackup, @NonNull ConstraintLayout constraintLayoutButtonContainer, @NonNull ConstraintLayout constraintLayoutFilesPreparedBanner, @NonNull ConstraintLayout constraintLayoutInstructionsManualBackupOnly, @NonNull ConstraintLayout constraintLayoutRoot, @NonNull View dropShadowTop, @NonNull ImageView imageViewBlueOverlaySsdOnly, @NonNull ImageView imageViewStatusIconSsdOnly, @NonNull ImageView imageViewUnplugDriveManualBackupOnly, @NonNull TextView textViewFilesPrepared, @NonNull TextView textViewSubtitleSsdOnly, @NonNull TextView textViewTitleSsdOnly) {
    this.rootView = rootView;
    this.buttonShowBackupOptions = buttonShowBackupOptions;
    this.buttonStartBackup = buttonStartBackup;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.constraintLayoutFilesPreparedBanner = constraintLayoutFilesPreparedBanner;
    this.constraintLayoutInstructionsManualBackupOnly = constraintLayoutInstructionsManualBackupOnly;
    this.constraintLayoutRoot = constraintLayoutRoot;
    this.dropShadowTop = dropShadowTop;
    this.imageViewBlueOverlaySsdOnly = imageViewBlueOverlaySsdOnly;
    this.imageViewStatusIconSsdOnly = imageViewStatusIconSsdOnly;
    this.imageViewUnplugDriveManualBackupOnly = imageViewUnplugDriveManualBackupOnly;
    this.textViewFilesPrepared = textViewFilesPrepared;
    this.textViewSubtitleSsdOnly = textViewSubtitleSsdOnly;
    this.textViewTitleSsdOnly = textViewTitleSsdOnly;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means the root's layout_ attributes are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because LayoutInflater would otherwise return the parent instead of
    // the root that bind needs; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_manual_backup_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each null check breaks out past the return with id still holding the ID that failed, so the
    // first missing view in this order is the one named.
    missingId: {
      id = R.id.buttonShowBackupOptions;
      Button buttonShowBackupOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowBackupOptions == null) {
        break missingId;
      }

      id = R.id.buttonStartBackup;
      Button buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
        break missingId;
      }

      id = R.id.constraintLayoutButtonContainer;
      ConstraintLayout constraintLayoutButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonContainer == null) {
        break missingId;
      }

      id = R.id.constraintLayoutFilesPreparedBanner;
      ConstraintLayout constraintLayoutFilesPreparedBanner = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFilesPreparedBanner == null) {
        break missingId;
      }

      id = R.id.constraintLayoutInstructionsManualBackupOnly;
      ConstraintLayout constraintLayoutInstructionsManualBackupOnly = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInstructionsManualBackupOnly == null) {
        break missingId;
      }

      // This cast sits between lookups but does not change id, so a later failure still reports
      // the right ID; a root that is not a ConstraintLayout throws ClassCastException here, before
      // the remaining lookups run.
      ConstraintLayout constraintLayoutRoot = (ConstraintLayout) rootView;

      id = R.id.dropShadowTop;
      // findChildViewById returns null when no descendant has this ID; its generic return type
      // lets the result be assigned without a cast.
      View dropShadowTop = ViewBindings.findChildViewById(rootView, id);
      if (dropShadowTop == null) {
        break missingId;
      }

      id = R.id.imageViewBlueOverlaySsdOnly;
      ImageView imageViewBlueOverlaySsdOnly = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBlueOverlaySsdOnly == null) {
        break missingId;
      }

      id = R.id.imageViewStatusIconSsdOnly;
      ImageView imageViewStatusIconSsdOnly = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatusIconSsdOnly == null) {
        break missingId;
      }

      id = R.id.imageViewUnplugDriveManualBackupOnly;
      ImageView imageViewUnplugDriveManualBackupOnly = ViewBindings.findChildViewById(rootView, id);
      if (imageViewUnplugDriveManualBackupOnly == null) {
        break missingId;
      }

      id = R.id.textViewFilesPrepared;
      TextView textViewFilesPrepared = ViewBindings.findChildViewById(rootView, id);
      if (textViewFilesPrepared == null) {
        break missingId;
      }

      id = R.id.textViewSubtitleSsdOnly;
      TextView textViewSubtitleSsdOnly = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitleSsdOnly == null) {
        break missingId;
      }

      id = R.id.textViewTitleSsdOnly;
      TextView textViewTitleSsdOnly = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleSsdOnly == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; constraintLayoutRoot and the first argument
      // are the same object.
      return new FragmentManualBackupHomeBinding((ConstraintLayout) rootView, buttonShowBackupOptions, buttonStartBackup, constraintLayoutButtonContainer, constraintLayoutFilesPreparedBanner, constraintLayoutInstructionsManualBackupOnly, constraintLayoutRoot, dropShadowTop, imageViewBlueOverlaySsdOnly, imageViewStatusIconSsdOnly, imageViewUnplugDriveManualBackupOnly, textViewFilesPrepared, textViewSubtitleSsdOnly, textViewTitleSsdOnly);
    }
    // For example, if textViewFilesPrepared is absent, the first nine lookups succeed, id stays
    // R.id.textViewFilesPrepared, and the message ends with that entry's package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
