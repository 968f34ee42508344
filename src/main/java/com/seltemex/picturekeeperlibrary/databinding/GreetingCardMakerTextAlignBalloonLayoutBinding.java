/*
 * Binds the text alignment balloon layout: a ConstraintLayout root with a close button, three
 * alignment image views and a title. inflate builds the tree and passes it to bind, which resolves
 * the five children in a fixed order. bind stops at the first missing child, so only one id is
 * reported even if several are absent. A binding keeps the references it was built with, and
 * inflating again yields a new binding rather than updating an old one.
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

public final class GreetingCardMakerTextAlignBalloonLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot as the top of the inflated tree.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final ImageView imageViewAlignmentCenter;

  @NonNull
  public final ImageView imageViewAlignmentLeft;

  @NonNull
  public final ImageView imageViewAlignmentRight;

  @NonNull
  public final TextView textViewTextAlignmentTitle;

  private GreetingCardMakerTextAlignBalloonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull ImageView imageViewAlignmentCenter,
      @NonNull ImageView imageViewAlignmentLeft, @NonNull ImageView imageViewAlignmentRight,
      @NonNull TextView textViewTextAlignmentTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.imageViewAlignmentCenter = imageViewAlignmentCenter;
    this.imageViewAlignmentLeft = imageViewAlignmentLeft;
    this.imageViewAlignmentRight = imageViewAlignmentRight;
    this.textViewTextAlignmentTitle = textViewTextAlignmentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreetingCardMakerTextAlignBalloonLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GreetingCardMakerTextAlignBalloonLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; when attachToParent is true the root is added with addView,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.greeting_card_maker_text_align_balloon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GreetingCardMakerTextAlignBalloonLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups only search rootView's subtree, so button_close here resolves independently of any
      // other layout that uses the same id name.
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.imageView_alignment_center;
      ImageView imageViewAlignmentCenter = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAlignmentCenter == null) {
        break missingId;
      }

      id = R.id.imageView_alignment_left;
      ImageView imageViewAlignmentLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAlignmentLeft == null) {
        break missingId;
      }

      id = R.id.imageView_alignment_right;
      ImageView imageViewAlignmentRight = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAlignmentRight == null) {
        break missingId;
      }

      id = R.id.textView_text_alignment_title;
      TextView textViewTextAlignmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTextAlignmentTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null, so every @NonNull field is set; the
      // cast assumes the layout root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new GreetingCardMakerTextAlignBalloonLayoutBinding((ConstraintLayout) rootView,
          buttonClose, imageViewAlignmentCenter, imageViewAlignmentLeft, imageViewAlignmentRight,
          textViewTextAlignmentTitle);
    }
    // Example: if imageView_alignment_left is absent, id was set to it just before the break, so
    // the message names that view even when imageView_alignment_right and the title are also
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
