/*
 * Binds the select_files_already_backed_up_dialog_layout tree: a ScrollView root and five
 * TextViews, three named as buttons plus a title and a message. Both inflate overloads create the
 * tree and hand it to bind. bind checks the children in a fixed order and either returns a fully
 * populated binding or throws, naming the first absent id. The public final fields never change
 * after construction.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class SelectFilesAlreadyBackedUpDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonBackupAgain;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonSkip;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewTitle;

  private SelectFilesAlreadyBackedUpDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonBackupAgain, @NonNull TextView buttonCancel,
      @NonNull TextView buttonSkip, @NonNull TextView textViewMessage,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonBackupAgain = buttonBackupAgain;
    this.buttonCancel = buttonCancel;
    this.buttonSkip = buttonSkip;
    this.textViewMessage = textViewMessage;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectFilesAlreadyBackedUpDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so nothing is attached and no container layout params
    // apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectFilesAlreadyBackedUpDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed so the returned view is the ScrollView itself; parent is still passed so its
    // layout params are applied to the root.
    View root = inflater.inflate(R.layout.select_files_already_backed_up_dialog_layout, parent, false);
    if (attachToParent) {
      // Reached only for attachToParent true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectFilesAlreadyBackedUpDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      // Lookups run in the same order as the fields. If both button_backup_again and button_cancel
      // were missing, only button_backup_again would be reported, because the block is left at the
      // first failure.
      id = R.id.button_backup_again;
      TextView buttonBackupAgain = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackupAgain == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_skip;
      TextView buttonSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkip == null) {
        break missingId;
      }

      id = R.id.textView_message;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reaching this point means all five lookups returned views; the root itself must be a
      // ScrollView for the cast to succeed.
      return new SelectFilesAlreadyBackedUpDialogLayoutBinding((ScrollView) rootView,
          buttonBackupAgain, buttonCancel, buttonSkip, textViewMessage, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers of bind never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
