/*
 * Maps the reset options layout, rooted in a FrameLayout, onto twelve typed fields: a back control
 * typed as TextView, six buttons, three LinearLayout groups, and a ProgressBar with its text.
 * Either inflate method builds the tree and forwards it to bind, which must find all twelve ids
 * before it constructs anything; the first absent id aborts with an exception naming it. Instances
 * cannot change after construction, and the binding adds no behaviour, so enabling buttons,
 * showing the progress group and reacting to cancel are left to callers.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_reset_options: the reset buttons in their drive and manual-backup groups, and the
 * progress overlay with its cancel button.
 */
public final class FragmentResetOptionsBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, so getRoot returns that type and the cast in bind expects it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as TextView, so the id may belong to a plain text view, and callers reach only TextView
   * methods.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final Button buttonCancelReset;

  @NonNull
  public final Button buttonResetAllFilesAndRecords;

  @NonNull
  public final Button buttonResetAllRecords;

  @NonNull
  public final Button buttonResetFactory;

  @NonNull
  public final Button buttonResetFiles;

  @NonNull
  public final Button buttonResetManualBackup;

  /**
   * The binding records these groups and the buttons separately. Nothing here says which button
   * sits in which group.
   */
  @NonNull
  public final LinearLayout linearLayoutDriveReset;

  @NonNull
  public final LinearLayout linearLayoutManualBackupReset;

  @NonNull
  public final LinearLayout linearLayoutResetProgress;

  @NonNull
  public final ProgressBar progressBarReset;

  @NonNull
  public final TextView textViewResetProgress;

  /**
   * Only bind constructs instances, and it passes the arguments in the same order as its lookups.
   */
  private FragmentResetOptionsBinding(@NonNull FrameLayout rootView, @NonNull TextView buttonBack,
      @NonNull Button buttonCancelReset, @NonNull Button buttonResetAllFilesAndRecords,
      @NonNull Button buttonResetAllRecords, @NonNull Button buttonResetFactory,
      @NonNull Button buttonResetFiles, @NonNull Button buttonResetManualBackup,
      @NonNull LinearLayout linearLayoutDriveReset,
      @NonNull LinearLayout linearLayoutManualBackupReset,
      @NonNull LinearLayout linearLayoutResetProgress, @NonNull ProgressBar progressBarReset,
      @NonNull TextView textViewResetProgress) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonCancelReset = buttonCancelReset;
    this.buttonResetAllFilesAndRecords = buttonResetAllFilesAndRecords;
    this.buttonResetAllRecords = buttonResetAllRecords;
    this.buttonResetFactory = buttonResetFactory;
    this.buttonResetFiles = buttonResetFiles;
    this.buttonResetManualBackup = buttonResetManualBackup;
    this.linearLayoutDriveReset = linearLayoutDriveReset;
    this.linearLayoutManualBackupReset = linearLayoutManualBackupReset;
    this.linearLayoutResetProgress = linearLayoutResetProgress;
    this.progressBarReset = progressBarReset;
    this.textViewResetProgress = textViewResetProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout params and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater. The explicit addView below does it, and it
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_reset_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetOptionsBinding bind(@NonNull View rootView) {
    // The variable will be named according to the ID of the missing view.
    int id;
    // If only linearLayoutResetProgress is missing, the first nine lookups succeed and id is left
    // at R.id.linearLayoutResetProgress. progressBarReset and the text view are then never looked
    // up, and the message names linearLayoutResetProgress.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonCancelReset;
      Button buttonCancelReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelReset == null) {
        break missingId;
      }

      id = R.id.buttonResetAllFilesAndRecords;
      Button buttonResetAllFilesAndRecords = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetAllFilesAndRecords == null) {
        break missingId;
      }

      id = R.id.buttonResetAllRecords;
      Button buttonResetAllRecords = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetAllRecords == null) {
        break missingId;
      }

      id = R.id.buttonResetFactory;
      Button buttonResetFactory = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetFactory == null) {
        break missingId;
      }

      id = R.id.buttonResetFiles;
      Button buttonResetFiles = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetFiles == null) {
        break missingId;
      }

      id = R.id.buttonResetManualBackup;
      Button buttonResetManualBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetManualBackup == null) {
        break missingId;
      }

      id = R.id.linearLayoutDriveReset;
      LinearLayout linearLayoutDriveReset = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDriveReset == null) {
        break missingId;
      }

      id = R.id.linearLayoutManualBackupReset;
      LinearLayout linearLayoutManualBackupReset = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutManualBackupReset == null) {
        break missingId;
      }

      id = R.id.linearLayoutResetProgress;
      LinearLayout linearLayoutResetProgress = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutResetProgress == null) {
        break missingId;
      }

      id = R.id.progressBarReset;
      ProgressBar progressBarReset = ViewBindings.findChildViewById(rootView, id);
      if (progressBarReset == null) {
        break missingId;
      }

      // This is the only id here written with underscores, textView_reset_progress, while the
      // field is textViewResetProgress. A search by the field name will not find the id.
      id = R.id.textView_reset_progress;
      TextView textViewResetProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewResetProgress == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root. A different root type throws ClassCastException here
      // even though every view was found.
      return new FragmentResetOptionsBinding((FrameLayout) rootView, buttonBack, buttonCancelReset,
          buttonResetAllFilesAndRecords, buttonResetAllRecords, buttonResetFactory,
          buttonResetFiles, buttonResetManualBackup, linearLayoutDriveReset,
          linearLayoutManualBackupReset, linearLayoutResetProgress, progressBarReset,
          textViewResetProgress);
    }
    // Reached only through a break, so id names the first absent view. getResourceName turns it
    // into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
