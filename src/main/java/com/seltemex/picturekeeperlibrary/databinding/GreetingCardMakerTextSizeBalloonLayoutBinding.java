/*
 * Binds the text size balloon layout: a ConstraintLayout root holding a close button, a SeekBar
 * and a title. Either inflate overload ends in bind, which finds the three children by id in
 * order. bind then returns a binding holding them with the root, or throws naming the first one
 * missing.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class GreetingCardMakerTextSizeBalloonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  /**
   * Only the view reference is held; the progress value and its range stay in the SeekBar itself,
   * and this binding keeps no copy.
   */
  @NonNull
  public final SeekBar seekBarTextSize;

  @NonNull
  public final TextView textViewTextSizeTitle;

  private GreetingCardMakerTextSizeBalloonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull SeekBar seekBarTextSize,
      @NonNull TextView textViewTextSizeTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.seekBarTextSize = seekBarTextSize;
    this.textViewTextSizeTitle = textViewTextSizeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreetingCardMakerTextSizeBalloonLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller is responsible for adding getRoot()
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GreetingCardMakerTextSizeBalloonLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return the parent instead of the inflated root, so
    // attaching is done separately below and bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.greeting_card_maker_text_size_balloon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GreetingCardMakerTextSizeBalloonLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.seekBar_text_size;
      SeekBar seekBarTextSize = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTextSize == null) {
        break missingId;
      }

      id = R.id.textView_text_size_title;
      TextView textViewTextSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTextSizeTitle == null) {
        break missingId;
      }

      // Reached only after three non-null lookups; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new GreetingCardMakerTextSizeBalloonLayoutBinding((ConstraintLayout) rootView,
          buttonClose, seekBarTextSize, textViewTextSizeTitle);
    }
    // E.g. a missing seekBar_text_size leaves id at that value, so textView_text_size_title is
    // never looked up and the message names the seek bar's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
