/*
 * Binds the movement-detected alert dialog layout: a ScrollView root with a dismiss text view, a
 * "do not show again" check box, a warning image, instructions and a title. inflate builds the
 * tree and hands it to bind, which resolves the five children by id in a fixed order. bind throws
 * on the first child it cannot find. The root is exposed twice, through getRoot and through the
 * public googleServicesAlertDialogRoot field, and both refer to the same object.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class MovementDetectedAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonDismiss;

  /**
   * Holds only the view; whether the box is checked is read from the CheckBox when needed, since
   * the binding stores no state of its own.
   */
  @NonNull
  public final CheckBox checkBoxDoNotShowAgain;

  /**
   * Set from rootView by a cast, not by a lookup, so it is the same ScrollView that getRoot
   * returns.
   */
  @NonNull
  public final ScrollView googleServicesAlertDialogRoot;

  @NonNull
  public final ImageView imageViewWarning;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView textViewTitle;

  private MovementDetectedAlertDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonDismiss, @NonNull CheckBox checkBoxDoNotShowAgain,
      @NonNull ScrollView googleServicesAlertDialogRoot, @NonNull ImageView imageViewWarning,
      @NonNull TextView textViewInstructions, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonDismiss = buttonDismiss;
    this.checkBoxDoNotShowAgain = checkBoxDoNotShowAgain;
    this.googleServicesAlertDialogRoot = googleServicesAlertDialogRoot;
    this.imageViewWarning = imageViewWarning;
    this.textViewInstructions = textViewInstructions;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MovementDetectedAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root comes back detached, for the caller to place, for
    // example as a dialog's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MovementDetectedAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only lends layout params; attachment happens through addView below,
    // which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.movement_detected_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MovementDetectedAlertDialogLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_dismiss;
      TextView buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.checkBox_do_not_show_again;
      CheckBox checkBoxDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDoNotShowAgain == null) {
        break missingId;
      }

      // The root is not looked up, so it is never reported as missing; a root that is not a
      // ScrollView throws ClassCastException here, before the remaining three lookups run.
      ScrollView googleServicesAlertDialogRoot = (ScrollView) rootView;

      id = R.id.imageView_warning;
      ImageView imageViewWarning = ViewBindings.findChildViewById(rootView, id);
      if (imageViewWarning == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // All five lookups succeeded; rootView is passed twice, once as the private root and once as
      // googleServicesAlertDialogRoot.
      return new MovementDetectedAlertDialogLayoutBinding((ScrollView) rootView, buttonDismiss,
          checkBoxDoNotShowAgain, googleServicesAlertDialogRoot, imageViewWarning,
          textViewInstructions, textViewTitle);
    }
    // For example, if textView_title alone is absent, the four earlier views were found but are
    // dropped, and the message names textView_title's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
