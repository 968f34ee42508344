/*
 * Binds the Google services alert dialog layout: a ScrollView root holding a confirm button, a
 * "not now" text view and an instructions text view. Each inflate overload creates the tree and
 * finishes in bind. bind resolves each child by id in a fixed order and throws on the first one it
 * cannot find. The root itself is also exposed as a public field under its own id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class GoogleServicesAlertDialogLayoutBinding implements ViewBinding {
  /**
   * The same object as googleServicesAlertDialogRoot; this one is private and reached through
   * getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonConfirmConnectionToGooglePhotos;

  /**
   * The lookup result is assigned as a TextView, so the view with this id must be a TextView or a
   * subclass, or the assignment throws ClassCastException.
   */
  @NonNull
  public final TextView buttonNotNow;

  @NonNull
  public final ScrollView googleServicesAlertDialogRoot;

  @NonNull
  public final TextView textViewInstructions;

  private GoogleServicesAlertDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonConfirmConnectionToGooglePhotos, @NonNull TextView buttonNotNow,
      @NonNull ScrollView googleServicesAlertDialogRoot, @NonNull TextView textViewInstructions) {
    this.rootView = rootView;
    this.buttonConfirmConnectionToGooglePhotos = buttonConfirmConnectionToGooglePhotos;
    this.buttonNotNow = buttonNotNow;
    this.googleServicesAlertDialogRoot = googleServicesAlertDialogRoot;
    this.textViewInstructions = textViewInstructions;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleServicesAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleServicesAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attaching is left to addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.google_services_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleServicesAlertDialogLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonConfirmConnectionToGooglePhotos;
      Button buttonConfirmConnectionToGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmConnectionToGooglePhotos == null) {
        break missingId;
      }

      id = R.id.button_not_now;
      TextView buttonNotNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotNow == null) {
        break missingId;
      }

      // The root is rootView itself, so it needs no lookup and can never be the reported id; id
      // still holds button_not_now's value here, but the next assignment replaces it before the
      // following check.
      ScrollView googleServicesAlertDialogRoot = (ScrollView) rootView;

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      return new GoogleServicesAlertDialogLayoutBinding((ScrollView) rootView,
          buttonConfirmConnectionToGooglePhotos, buttonNotNow, googleServicesAlertDialogRoot,
          textViewInstructions);
    }
    // Turns the int id kept at the break back into its full resource name, for example
    // button_not_now's when that child is absent, so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
