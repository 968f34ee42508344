/*
 * Gives a fragment typed access to the views of the fragment_google_photos_picker_instructions
 * layout. These are a back button, a button to open the picker, a tutorial button, three numbered
 * steps each with a divider line, an image and a text, and a title and introductory text. Each
 * inflate overload inflates that layout and passes the root to bind. bind resolves fourteen views
 * by ID beneath the root and hands them with the root to the private constructor. The binding
 * keeps only these final references. A required ID that cannot be found makes bind throw rather
 * than return a partial object.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentGooglePhotosPickerInstructionsBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot. There is no separate public field for it, so callers
   * reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonOpenGooglePhotosPicker;

  @NonNull
  public final Button buttonVideoTutorial;

  @NonNull
  public final View horizontalLineAboveStep1;

  @NonNull
  public final View horizontalLineAboveStep2;

  @NonNull
  public final View horizontalLineAboveStep3;

  @NonNull
  public final ImageView imageViewInstructionsStep1;

  @NonNull
  public final ImageView imageViewInstructionsStep2;

  @NonNull
  public final ImageView imageViewInstructionsStep3;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final TextView textViewTopInstructions;

  /**
   * Private so that instances come only from bind, after every view has passed its null check.
   */
  private FragmentGooglePhotosPickerInstructionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonOpenGooglePhotosPicker,
      @NonNull Button buttonVideoTutorial, @NonNull View horizontalLineAboveStep1,
      @NonNull View horizontalLineAboveStep2, @NonNull View horizontalLineAboveStep3,
      @NonNull ImageView imageViewInstructionsStep1, @NonNull ImageView imageViewInstructionsStep2,
      @NonNull ImageView imageViewInstructionsStep3, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewStep1, @NonNull TextView textViewStep2,
      @NonNull TextView textViewStep3, @NonNull TextView textViewTopInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonOpenGooglePhotosPicker = buttonOpenGooglePhotosPicker;
    this.buttonVideoTutorial = buttonVideoTutorial;
    this.horizontalLineAboveStep1 = horizontalLineAboveStep1;
    this.horizontalLineAboveStep2 = horizontalLineAboveStep2;
    this.horizontalLineAboveStep3 = horizontalLineAboveStep3;
    this.imageViewInstructionsStep1 = imageViewInstructionsStep1;
    this.imageViewInstructionsStep2 = imageViewInstructionsStep2;
    this.imageViewInstructionsStep3 = imageViewInstructionsStep3;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewTopInstructions = textViewTopInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so layout parameters on the root are not resolved
   * against a container.
   */
  @NonNull
  public static FragmentGooglePhotosPickerInstructionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent requires a non-null parent, since the root is added to it with
   * addView once inflation returns.
   */
  @NonNull
  public static FragmentGooglePhotosPickerInstructionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so inflate returns the layout's own root for
    // bind rather than parent, while parent still provides layout parameters.
    View root = inflater.inflate(R.layout.fragment_google_photos_picker_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree holding these fourteen IDs, and checks them in a fixed order so the first
   * absent one is the one reported.
   */
  @NonNull
  public static FragmentGooglePhotosPickerInstructionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each id assignment comes before its lookup, so a break leaves the failing ID in id. The
    // success path returns inside the block, so the lines after it run only on failure.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_open_google_photos_picker;
      TextView buttonOpenGooglePhotosPicker = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenGooglePhotosPicker == null) {
        break missingId;
      }

      id = R.id.buttonVideoTutorial;
      Button buttonVideoTutorial = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoTutorial == null) {
        break missingId;
      }

      // The three divider lines are checked one after another. If step 2's divider is absent, the
      // reported ID is horizontalLineAboveStep2 even when step 3's divider is missing too.
      id = R.id.horizontalLineAboveStep1;
      View horizontalLineAboveStep1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep1 == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep2;
      View horizontalLineAboveStep2 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep2 == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep3;
      View horizontalLineAboveStep3 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep3 == null) {
        break missingId;
      }

      id = R.id.imageView_instructions_step1;
      ImageView imageViewInstructionsStep1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewInstructionsStep1 == null) {
        break missingId;
      }

      id = R.id.imageView_instructions_step2;
      ImageView imageViewInstructionsStep2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewInstructionsStep2 == null) {
        break missingId;
      }

      id = R.id.imageView_instructions_step3;
      ImageView imageViewInstructionsStep3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewInstructionsStep3 == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textViewStep1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textViewStep2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textViewStep3;
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all fourteen lookups, so a wrong
      // root type surfaces as a ClassCastException only when every ID was found.
      return new FragmentGooglePhotosPickerInstructionsBinding((ConstraintLayout) rootView,
          buttonBack, buttonOpenGooglePhotosPicker, buttonVideoTutorial, horizontalLineAboveStep1,
          horizontalLineAboveStep2, horizontalLineAboveStep3, imageViewInstructionsStep1,
          imageViewInstructionsStep2, imageViewInstructionsStep3, textViewPageTitle,
          textViewStep1, textViewStep2, textViewStep3, textViewTopInstructions);
    }
    // Example: if textViewStep3 is the first absent view, id equals R.id.textViewStep3 and
    // getResourceName yields a full name ending in id/textViewStep3.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull result contract; concat appends the resource name to the fixed
    // message prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
