/*
 * Holds typed references to the views of the fragment_no_drive layout, so callers can reach them
 * without their own findViewById calls. Either inflate overload builds the view tree from the
 * layout resource and passes its root to bind. bind can also be called directly on a tree inflated
 * elsewhere. It looks up each required child by ID and hands all of them to the private
 * constructor. The result is immutable and keeps the root for getRoot. Building either succeeds
 * with every field non-null or throws an exception naming the first ID that was not found.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentNoDriveBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot. bind casts the view it is given to ConstraintLayout, so
   * a layout whose root is another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View bottomDummyView;

  @NonNull
  public final Button buttonContactSupportTeam;

  @NonNull
  public final Button buttonDriveHelp;

  @NonNull
  public final ImageView buttonSettings;

  @NonNull
  public final CardView cardViewTimeoutInstructions;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectNow;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectNowButtonGroup;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectNowTitleAndSubtitle;

  @NonNull
  public final ConstraintLayout constraintLayoutScanning;

  @NonNull
  public final ImageView imageViewConnectNow;

  @NonNull
  public final LottieAnimationView lottieAnimationViewProgress;

  @NonNull
  public final TextView textViewConnectNowSubtitle;

  /**
   * Typed AppCompatTextView rather than TextView. The assignment in bind checks this type, so a
   * plain TextView with this ID in the layout fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView textViewConnectNowTitle;

  @NonNull
  public final TextView textViewScanningSubtitle;

  @NonNull
  public final TextView textViewScanningTitle;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null. The constructor stores the references as given, without checks.
   */
  private FragmentNoDriveBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomDummyView,
      @NonNull Button buttonContactSupportTeam, @NonNull Button buttonDriveHelp,
      @NonNull ImageView buttonSettings, @NonNull CardView cardViewTimeoutInstructions,
      @NonNull ConstraintLayout constraintLayoutConnectNow,
      @NonNull ConstraintLayout constraintLayoutConnectNowButtonGroup,
      @NonNull ConstraintLayout constraintLayoutConnectNowTitleAndSubtitle,
      @NonNull ConstraintLayout constraintLayoutScanning, @NonNull ImageView imageViewConnectNow,
      @NonNull LottieAnimationView lottieAnimationViewProgress,
      @NonNull TextView textViewConnectNowSubtitle,
      @NonNull AppCompatTextView textViewConnectNowTitle, @NonNull TextView textViewScanningSubtitle,
      @NonNull TextView textViewScanningTitle) {
    this.rootView = rootView;
    this.bottomDummyView = bottomDummyView;
    this.buttonContactSupportTeam = buttonContactSupportTeam;
    this.buttonDriveHelp = buttonDriveHelp;
    this.buttonSettings = buttonSettings;
    this.cardViewTimeoutInstructions = cardViewTimeoutInstructions;
    this.constraintLayoutConnectNow = constraintLayoutConnectNow;
    this.constraintLayoutConnectNowButtonGroup = constraintLayoutConnectNowButtonGroup;
    this.constraintLayoutConnectNowTitleAndSubtitle = constraintLayoutConnectNowTitleAndSubtitle;
    this.constraintLayoutScanning = constraintLayoutScanning;
    this.imageViewConnectNow = imageViewConnectNow;
    this.lottieAnimationViewProgress = lottieAnimationViewProgress;
    this.textViewConnectNowSubtitle = textViewConnectNowSubtitle;
    this.textViewConnectNowTitle = textViewConnectNowTitle;
    this.textViewScanningSubtitle = textViewScanningSubtitle;
    this.textViewScanningTitle = textViewScanningTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so layout_ attributes on the layout's root have no parent to resolve
   * against, and the root is left unattached.
   */
  @NonNull
  public static FragmentNoDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root instead of
    // parent, which is the view bind needs. parent still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_no_drive, parent, false);
    // Attaching is done by hand after inflation. Passing true requires a non-null parent, because
    // addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout containing all fifteen IDs below. The
   * lookups search the root's children, not the root itself.
   */
  @NonNull
  public static FragmentNoDriveBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be named in the exception.
    int id;
    // Any break leaves this labelled block and skips the return. Control then reaches the
    // exception code with id still holding the ID whose lookup failed.
    missingId: {
      id = R.id.bottom_dummy_view;
      View bottomDummyView = ViewBindings.findChildViewById(rootView, id);
      if (bottomDummyView == null) {
        break missingId;
      }

      id = R.id.button_contact_support_team;
      Button buttonContactSupportTeam = ViewBindings.findChildViewById(rootView, id);
      if (buttonContactSupportTeam == null) {
        break missingId;
      }

      // Example: if button_drive_help is absent, the first two lookups succeed, id is set here,
      // and the null check breaks. The exception then names id/button_drive_help even if later
      // views are missing too, because lookups stop at the first failure.
      id = R.id.button_drive_help;
      Button buttonDriveHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonDriveHelp == null) {
        break missingId;
      }

      id = R.id.button_settings;
      ImageView buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.cardView_timeout_instructions;
      CardView cardViewTimeoutInstructions = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTimeoutInstructions == null) {
        break missingId;
      }

      id = R.id.constraintLayout_connect_now;
      ConstraintLayout constraintLayoutConnectNow = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectNow == null) {
        break missingId;
      }

      id = R.id.constraintLayout_connect_now_button_group;
      ConstraintLayout constraintLayoutConnectNowButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectNowButtonGroup == null) {
        break missingId;
      }

      id = R.id.constraintLayout_connect_now_title_and_subtitle;
      ConstraintLayout constraintLayoutConnectNowTitleAndSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectNowTitleAndSubtitle == null) {
        break missingId;
      }

      id = R.id.constraintLayout_scanning;
      ConstraintLayout constraintLayoutScanning = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutScanning == null) {
        break missingId;
      }

      id = R.id.imageView_connect_now;
      ImageView imageViewConnectNow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewConnectNow == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView_progress;
      LottieAnimationView lottieAnimationViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewProgress == null) {
        break missingId;
      }

      id = R.id.textView_connect_now_subtitle;
      TextView textViewConnectNowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectNowSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_connect_now_title;
      AppCompatTextView textViewConnectNowTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectNowTitle == null) {
        break missingId;
      }

      id = R.id.textView_scanning_subtitle;
      TextView textViewScanningSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewScanningSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_scanning_title;
      TextView textViewScanningTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewScanningTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null, so no partly filled binding can
      // be built.
      return new FragmentNoDriveBinding((ConstraintLayout) rootView, bottomDummyView,
          buttonContactSupportTeam, buttonDriveHelp, buttonSettings, cardViewTimeoutInstructions,
          constraintLayoutConnectNow, constraintLayoutConnectNowButtonGroup,
          constraintLayoutConnectNowTitleAndSubtitle, constraintLayoutScanning, imageViewConnectNow,
          lottieAnimationViewProgress, textViewConnectNowSubtitle, textViewConnectNowTitle,
          textViewScanningSubtitle, textViewScanningTitle);
    }
    // getResourceName gives the full name in the form package:type/entry, which makes the message
    // point at the exact layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException carrying that name, not as a null
    // return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
