/*
 * Wraps the photo_editor_text_entry_alert_dialog_layout layout, whose root is itself an EditText,
 * so bind has no children to look up. bind casts the root once, and both rootView and editText
 * refer to that same view.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seltemex.picturekeeperlibrary.R;

public final class PhotoEditorTextEntryAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  @NonNull
  public final EditText editText;

  private PhotoEditorTextEntryAlertDialogLayoutBinding(@NonNull EditText rootView,
      @NonNull EditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoEditorTextEntryAlertDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoEditorTextEntryAlertDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_editor_text_entry_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException with the message rootView when given null, and a
   * ClassCastException if the root is not an EditText.
   */
  @NonNull
  public static PhotoEditorTextEntryAlertDialogLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object serves as root and as field, so text set through editText is the text of
    // getRoot().
    EditText editText = (EditText) rootView;
    return new PhotoEditorTextEntryAlertDialogLayoutBinding((EditText) rootView, editText);
  }
}
