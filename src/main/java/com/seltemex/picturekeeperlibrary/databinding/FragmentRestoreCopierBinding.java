/*
 * Binds the restore copier layout: a ConstraintLayout root with a cancel button, a video-icon
 * frame, three image views, two progress indicators and two texts. One progress indicator is the
 * DonutProgress class from the circleprogress library and the other is a framework ProgressBar, so
 * callers must drive them through different APIs. Inflation always ends in bind, which resolves
 * nine ids in order and returns a binding only when all are present. Otherwise it throws with the
 * name of the first absent id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentRestoreCopierBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final FrameLayout frameLayoutVideoIcon;

  @NonNull
  public final ImageView imageViewPreviewFirst;

  @NonNull
  public final ImageView imageViewPreviewSecond;

  /**
   * This field is an ImageView despite its name. It is not a ProgressBar and has no progress API.
   */
  @NonNull
  public final ImageView imageViewProgressBar;

  /**
   * Declared as DonutProgress, so the layout must use that class or a subclass for this id. A
   * plain ProgressBar there fails in bind with ClassCastException rather than as a missing view.
   */
  @NonNull
  public final DonutProgress progressBarCurrentAsset;

  @NonNull
  public final ProgressBar progressBarOverall;

  @NonNull
  public final TextView textViewBackupSubtitle;

  @NonNull
  public final TextView textViewRestoreProgress;

  /**
   * Only bind calls this constructor, after it has null-checked all nine views.
   */
  private FragmentRestoreCopierBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel, @NonNull FrameLayout frameLayoutVideoIcon, @NonNull ImageView imageViewPreviewFirst, @NonNull ImageView imageViewPreviewSecond, @NonNull ImageView imageViewProgressBar, @NonNull DonutProgress progressBarCurrentAsset, @NonNull ProgressBar progressBarOverall, @NonNull TextView textViewBackupSubtitle, @NonNull TextView textViewRestoreProgress) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.frameLayoutVideoIcon = frameLayoutVideoIcon;
    this.imageViewPreviewFirst = imageViewPreviewFirst;
    this.imageViewPreviewSecond = imageViewPreviewSecond;
    this.imageViewProgressBar = imageViewProgressBar;
    this.progressBarCurrentAsset = progressBarCurrentAsset;
    this.progressBarOverall = progressBarOverall;
    this.textViewBackupSubtitle = textViewBackupSubtitle;
    this.textViewRestoreProgress = textViewRestoreProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestoreCopierBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRestoreCopierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. The addView below attaches instead, and it needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_restore_copier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestoreCopierBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If progressBarCurrentAsset is absent, the five views before it are found and id stays at
    // R.id.progressBarCurrentAsset. progressBarOverall and both text views are then never looked
    // up.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.frameLayoutVideoIcon;
      FrameLayout frameLayoutVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutVideoIcon == null) {
        break missingId;
      }

      id = R.id.imageViewPreviewFirst;
      ImageView imageViewPreviewFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreviewFirst == null) {
        break missingId;
      }

      id = R.id.imageViewPreviewSecond;
      ImageView imageViewPreviewSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreviewSecond == null) {
        break missingId;
      }

      id = R.id.imageViewProgressBar;
      ImageView imageViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProgressBar == null) {
        break missingId;
      }

      id = R.id.progressBarCurrentAsset;
      DonutProgress progressBarCurrentAsset = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCurrentAsset == null) {
        break missingId;
      }

      id = R.id.progressBarOverall;
      ProgressBar progressBarOverall = ViewBindings.findChildViewById(rootView, id);
      if (progressBarOverall == null) {
        break missingId;
      }

      id = R.id.textViewBackupSubtitle;
      TextView textViewBackupSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewRestoreProgress;
      TextView textViewRestoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewRestoreProgress == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root. Any other root type throws ClassCastException
      // after all nine lookups have succeeded.
      return new FragmentRestoreCopierBinding((ConstraintLayout) rootView, buttonCancel, frameLayoutVideoIcon, imageViewPreviewFirst, imageViewPreviewSecond, imageViewProgressBar, progressBarCurrentAsset, progressBarOverall, textViewBackupSubtitle, textViewRestoreProgress);
    }
    // id holds the first view not found. getResourceName expands it to a package:type/entry name,
    // so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
