/*
 * Holds the views of the fragment_drive_overview layout. These are three ArcProgress dials, the
 * back and storage-update buttons, a ProgressBar, a nested progress binding and a set of TextViews
 * for sizes, percentages and update lines. inflate creates the layout without attaching it,
 * optionally adds it to the parent and then calls bind. bind resolves every id in a fixed order
 * and stops at the first missing one. The nested ProgressViewWithTextAndCancelButtonLayoutBinding
 * is built from the included view partway through that sequence, so its own lookups run before the
 * TextViews after it are checked.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentDriveOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ArcProgress arcProgressOther;

  @NonNull
  public final ArcProgress arcProgressPhotos;

  @NonNull
  public final ArcProgress arcProgressVideos;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonLastDriveStorageUpdate;

  @NonNull
  public final LinearLayout linearLayoutLastDriveStorageUpdate;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A binding rather than a View: it wraps the included layout found under
   * R.id.progressViewWithTextAndCancelButton, and its own views are reached through its fields.
   */
  @NonNull
  public final ProgressViewWithTextAndCancelButtonLayoutBinding progressViewWithTextAndCancelButton;

  @NonNull
  public final TextView textViewDrivePercentUsed;

  @NonNull
  public final TextView textViewFilesSaved;

  @NonNull
  public final TextView textViewLastBackup;

  @NonNull
  public final TextView textViewLastDriveStorageUpdate;

  @NonNull
  public final TextView textViewOtherPercentage;

  @NonNull
  public final TextView textViewOtherSize;

  @NonNull
  public final TextView textViewPhotosPercentage;

  @NonNull
  public final TextView textViewPhotosSize;

  @NonNull
  public final TextView textViewVideosPercentage;

  @NonNull
  public final TextView textViewVideosSize;

  /**
   * Arguments are stored unchanged; their order must match the single call in bind, because
   * several share the type TextView and a swap would still compile.
   */
  private FragmentDriveOverviewBinding(@NonNull ConstraintLayout rootView, @NonNull ArcProgress arcProgressOther, @NonNull ArcProgress arcProgressPhotos, @NonNull ArcProgress arcProgressVideos, @NonNull Button buttonBack, @NonNull Button buttonLastDriveStorageUpdate, @NonNull LinearLayout linearLayoutLastDriveStorageUpdate, @NonNull ProgressBar progressBar, @NonNull ProgressViewWithTextAndCancelButtonLayoutBinding progressViewWithTextAndCancelButton, @NonNull TextView textViewDrivePercentUsed, @NonNull TextView textViewFilesSaved, @NonNull TextView textViewLastBackup, @NonNull TextView textViewLastDriveStorageUpdate, @NonNull TextView textViewOtherPercentage, @NonNull TextView textViewOtherSize, @NonNull TextView textViewPhotosPercentage, @NonNull TextView textViewPhotosSize, @NonNull TextView textViewVideosPercentage, @NonNull TextView textViewVideosSize) {
    this.rootView = rootView;
    this.arcProgressOther = arcProgressOther;
    this.arcProgressPhotos = arcProgressPhotos;
    this.arcProgressVideos = arcProgressVideos;
    this.buttonBack = buttonBack;
    this.buttonLastDriveStorageUpdate = buttonLastDriveStorageUpdate;
    this.linearLayoutLastDriveStorageUpdate = linearLayoutLastDriveStorageUpdate;
    this.progressBar = progressBar;
    this.progressViewWithTextAndCancelButton = progressViewWithTextAndCancelButton;
    this.textViewDrivePercentUsed = textViewDrivePercentUsed;
    this.textViewFilesSaved = textViewFilesSaved;
    this.textViewLastBackup = textViewLastBackup;
    this.textViewLastDriveStorageUpdate = textViewLastDriveStorageUpdate;
    this.textViewOtherPercentage = textViewOtherPercentage;
    this.textViewOtherSize = textViewOtherSize;
    this.textViewPhotosPercentage = textViewPhotosPercentage;
    this.textViewPhotosSize = textViewPhotosSize;
    this.textViewVideosPercentage = textViewVideosPercentage;
    this.textViewVideosSize = textViewVideosSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false, so the root has no
    // parent's layout parameters and must be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout parameters, and the separate
    // addView below does the attaching, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_drive_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveOverviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step assigns id before looking it up, so a break out of this block always leaves id set
    // to the view that was not found. The lookups follow the order written here, not the layout's
    // order: if textViewOtherSize and textViewVideosSize are both absent, the error names
    // textViewOtherSize.
    missingId: {
      id = R.id.arcProgressOther;
      ArcProgress arcProgressOther = ViewBindings.findChildViewById(rootView, id);
      if (arcProgressOther == null) {
        break missingId;
      }

      id = R.id.arcProgressPhotos;
      ArcProgress arcProgressPhotos = ViewBindings.findChildViewById(rootView, id);
      if (arcProgressPhotos == null) {
        break missingId;
      }

      id = R.id.arcProgressVideos;
      ArcProgress arcProgressVideos = ViewBindings.findChildViewById(rootView, id);
      if (arcProgressVideos == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonLastDriveStorageUpdate;
      Button buttonLastDriveStorageUpdate = ViewBindings.findChildViewById(rootView, id);
      if (buttonLastDriveStorageUpdate == null) {
        break missingId;
      }

      id = R.id.linearLayoutLastDriveStorageUpdate;
      LinearLayout linearLayoutLastDriveStorageUpdate = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutLastDriveStorageUpdate == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressViewWithTextAndCancelButton;
      // The included layout is first found as a plain View so a missing include is reported
      // through the same id-based error as the other views.
      View progressViewWithTextAndCancelButtonView = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithTextAndCancelButtonView == null) {
        break missingId;
      }
      // If the included layout lacks one of its own required views, this nested bind throws its
      // own exception, and the TextViews below are never looked up.
      ProgressViewWithTextAndCancelButtonLayoutBinding binding_progressViewWithTextAndCancelButton = ProgressViewWithTextAndCancelButtonLayoutBinding.bind(progressViewWithTextAndCancelButtonView);

      id = R.id.textViewDrivePercentUsed;
      TextView textViewDrivePercentUsed = ViewBindings.findChildViewById(rootView, id);
      if (textViewDrivePercentUsed == null) {
        break missingId;
      }

      id = R.id.textViewFilesSaved;
      TextView textViewFilesSaved = ViewBindings.findChildViewById(rootView, id);
      if (textViewFilesSaved == null) {
        break missingId;
      }

      id = R.id.textViewLastBackup;
      TextView textViewLastBackup = ViewBindings.findChildViewById(rootView, id);
      if (textViewLastBackup == null) {
        break missingId;
      }

      id = R.id.textViewLastDriveStorageUpdate;
      TextView textViewLastDriveStorageUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textViewLastDriveStorageUpdate == null) {
        break missingId;
      }

      id = R.id.textViewOtherPercentage;
      TextView textViewOtherPercentage = ViewBindings.findChildViewById(rootView, id);
      if (textViewOtherPercentage == null) {
        break missingId;
      }

      id = R.id.textViewOtherSize;
      TextView textViewOtherSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewOtherSize == null) {
        break missingId;
      }

      id = R.id.textViewPhotosPercentage;
      TextView textViewPhotosPercentage = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotosPercentage == null) {
        break missingId;
      }

      id = R.id.textViewPhotosSize;
      TextView textViewPhotosSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotosSize == null) {
        break missingId;
      }

      id = R.id.textViewVideosPercentage;
      TextView textViewVideosPercentage = ViewBindings.findChildViewById(rootView, id);
      if (textViewVideosPercentage == null) {
        break missingId;
      }

      id = R.id.textViewVideosSize;
      TextView textViewVideosSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewVideosSize == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after every child lookup has succeeded; a root of
      // another type then fails with ClassCastException instead of the missing-view message.
      return new FragmentDriveOverviewBinding((ConstraintLayout) rootView, arcProgressOther, arcProgressPhotos, arcProgressVideos, buttonBack, buttonLastDriveStorageUpdate, linearLayoutLastDriveStorageUpdate, progressBar, binding_progressViewWithTextAndCancelButton, textViewDrivePercentUsed, textViewFilesSaved, textViewLastBackup, textViewLastDriveStorageUpdate, textViewOtherPercentage, textViewOtherSize, textViewPhotosPercentage, textViewPhotosSize, textViewVideosPercentage, textViewVideosSize);
    }
    // Reached only through a break, so id is the first unresolved id; its full resource name is
    // placed in the message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
