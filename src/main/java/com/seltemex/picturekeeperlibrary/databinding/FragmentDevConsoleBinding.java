/*
 * Binds the fragment_dev_console layout: a ConstraintLayout root with five buttons, two spinners,
 * four SwitchCompat toggles and two value TextViews, each held in a public final field. Callers
 * get an instance from one of the inflate overloads or from bind on a view that is already
 * inflated. Every path ends in bind, which resolves the thirteen children in a fixed order and
 * fails on the first one that is absent. After construction the fields never change, so a binding
 * stays tied to the single view tree it was built from.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentDevConsoleBinding implements ViewBinding {
  /**
   * Private, and reachable only through getRoot, which returns it as a ConstraintLayout rather
   * than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonClearImageCache;

  @NonNull
  public final Button buttonFactoryResetNow;

  @NonNull
  public final Button buttonResetPromptForMovementDetected;

  @NonNull
  public final Button buttonShowReviewPrompt;

  @NonNull
  public final Spinner spinnerBackupType;

  @NonNull
  public final Spinner spinnerCloneBackups;

  @NonNull
  public final SwitchCompat switchHideTooltipsBirthdayReviewPrompts;

  @NonNull
  public final SwitchCompat switchIgnoreLocalFilesDuringBackups;

  @NonNull
  public final SwitchCompat switchIsAllUsbPurchased;

  @NonNull
  public final SwitchCompat switchResetSafPermissionEachTime;

  @NonNull
  public final TextView textViewDriveSerialNumberValue;

  @NonNull
  public final TextView textViewOneSignalUserIdValue;

  private FragmentDevConsoleBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonClearImageCache, @NonNull Button buttonFactoryResetNow, @NonNull Button buttonResetPromptForMovementDetected, @NonNull Button buttonShowReviewPrompt, @NonNull Spinner spinnerBackupType, @NonNull Spinner spinnerCloneBackups, @NonNull SwitchCompat switchHideTooltipsBirthdayReviewPrompts, @NonNull SwitchCompat switchIgnoreLocalFilesDuringBackups, @NonNull SwitchCompat switchIsAllUsbPurchased, @NonNull SwitchCompat switchResetSafPermissionEachTime, @NonNull TextView textViewDriveSerialNumberValue, @NonNull TextView textViewOneSignalUserIdValue) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonClearImageCache = buttonClearImageCache;
    this.buttonFactoryResetNow = buttonFactoryResetNow;
    this.buttonResetPromptForMovementDetected = buttonResetPromptForMovementDetected;
    this.buttonShowReviewPrompt = buttonShowReviewPrompt;
    this.spinnerBackupType = spinnerBackupType;
    this.spinnerCloneBackups = spinnerCloneBackups;
    this.switchHideTooltipsBirthdayReviewPrompts = switchHideTooltipsBirthdayReviewPrompts;
    this.switchIgnoreLocalFilesDuringBackups = switchIgnoreLocalFilesDuringBackups;
    this.switchIsAllUsbPurchased = switchIsAllUsbPurchased;
    this.switchResetSafPermissionEachTime = switchResetSafPermissionEachTime;
    this.textViewDriveSerialNumberValue = textViewDriveSerialNumberValue;
    this.textViewOneSignalUserIdValue = textViewOneSignalUserIdValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDevConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent layout parameters and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDevConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here. Attaching, when asked for, happens through addView
    // below, and attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.fragment_dev_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevConsoleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup assigns id before searching, so leaving this labelled block by break keeps the
    // ID of the view that was not found. Reaching the return statement means all thirteen views
    // were found.
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById searches the views below rootView and returns null when none has the ID.
      // Its result type comes from the variable, so a view of a different class with this ID fails
      // at this assignment with ClassCastException, not through the missing-ID path.
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonClearImageCache;
      Button buttonClearImageCache = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearImageCache == null) {
        break missingId;
      }

      id = R.id.buttonFactoryResetNow;
      Button buttonFactoryResetNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonFactoryResetNow == null) {
        break missingId;
      }

      id = R.id.buttonResetPromptForMovementDetected;
      Button buttonResetPromptForMovementDetected = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetPromptForMovementDetected == null) {
        break missingId;
      }

      id = R.id.buttonShowReviewPrompt;
      Button buttonShowReviewPrompt = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowReviewPrompt == null) {
        break missingId;
      }

      id = R.id.spinnerBackupType;
      Spinner spinnerBackupType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBackupType == null) {
        break missingId;
      }

      id = R.id.spinnerCloneBackups;
      Spinner spinnerCloneBackups = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCloneBackups == null) {
        break missingId;
      }

      id = R.id.switchHideTooltipsBirthdayReviewPrompts;
      SwitchCompat switchHideTooltipsBirthdayReviewPrompts = ViewBindings.findChildViewById(rootView, id);
      if (switchHideTooltipsBirthdayReviewPrompts == null) {
        break missingId;
      }

      id = R.id.switchIgnoreLocalFilesDuringBackups;
      SwitchCompat switchIgnoreLocalFilesDuringBackups = ViewBindings.findChildViewById(rootView, id);
      if (switchIgnoreLocalFilesDuringBackups == null) {
        break missingId;
      }

      id = R.id.switchIsAllUsbPurchased;
      SwitchCompat switchIsAllUsbPurchased = ViewBindings.findChildViewById(rootView, id);
      if (switchIsAllUsbPurchased == null) {
        break missingId;
      }

      id = R.id.switchResetSafPermissionEachTime;
      SwitchCompat switchResetSafPermissionEachTime = ViewBindings.findChildViewById(rootView, id);
      if (switchResetSafPermissionEachTime == null) {
        break missingId;
      }

      id = R.id.textViewDriveSerialNumberValue;
      TextView textViewDriveSerialNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveSerialNumberValue == null) {
        break missingId;
      }

      id = R.id.textViewOneSignalUserIdValue;
      TextView textViewOneSignalUserIdValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewOneSignalUserIdValue == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. Any other root type throws
      // ClassCastException here even though every child was found.
      return new FragmentDevConsoleBinding((ConstraintLayout) rootView, buttonBack, buttonClearImageCache, buttonFactoryResetNow, buttonResetPromptForMovementDetected, buttonShowReviewPrompt, spinnerBackupType, spinnerCloneBackups, switchHideTooltipsBirthdayReviewPrompts, switchIgnoreLocalFilesDuringBackups, switchIsAllUsbPurchased, switchResetSafPermissionEachTime, textViewDriveSerialNumberValue, textViewOneSignalUserIdValue);
    }
    // getResourceName turns the numeric ID back into its package:type/entry form. For example,
    // when the first nine lookups succeed and the tenth returns null, the name ends in
    // switchIsAllUsbPurchased.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked NullPointerException, so callers of bind and inflate are not forced to
    // catch it. Only the first missing view is reported, even if later ones are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
