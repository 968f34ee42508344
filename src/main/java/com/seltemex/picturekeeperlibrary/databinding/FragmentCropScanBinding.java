/*
 * Gives typed access to the fragment_crop_scan layout: cancel and continue buttons, a CardView
 * with its own ImageView, a FrameLayout, a preview ImageView and a progress TextView. bind
 * requires all seven, looking them up in a fixed order. It returns an instance only when none is
 * missing, and both inflate methods go through it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Built only by bind, because the constructor is private.
 */
public final class FragmentCropScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonContinue;

  /**
   * cardViewZoomer and imageViewZoomer are looked up separately, both from the root, so neither
   * field is reached through the other.
   */
  @NonNull
  public final CardView cardViewZoomer;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final ImageView imageViewZoomer;

  @NonNull
  public final TextView textViewProgress;

  private FragmentCropScanBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel, @NonNull Button buttonContinue, @NonNull CardView cardViewZoomer, @NonNull FrameLayout frameLayout, @NonNull ImageView imagePreview, @NonNull ImageView imageViewZoomer, @NonNull TextView textViewProgress) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonContinue = buttonContinue;
    this.cardViewZoomer = cardViewZoomer;
    this.frameLayout = frameLayout;
    this.imagePreview = imagePreview;
    this.imageViewZoomer = imageViewZoomer;
    this.textViewProgress = textViewProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropScanBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind gets the layout root. Attaching with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_crop_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break out of this block leaves id equal to the first view, in lookup order, that was not
    // found.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.cardViewZoomer;
      CardView cardViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (cardViewZoomer == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.imageViewZoomer;
      ImageView imageViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomer == null) {
        break missingId;
      }

      id = R.id.textViewProgress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      // Runs only when all seven lookups succeed. The cast requires the layout root to be a
      // ConstraintLayout.
      return new FragmentCropScanBinding((ConstraintLayout) rootView, buttonCancel, buttonContinue, cardViewZoomer, frameLayout, imagePreview, imageViewZoomer, textViewProgress);
    }
    // Maps the missing id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
