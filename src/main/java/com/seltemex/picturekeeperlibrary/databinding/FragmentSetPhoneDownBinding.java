/*
 * Holds typed references to the set-phone-down layout: a proceed button, an image, a progress bar
 * and a text below the image. inflate creates the view tree and passes it to bind. bind looks up
 * the four children in order and either returns a complete binding or throws NullPointerException
 * naming the first missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSetPhoneDownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonProceedToNextStep;

  @NonNull
  public final ImageView imageViewSetPhoneDown;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewBelowImage;

  /**
   * Only bind calls this, so all four view fields are non-null in any instance.
   */
  private FragmentSetPhoneDownBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonProceedToNextStep, @NonNull ImageView imageViewSetPhoneDown, @NonNull ProgressBar progressBar, @NonNull TextView textViewBelowImage) {
    this.rootView = rootView;
    this.buttonProceedToNextStep = buttonProceedToNextStep;
    this.imageViewSetPhoneDown = imageViewSetPhoneDown;
    this.progressBar = progressBar;
    this.textViewBelowImage = textViewBelowImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetPhoneDownBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetPhoneDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false, so the view is added to parent only by the branch below,
    // which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_set_phone_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetPhoneDownBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null from any lookup breaks out of this block with id naming that view, and the
    // constructor at the end is skipped.
    missingId: {
      // Checked first. If it and progressBar are both missing, only buttonProceedToNextStep
      // appears in the message.
      id = R.id.buttonProceedToNextStep;
      Button buttonProceedToNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonProceedToNextStep == null) {
        break missingId;
      }

      id = R.id.imageViewSetPhoneDown;
      ImageView imageViewSetPhoneDown = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSetPhoneDown == null) {
        break missingId;
      }

      // Looked up under the layout id progressBar. This must be a ProgressBar in the layout for
      // the typed assignment to hold.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textViewBelowImage;
      TextView textViewBelowImage = ViewBindings.findChildViewById(rootView, id);
      if (textViewBelowImage == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, and a root of another type throws ClassCastException.
      return new FragmentSetPhoneDownBinding((ConstraintLayout) rootView, buttonProceedToNextStep, imageViewSetPhoneDown, progressBar, textViewBelowImage);
    }
    // Reached only after a break, and resolves the failing id into a name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
