/*
 * Keeps typed references to the views of the sign-in layout, so a fragment can reach them without
 * repeated lookups. A caller gets an instance from inflate, which builds R.layout.fragment_sign_in
 * and hands its root to bind, or from bind alone when the view already exists. bind builds the
 * object only after all six children are found. Otherwise it throws before any instance exists, so
 * an instance never holds a null field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSignInBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonForgotPassword;

  @NonNull
  public final ImageView buttonPasswordVisibility;

  @NonNull
  public final Button buttonSignIn;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextPassword;

  private FragmentSignInBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonForgotPassword, @NonNull ImageView buttonPasswordVisibility, @NonNull Button buttonSignIn, @NonNull EditText editTextEmail, @NonNull EditText editTextPassword) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonForgotPassword = buttonForgotPassword;
    this.buttonPasswordVisibility = buttonPasswordVisibility;
    this.buttonSignIn = buttonSignIn;
    this.editTextEmail = editTextEmail;
    this.editTextPassword = editTextPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attachToParent false and added afterwards with addView when
    // asked. Passing parent still lets the inflater build layout params from it. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup, so after a null result breaks out of this labeled
    // block, id still names the missing view. When several views are absent, the first one in this
    // order is the one reported.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonForgotPassword;
      Button buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      id = R.id.buttonPasswordVisibility;
      ImageView buttonPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.buttonSignIn;
      Button buttonSignIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      // If rootView is not a ConstraintLayout, this cast throws ClassCastException, which the
      // missing-view message does not cover.
      return new FragmentSignInBinding((ConstraintLayout) rootView, buttonBack, buttonForgotPassword, buttonPasswordVisibility, buttonSignIn, editTextEmail, editTextPassword);
    }
    // getResourceName turns the integer id into its full name, of the form package:id/entry, so
    // the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
