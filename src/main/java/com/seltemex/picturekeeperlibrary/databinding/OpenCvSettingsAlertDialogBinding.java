/*
 * Binds the views of the open_cv_settings_alert_dialog layout to typed final fields, so callers
 * can reach them without their own lookups. Either inflate overload reads the layout and passes
 * its root to bind. bind resolves 24 descendants by id in a fixed order and calls the private
 * constructor only after all of them are found, so a returned object never holds a null view. bind
 * can also be used on its own with a view inflated elsewhere, and getRoot hands back the top
 * ConstraintLayout for placing the whole form in a container.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class OpenCvSettingsAlertDialogBinding implements ViewBinding {
  /**
   * The layout's top view, reached through getRoot; bind casts the root to this type, so the
   * layout must start with a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView, not Button, so only TextView members are reachable through this field, and
   * the lookup in bind accepts any TextView subclass under this id.
   */
  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonSaveChanges;

  /**
   * One of 11 EditText fields, each paired with a TextView field of the same suffix further down
   * (for example editTextEpsilonConstant and textViewEpsilonConstant); adding or removing a
   * setting means changing a field, a constructor parameter, an assignment and a lookup in bind
   * for both members of the pair.
   */
  @NonNull
  public final EditText editTextBlurringKernelSize;

  @NonNull
  public final EditText editTextCannyThresholdHigh;

  @NonNull
  public final EditText editTextCannyThresholdLow;

  @NonNull
  public final EditText editTextCloseKernelSize;

  @NonNull
  public final EditText editTextCutoffThreshold;

  @NonNull
  public final EditText editTextDownscaleImageSize;

  @NonNull
  public final EditText editTextEpsilonConstant;

  @NonNull
  public final EditText editTextFirstMaxContours;

  @NonNull
  public final EditText editTextNormalizationMaxValue;

  @NonNull
  public final EditText editTextNormalizationMinValue;

  @NonNull
  public final EditText editTextTruncateThreshold;

  /**
   * These 11 TextView fields mirror the EditText fields above one for one by suffix, and bind
   * looks them up only after all the EditTexts.
   */
  @NonNull
  public final TextView textViewBlurringKernelSize;

  @NonNull
  public final TextView textViewCannyThresholdHigh;

  @NonNull
  public final TextView textViewCannyThresholdLow;

  @NonNull
  public final TextView textViewCloseKernelSize;

  @NonNull
  public final TextView textViewCutoffThreshold;

  @NonNull
  public final TextView textViewDownscaleImageSize;

  @NonNull
  public final TextView textViewEpsilonConstant;

  @NonNull
  public final TextView textViewFirstMaxContours;

  @NonNull
  public final TextView textViewNormalizationMaxValue;

  @NonNull
  public final TextView textViewNormalizationMinValue;

  @NonNull
  public final TextView textViewTruncateThreshold;

  /**
   * Private, so bind is the only way to get an instance, and it passes only views it has already
   * checked for null; the parameter order must match the argument list in bind exactly, because
   * many neighbouring parameters share a type and a swap would still compile.
   */
  private OpenCvSettingsAlertDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonCancel, @NonNull TextView buttonSaveChanges,
      @NonNull EditText editTextBlurringKernelSize, @NonNull EditText editTextCannyThresholdHigh,
      @NonNull EditText editTextCannyThresholdLow, @NonNull EditText editTextCloseKernelSize,
      @NonNull EditText editTextCutoffThreshold, @NonNull EditText editTextDownscaleImageSize,
      @NonNull EditText editTextEpsilonConstant, @NonNull EditText editTextFirstMaxContours,
      @NonNull EditText editTextNormalizationMaxValue,
      @NonNull EditText editTextNormalizationMinValue,
      @NonNull EditText editTextTruncateThreshold, @NonNull TextView textViewBlurringKernelSize,
      @NonNull TextView textViewCannyThresholdHigh, @NonNull TextView textViewCannyThresholdLow,
      @NonNull TextView textViewCloseKernelSize, @NonNull TextView textViewCutoffThreshold,
      @NonNull TextView textViewDownscaleImageSize, @NonNull TextView textViewEpsilonConstant,
      @NonNull TextView textViewFirstMaxContours, @NonNull TextView textViewNormalizationMaxValue,
      @NonNull TextView textViewNormalizationMinValue, @NonNull TextView textViewTruncateThreshold) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSaveChanges = buttonSaveChanges;
    this.editTextBlurringKernelSize = editTextBlurringKernelSize;
    this.editTextCannyThresholdHigh = editTextCannyThresholdHigh;
    this.editTextCannyThresholdLow = editTextCannyThresholdLow;
    this.editTextCloseKernelSize = editTextCloseKernelSize;
    this.editTextCutoffThreshold = editTextCutoffThreshold;
    this.editTextDownscaleImageSize = editTextDownscaleImageSize;
    this.editTextEpsilonConstant = editTextEpsilonConstant;
    this.editTextFirstMaxContours = editTextFirstMaxContours;
    this.editTextNormalizationMaxValue = editTextNormalizationMaxValue;
    this.editTextNormalizationMinValue = editTextNormalizationMinValue;
    this.editTextTruncateThreshold = editTextTruncateThreshold;
    this.textViewBlurringKernelSize = textViewBlurringKernelSize;
    this.textViewCannyThresholdHigh = textViewCannyThresholdHigh;
    this.textViewCannyThresholdLow = textViewCannyThresholdLow;
    this.textViewCloseKernelSize = textViewCloseKernelSize;
    this.textViewCutoffThreshold = textViewCutoffThreshold;
    this.textViewDownscaleImageSize = textViewDownscaleImageSize;
    this.textViewEpsilonConstant = textViewEpsilonConstant;
    this.textViewFirstMaxContours = textViewFirstMaxContours;
    this.textViewNormalizationMaxValue = textViewNormalizationMaxValue;
    this.textViewNormalizationMinValue = textViewNormalizationMinValue;
    this.textViewTruncateThreshold = textViewTruncateThreshold;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, so callers get the layout
   * type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater builds no layout parameters, so the root's layout_ attributes
   * from the XML are dropped until something adds the view to a container.
   */
  @NonNull
  public static OpenCvSettingsAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the view is attached with
   * parent.addView after inflation.
   */
  @NonNull
  public static OpenCvSettingsAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater build layout parameters that fit parent while
    // leaving attachment to the next step, so the returned view is the layout's own root and never
    // parent.
    View root = inflater.inflate(R.layout.open_cv_settings_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast: the first id not found ends the search with a NullPointerException naming that id,
   * and a root that is not a ConstraintLayout fails instead at the cast with a ClassCastException.
   */
  @NonNull
  public static OpenCvSettingsAlertDialogBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be named in the error.
    int id;
    // A break out of this labeled block skips the return below and falls through to the error
    // path, where id still holds the value that failed.
    missingId: {
      // Lookups run in this order and only the first missing view is reported; with
      // button_save_changes and editText_epsilon_constant both absent, the message names
      // button_save_changes, and only after that is fixed does the next run report the other.
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_save_changes;
      TextView buttonSaveChanges = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveChanges == null) {
        break missingId;
      }

      id = R.id.editText_blurring_kernel_size;
      EditText editTextBlurringKernelSize = ViewBindings.findChildViewById(rootView, id);
      if (editTextBlurringKernelSize == null) {
        break missingId;
      }

      id = R.id.editText_canny_threshold_high;
      EditText editTextCannyThresholdHigh = ViewBindings.findChildViewById(rootView, id);
      if (editTextCannyThresholdHigh == null) {
        break missingId;
      }

      id = R.id.editText_canny_threshold_low;
      EditText editTextCannyThresholdLow = ViewBindings.findChildViewById(rootView, id);
      if (editTextCannyThresholdLow == null) {
        break missingId;
      }

      id = R.id.editText_close_kernel_size;
      EditText editTextCloseKernelSize = ViewBindings.findChildViewById(rootView, id);
      if (editTextCloseKernelSize == null) {
        break missingId;
      }

      id = R.id.editText_cutoff_threshold;
      EditText editTextCutoffThreshold = ViewBindings.findChildViewById(rootView, id);
      if (editTextCutoffThreshold == null) {
        break missingId;
      }

      id = R.id.editText_downscale_image_size;
      EditText editTextDownscaleImageSize = ViewBindings.findChildViewById(rootView, id);
      if (editTextDownscaleImageSize == null) {
        break missingId;
      }

      id = R.id.editText_epsilon_constant;
      EditText editTextEpsilonConstant = ViewBindings.findChildViewById(rootView, id);
      if (editTextEpsilonConstant == null) {
        break missingId;
      }

      id = R.id.editText_first_max_contours;
      EditText editTextFirstMaxContours = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstMaxContours == null) {
        break missingId;
      }

      id = R.id.editText_normalization_max_value;
      EditText editTextNormalizationMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (editTextNormalizationMaxValue == null) {
        break missingId;
      }

      id = R.id.editText_normalization_min_value;
      EditText editTextNormalizationMinValue = ViewBindings.findChildViewById(rootView, id);
      if (editTextNormalizationMinValue == null) {
        break missingId;
      }

      id = R.id.editText_truncate_threshold;
      EditText editTextTruncateThreshold = ViewBindings.findChildViewById(rootView, id);
      if (editTextTruncateThreshold == null) {
        break missingId;
      }

      // The labels are looked up from here on, so a missing label is reported only when every
      // input above was found.
      id = R.id.textView_blurring_kernel_size;
      TextView textViewBlurringKernelSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewBlurringKernelSize == null) {
        break missingId;
      }

      id = R.id.textView_canny_threshold_high;
      TextView textViewCannyThresholdHigh = ViewBindings.findChildViewById(rootView, id);
      if (textViewCannyThresholdHigh == null) {
        break missingId;
      }

      id = R.id.textView_canny_threshold_low;
      TextView textViewCannyThresholdLow = ViewBindings.findChildViewById(rootView, id);
      if (textViewCannyThresholdLow == null) {
        break missingId;
      }

      id = R.id.textView_close_kernel_size;
      TextView textViewCloseKernelSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewCloseKernelSize == null) {
        break missingId;
      }

      id = R.id.textView_cutoff_threshold;
      TextView textViewCutoffThreshold = ViewBindings.findChildViewById(rootView, id);
      if (textViewCutoffThreshold == null) {
        break missingId;
      }

      id = R.id.textView_downscale_image_size;
      TextView textViewDownscaleImageSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownscaleImageSize == null) {
        break missingId;
      }

      id = R.id.textView_epsilon_constant;
      TextView textViewEpsilonConstant = ViewBindings.findChildViewById(rootView, id);
      if (textViewEpsilonConstant == null) {
        break missingId;
      }

      id = R.id.textView_first_max_contours;
      TextView textViewFirstMaxContours = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirstMaxContours == null) {
        break missingId;
      }

      id = R.id.textView_normalization_max_value;
      TextView textViewNormalizationMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewNormalizationMaxValue == null) {
        break missingId;
      }

      id = R.id.textView_normalization_min_value;
      TextView textViewNormalizationMinValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewNormalizationMinValue == null) {
        break missingId;
      }

      id = R.id.textView_truncate_threshold;
      TextView textViewTruncateThreshold = ViewBindings.findChildViewById(rootView, id);
      if (textViewTruncateThreshold == null) {
        break missingId;
      }

      // None of the lookups above check the root's type, so a layout whose top element is not a
      // ConstraintLayout throws a ClassCastException here even when all 24 children exist.
      return new OpenCvSettingsAlertDialogBinding((ConstraintLayout) rootView, buttonCancel,
          buttonSaveChanges, editTextBlurringKernelSize, editTextCannyThresholdHigh,
          editTextCannyThresholdLow, editTextCloseKernelSize, editTextCutoffThreshold,
          editTextDownscaleImageSize, editTextEpsilonConstant, editTextFirstMaxContours,
          editTextNormalizationMaxValue, editTextNormalizationMinValue, editTextTruncateThreshold,
          textViewBlurringKernelSize, textViewCannyThresholdHigh, textViewCannyThresholdLow,
          textViewCloseKernelSize, textViewCutoffThreshold, textViewDownscaleImageSize,
          textViewEpsilonConstant, textViewFirstMaxContours, textViewNormalizationMaxValue,
          textViewNormalizationMinValue, textViewTruncateThreshold);
    }
    // Turns the failing numeric id into its full package:type/entry resource name so the message
    // is readable; getResourceName throws Resources.NotFoundException if the id is unknown to the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never get a binding with a missing view; code
    // that must survive a mismatched layout has to catch this.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
