/*
 * Holds typed references to the second folder-access layout: three buttons, two images, an
 * instruction text and two step labels. The inflate overloads create the view tree and always
 * finish in bind. bind looks up all eight children in a fixed order and returns a binding only
 * when every one exists. It throws NullPointerException naming the first id it could not find.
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

public final class FragmentSafPermissionAndroid11Binding implements ViewBinding {
  /**
   * Private root, exposed only through getRoot as the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonHelp;

  @NonNull
  public final Button buttonOpenDrivePicker;

  @NonNull
  public final Button buttonVideoTutorial;

  @NonNull
  public final ImageView imageViewSafPermission1;

  @NonNull
  public final ImageView imageViewSafPermission2;

  @NonNull
  public final TextView textViewSafPermissionInstructions;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  /**
   * Private constructor; bind is the only caller, so all nine references are non-null once an
   * instance exists.
   */
  private FragmentSafPermissionAndroid11Binding(@NonNull ConstraintLayout rootView, @NonNull Button buttonHelp, @NonNull Button buttonOpenDrivePicker, @NonNull Button buttonVideoTutorial, @NonNull ImageView imageViewSafPermission1, @NonNull ImageView imageViewSafPermission2, @NonNull TextView textViewSafPermissionInstructions, @NonNull TextView textViewStep1, @NonNull TextView textViewStep2) {
    this.rootView = rootView;
    this.buttonHelp = buttonHelp;
    this.buttonOpenDrivePicker = buttonOpenDrivePicker;
    this.buttonVideoTutorial = buttonVideoTutorial;
    this.imageViewSafPermission1 = imageViewSafPermission1;
    this.imageViewSafPermission2 = imageViewSafPermission2;
    this.textViewSafPermissionInstructions = textViewSafPermissionInstructions;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafPermissionAndroid11Binding inflate(@NonNull LayoutInflater inflater) {
    // Short form with no parent and no attaching. The root then has no layout params from a
    // container until someone adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafPermissionAndroid11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here. parent is used only to build layout params, and
    // attaching happens in the branch below.
    View root = inflater.inflate(R.layout.fragment_saf_permission_android11, parent, false);
    // With attachToParent true and a null parent, addView is called on null, so callers that
    // attach must supply a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafPermissionAndroid11Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup jumps past the constructor to the throw, and id keeps the value of the
    // lookup that failed.
    missingId: {
      // Lookups follow field order. For example, if buttonHelp and buttonOpenDrivePicker exist but
      // buttonVideoTutorial does not, the exception names buttonVideoTutorial and nothing after it
      // is checked.
      id = R.id.buttonHelp;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.buttonOpenDrivePicker;
      Button buttonOpenDrivePicker = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenDrivePicker == null) {
        break missingId;
      }

      id = R.id.buttonVideoTutorial;
      Button buttonVideoTutorial = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoTutorial == null) {
        break missingId;
      }

      // The two image views are looked up separately by their own ids, so a layout that has only
      // one of them still fails here.
      id = R.id.imageViewSafPermission1;
      ImageView imageViewSafPermission1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSafPermission1 == null) {
        break missingId;
      }

      id = R.id.imageViewSafPermission2;
      ImageView imageViewSafPermission2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSafPermission2 == null) {
        break missingId;
      }

      id = R.id.textViewSafPermissionInstructions;
      TextView textViewSafPermissionInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSafPermissionInstructions == null) {
        break missingId;
      }

      id = R.id.textViewStep1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      // The last required view; passing this check means all eight lookups returned non-null.
      id = R.id.textViewStep2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so a root of any other type fails with
      // ClassCastException after the lookups.
      return new FragmentSafPermissionAndroid11Binding((ConstraintLayout) rootView, buttonHelp, buttonOpenDrivePicker, buttonVideoTutorial, imageViewSafPermission1, imageViewSafPermission2, textViewSafPermissionInstructions, textViewStep1, textViewStep2);
    }
    // Only reached through a break. getResourceName turns the failing id into its name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
