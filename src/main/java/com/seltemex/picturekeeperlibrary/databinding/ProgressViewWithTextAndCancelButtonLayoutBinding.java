/*
 * Binds progress_view_with_text_and_cancel_button_layout, whose top view is a FrameLayout, to a
 * ViewBinding object. The object holds two buttons, a progress bar, two text views and a linear
 * layout found inside that view. inflate inflates the resource and hands the view to bind. bind
 * looks up each child by id in a fixed order and builds the object only when all six are found;
 * otherwise it throws, naming the first absent id. The root field and getRoot return the same
 * FrameLayout.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class ProgressViewWithTextAndCancelButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSkipToNextStep;

  @NonNull
  public final LinearLayout linearLayoutProgressWithText;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final TextView progressMessageSubtitle;

  @NonNull
  public final TextView progressMessageTitle;

  @NonNull
  public final FrameLayout root;

  private ProgressViewWithTextAndCancelButtonLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonSkipToNextStep,
      @NonNull LinearLayout linearLayoutProgressWithText, @NonNull ProgressBar progressBar2,
      @NonNull TextView progressMessageSubtitle, @NonNull TextView progressMessageTitle,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSkipToNextStep = buttonSkipToNextStep;
    this.linearLayoutProgressWithText = linearLayoutProgressWithText;
    this.progressBar2 = progressBar2;
    this.progressMessageSubtitle = progressMessageSubtitle;
    this.progressMessageTitle = progressMessageTitle;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressViewWithTextAndCancelButtonLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressViewWithTextAndCancelButtonLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view afterwards keeps the parent's layout
    // parameters on the view either way. Passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.progress_view_with_text_and_cancel_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressViewWithTextAndCancelButtonLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each break out of this labelled block skips the constructor and falls through to the
    // exception below. The block's only normal exit is the return.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSkipToNextStep;
      Button buttonSkipToNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipToNextStep == null) {
        break missingId;
      }

      id = R.id.linearLayoutProgressWithText;
      LinearLayout linearLayoutProgressWithText = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgressWithText == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progressMessageSubtitle;
      TextView progressMessageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageSubtitle == null) {
        break missingId;
      }

      id = R.id.progressMessageTitle;
      TextView progressMessageTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageTitle == null) {
        break missingId;
      }

      // Reached only once all six lookups succeed. The cast throws ClassCastException if the
      // inflated top view is not a FrameLayout.
      FrameLayout root = (FrameLayout) rootView;

      return new ProgressViewWithTextAndCancelButtonLayoutBinding((FrameLayout) rootView,
          buttonCancel, buttonSkipToNextStep, linearLayoutProgressWithText, progressBar2,
          progressMessageSubtitle, progressMessageTitle, root);
    }
    // For example, if buttonCancel is present but buttonSkipToNextStep is absent, id still holds
    // R.id.buttonSkipToNextStep here. getResourceName turns it into a
    // package:id/buttonSkipToNextStep style name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
