/*
 * Wraps the delete-files progress dialog layout, whose root FrameLayout holds a progress bar with
 * a message and a row of cancel and dismiss text views. inflate produces the hierarchy and passes
 * it to bind, which resolves six children by id in a fixed order. bind then reuses the root for
 * the root field. If a child is missing, bind throws a NullPointerException naming the first
 * absent id, so any binding it returns has every field set.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class DeleteFilesProgressAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The cancel and dismiss controls are declared as TextView, so callers set click listeners on
   * them as on any view.
   */
  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final ConstraintLayout buttonConstraintLayout;

  @NonNull
  public final TextView buttonDismiss;

  @NonNull
  public final LinearLayout linearLayoutProgressWithText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressMessageTextView;

  /**
   * Same object as rootView, exposed publicly; bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final FrameLayout root;

  private DeleteFilesProgressAlertDialogLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView buttonCancel, @NonNull ConstraintLayout buttonConstraintLayout,
      @NonNull TextView buttonDismiss, @NonNull LinearLayout linearLayoutProgressWithText,
      @NonNull ProgressBar progressBar, @NonNull TextView progressMessageTextView,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonConstraintLayout = buttonConstraintLayout;
    this.buttonDismiss = buttonDismiss;
    this.linearLayoutProgressWithText = linearLayoutProgressWithText;
    this.progressBar = progressBar;
    this.progressMessageTextView = progressMessageTextView;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteFilesProgressAlertDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteFilesProgressAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.delete_files_progress_alert_dialog_layout, parent, false);
    // Attaches only after inflating, so root stays the layout's own root for bind. With
    // attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteFilesProgressAlertDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order. The first null leaves its id in id and breaks out to the error
    // path.
    missingId: {
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_constraintLayout;
      ConstraintLayout buttonConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonConstraintLayout == null) {
        break missingId;
      }

      id = R.id.button_dismiss;
      TextView buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.linearLayoutProgressWithText;
      LinearLayout linearLayoutProgressWithText = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgressWithText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_message_textView;
      TextView progressMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageTextView == null) {
        break missingId;
      }

      // The frame is the root itself rather than one of its children, so it comes from a cast. It
      // must be a FrameLayout, or this throws ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      return new DeleteFilesProgressAlertDialogLayoutBinding((FrameLayout) rootView, buttonCancel,
          buttonConstraintLayout, buttonDismiss, linearLayoutProgressWithText, progressBar,
          progressMessageTextView, root);
    }
    // Reached only after a break; converts the remembered id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
