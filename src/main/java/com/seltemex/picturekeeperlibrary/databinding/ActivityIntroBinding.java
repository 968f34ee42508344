/*
 * Ties the intro screen's layout to typed fields: a FrameLayout container and an included progress
 * view, which gets its own ProgressViewWithTextLayoutBinding. inflate builds the views unattached
 * and adds the root to the parent only when asked; bind then looks each view up by id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class ActivityIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ProgressViewWithTextLayoutBinding progressViewWithText;

  private ActivityIntroBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container, @NonNull ProgressViewWithTextLayoutBinding progressViewWithText) {
    this.rootView = rootView;
    this.container = container;
    this.progressViewWithText = progressViewWithText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_intro, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntroBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before it runs, so when one fails, the break leaves id naming that view
    // for the error below.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.progressViewWithText;
      View progressViewWithTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithTextView == null) {
        break missingId;
      }
      // The included view is wrapped by its own binding class, so its inner views are reached
      // through progressViewWithText.
      ProgressViewWithTextLayoutBinding binding_progressViewWithText = ProgressViewWithTextLayoutBinding.bind(progressViewWithTextView);

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ActivityIntroBinding((ConstraintLayout) rootView, container, binding_progressViewWithText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here at once, with its resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
