/*
 * Binds the send_greeting_card_bottom_sheet_layout tree. The tree has a NestedScrollView root
 * holding a close ImageView, three TextViews named as save and share actions, a ConstraintLayout
 * container, a file type Spinner and four further TextViews. Both inflate overloads produce the
 * tree and pass it to bind. bind resolves ten children by id in a fixed order and takes the root
 * itself as the eleventh public field. Either all fields are set in one constructor call, or the
 * first missing id is reported and no binding exists.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class SendGreetingCardBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView buttonSaveToDrive;

  @NonNull
  public final TextView buttonSaveToPhone;

  @NonNull
  public final TextView buttonShare;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  /**
   * Refers to the same NestedScrollView as rootView; bind fills it from the root rather than by a
   * lookup.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final Spinner spinnerFileType;

  @NonNull
  public final TextView textViewFileTypeLabel;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView textViewShowPrintingTips;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Parameter order must match the positional arguments in bind. Seven of them share the TextView
   * type, so a swapped pair would still compile and bind the wrong views.
   */
  private SendGreetingCardBottomSheetLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView buttonClose, @NonNull TextView buttonSaveToDrive,
      @NonNull TextView buttonSaveToPhone, @NonNull TextView buttonShare,
      @NonNull ConstraintLayout constraintLayoutButtonContainer,
      @NonNull NestedScrollView nestedScrollView, @NonNull Spinner spinnerFileType,
      @NonNull TextView textViewFileTypeLabel, @NonNull TextView textViewInstructions,
      @NonNull TextView textViewShowPrintingTips, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonSaveToDrive = buttonSaveToDrive;
    this.buttonSaveToPhone = buttonSaveToPhone;
    this.buttonShare = buttonShare;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.nestedScrollView = nestedScrollView;
    this.spinnerFileType = spinnerFileType;
    this.textViewFileTypeLabel = textViewFileTypeLabel;
    this.textViewInstructions = textViewInstructions;
    this.textViewShowPrintingTips = textViewShowPrintingTips;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SendGreetingCardBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendGreetingCardBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding manually keeps the return value as the layout root, which
    // bind needs. parent is still passed so its layout params apply to the root.
    View root = inflater.inflate(R.layout.send_greeting_card_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails here, so that combination needs a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendGreetingCardBottomSheetLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_save_to_drive;
      TextView buttonSaveToDrive = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveToDrive == null) {
        break missingId;
      }

      id = R.id.button_save_to_phone;
      TextView buttonSaveToPhone = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveToPhone == null) {
        break missingId;
      }

      id = R.id.button_share;
      TextView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      // The container is found like any other child, so it is a separate view from the root.
      id = R.id.constraintLayout_button_container;
      ConstraintLayout constraintLayoutButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonContainer == null) {
        break missingId;
      }

      // No lookup for the scroll view: the root is cast and reused. This throws ClassCastException
      // if the inflated root is not a NestedScrollView, even after five children were already
      // found.
      NestedScrollView nestedScrollView = (NestedScrollView) rootView;

      id = R.id.spinner_file_type;
      Spinner spinnerFileType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFileType == null) {
        break missingId;
      }

      id = R.id.textView_file_type_label;
      TextView textViewFileTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileTypeLabel == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.textView_show_printing_tips;
      TextView textViewShowPrintingTips = ViewBindings.findChildViewById(rootView, id);
      if (textViewShowPrintingTips == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all ten ids resolved.
      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new SendGreetingCardBottomSheetLayoutBinding((NestedScrollView) rootView, buttonClose,
          buttonSaveToDrive, buttonSaveToPhone, buttonShare, constraintLayoutButtonContainer,
          nestedScrollView, spinnerFileType, textViewFileTypeLabel, textViewInstructions,
          textViewShowPrintingTips, textViewTitle);
    }
    // Example: with every view present except textView_instructions, lookups one to seven succeed
    // and the eighth fails. id then holds R.id.textView_instructions, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
