/*
 * Binds the backup progress screen: a cancel button, containers, preview images, a DonutProgress
 * for the current item, an overall ProgressBar and title, subtitle and count texts. inflate builds
 * fragment_backup_copier and passes its root to bind. bind finds thirteen children by id and
 * reuses the root itself as constraintLayoutBackupCopier. Every view must exist, or bind throws a
 * NullPointerException naming the first missing id in lookup order. Because the root doubles as
 * one of the fields, the layout's top view must be the ConstraintLayout that carries that role.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentBackupCopierBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  /**
   * This always refers to the same object as rootView, because bind assigns it from the root
   * rather than looking it up among the children.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutBackupCopier;

  @NonNull
  public final ConstraintLayout constraintLayoutDriveWarning;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  @NonNull
  public final FrameLayout frameLayoutVideoIcon;

  @NonNull
  public final ImageView imageViewPreviewFirst;

  @NonNull
  public final ImageView imageViewPreviewSecond;

  @NonNull
  public final ImageView imageViewProgressBar;

  @NonNull
  public final LinearLayout linearLayoutBackupProgression;

  /**
   * Typed as DonutProgress from the circleprogress library, so the layout must use that view class
   * under this id.
   */
  @NonNull
  public final DonutProgress progressBarCurrentAsset;

  /**
   * A standard android ProgressBar, kept apart from the DonutProgress so the overall and per-item
   * progress can be updated independently.
   */
  @NonNull
  public final ProgressBar progressBarOverall;

  @NonNull
  public final TextView textViewBackupSubtitle;

  @NonNull
  public final TextView textViewBackupTitle;

  /**
   * Separate from the ProgressBar, so the numeric count text must be kept in step with the bar by
   * whoever updates them.
   */
  @NonNull
  public final TextView textViewOverallProgressCount;

  /**
   * Private, so instances are built only in bind, after all fourteen view arguments have been
   * resolved.
   */
  private FragmentBackupCopierBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel, @NonNull ConstraintLayout constraintLayoutBackupCopier, @NonNull ConstraintLayout constraintLayoutDriveWarning, @NonNull ConstraintLayout constraintLayoutManualBackupProgression, @NonNull FrameLayout frameLayoutVideoIcon, @NonNull ImageView imageViewPreviewFirst, @NonNull ImageView imageViewPreviewSecond, @NonNull ImageView imageViewProgressBar, @NonNull LinearLayout linearLayoutBackupProgression, @NonNull DonutProgress progressBarCurrentAsset, @NonNull ProgressBar progressBarOverall, @NonNull TextView textViewBackupSubtitle, @NonNull TextView textViewBackupTitle, @NonNull TextView textViewOverallProgressCount) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.constraintLayoutBackupCopier = constraintLayoutBackupCopier;
    this.constraintLayoutDriveWarning = constraintLayoutDriveWarning;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.frameLayoutVideoIcon = frameLayoutVideoIcon;
    this.imageViewPreviewFirst = imageViewPreviewFirst;
    this.imageViewPreviewSecond = imageViewPreviewSecond;
    this.imageViewProgressBar = imageViewProgressBar;
    this.linearLayoutBackupProgression = linearLayoutBackupProgression;
    this.progressBarCurrentAsset = progressBarCurrentAsset;
    this.progressBarOverall = progressBarOverall;
    this.textViewBackupSubtitle = textViewBackupSubtitle;
    this.textViewBackupTitle = textViewBackupTitle;
    this.textViewOverallProgressCount = textViewOverallProgressCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupCopierBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupCopierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of parent. When
    // attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.fragment_backup_copier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupCopierBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the first required view that was
    // not found. Views after that one are never searched for.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      // Not looked up: the root itself serves as this view and id is left unchanged. The cast runs
      // after only buttonCancel has been found, so a root that is not a ConstraintLayout throws
      // ClassCastException here, before any later lookup.
      ConstraintLayout constraintLayoutBackupCopier = (ConstraintLayout) rootView;

      id = R.id.constraintLayoutDriveWarning;
      ConstraintLayout constraintLayoutDriveWarning = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutDriveWarning == null) {
        break missingId;
      }

      id = R.id.constraintLayoutManualBackupProgression;
      ConstraintLayout constraintLayoutManualBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManualBackupProgression == null) {
        break missingId;
      }

      // Held as a FrameLayout container rather than as the icon image, so showing or hiding it
      // affects everything inside it.
      id = R.id.frameLayoutVideoIcon;
      FrameLayout frameLayoutVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutVideoIcon == null) {
        break missingId;
      }

      // The two preview images are separate required views. Losing either one makes bind throw.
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

      id = R.id.linearLayoutBackupProgression;
      LinearLayout linearLayoutBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBackupProgression == null) {
        break missingId;
      }

      // The lookup returns whatever view carries this id. A view of another class would fail at
      // assignment to DonutProgress, not at the null check.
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

      id = R.id.textViewBackupTitle;
      TextView textViewBackupTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupTitle == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return means every id resolved.
      id = R.id.textViewOverallProgressCount;
      TextView textViewOverallProgressCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewOverallProgressCount == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as constraintLayoutBackupCopier, so
      // both fields share one object.
      return new FragmentBackupCopierBinding((ConstraintLayout) rootView, buttonCancel, constraintLayoutBackupCopier, constraintLayoutDriveWarning, constraintLayoutManualBackupProgression, frameLayoutVideoIcon, imageViewPreviewFirst, imageViewPreviewSecond, imageViewProgressBar, linearLayoutBackupProgression, progressBarCurrentAsset, progressBarOverall, textViewBackupSubtitle, textViewBackupTitle, textViewOverallProgressCount);
    }
    // Reached only by a break. For example, if progressBarOverall is missing, id is
    // R.id.progressBarOverall and the message ends with its package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
