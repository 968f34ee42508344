/*
 * Binds the send_greeting_card_file_type_dropdown_item layout: a ConstraintLayout root with an
 * ImageView and two TextViews. Either inflate overload inflates the layout and delegates to bind.
 * bind finds the three children and returns a binding only if all exist, else throws naming the
 * first missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class SendGreetingCardFileTypeDropdownItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewFileTypeIcon;

  @NonNull
  public final TextView textViewFileType;

  @NonNull
  public final TextView textViewSuggestedTag;

  private SendGreetingCardFileTypeDropdownItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewFileTypeIcon, @NonNull TextView textViewFileType,
      @NonNull TextView textViewSuggestedTag) {
    this.rootView = rootView;
    this.imageViewFileTypeIcon = imageViewFileTypeIcon;
    this.textViewFileType = textViewFileType;
    this.textViewSuggestedTag = textViewSuggestedTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendGreetingCardFileTypeDropdownItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendGreetingCardFileTypeDropdownItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed so inflate returns the ConstraintLayout root rather than the parent;
    // attachment is done by addView only when asked.
    View root = inflater.inflate(R.layout.send_greeting_card_file_type_dropdown_item, parent, false);
    if (attachToParent) {
      // Runs only for attachToParent true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendGreetingCardFileTypeDropdownItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      // Lookup order decides which id is reported. With imageView_file_type_icon and
      // textView_suggested_tag both absent, only imageView_file_type_icon appears in the message.
      id = R.id.imageView_file_type_icon;
      ImageView imageViewFileTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFileTypeIcon == null) {
        break missingId;
      }

      id = R.id.textView_file_type;
      TextView textViewFileType = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileType == null) {
        break missingId;
      }

      id = R.id.textView_suggested_tag;
      TextView textViewSuggestedTag = ViewBindings.findChildViewById(rootView, id);
      if (textViewSuggestedTag == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; the three children are stored as found
      // and never looked up again.
      return new SendGreetingCardFileTypeDropdownItemBinding((ConstraintLayout) rootView,
          imageViewFileTypeIcon, textViewFileType, textViewSuggestedTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
