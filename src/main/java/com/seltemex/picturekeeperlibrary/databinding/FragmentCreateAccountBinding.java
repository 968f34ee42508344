/*
 * Gives typed access to the fragment_create_account layout: back and sign-up buttons, two image
 * views for password visibility, five EditText fields and two TextViews. The inflate methods pass
 * the root to bind, which finds the eleven child views in order. bind throws on the first one
 * missing, so a returned instance never has a null field. Nothing here reads or checks the entered
 * text; callers work on the fields directly.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Instances exist only through bind, because the constructor is private, and every reference is
 * final.
 */
public final class FragmentCreateAccountBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  /**
   * Both visibility controls are ImageViews rather than Buttons, so click handling depends on how
   * the caller sets them up.
   */
  @NonNull
  public final ImageView buttonConfirmPasswordVisibility;

  @NonNull
  public final ImageView buttonPasswordVisibility;

  @NonNull
  public final Button buttonSignUp;

  @NonNull
  public final EditText editTextConfirmPassword;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  @NonNull
  public final EditText editTextPassword;

  /**
   * The birthday field is a TextView, not an EditText like the other inputs in this binding.
   */
  @NonNull
  public final TextView textViewBirthday;

  @NonNull
  public final TextView textViewPrivacyMessage;

  private FragmentCreateAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull ImageView buttonConfirmPasswordVisibility, @NonNull ImageView buttonPasswordVisibility, @NonNull Button buttonSignUp, @NonNull EditText editTextConfirmPassword, @NonNull EditText editTextEmail, @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName, @NonNull EditText editTextPassword, @NonNull TextView textViewBirthday, @NonNull TextView textViewPrivacyMessage) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonConfirmPasswordVisibility = buttonConfirmPasswordVisibility;
    this.buttonPasswordVisibility = buttonPasswordVisibility;
    this.buttonSignUp = buttonSignUp;
    this.editTextConfirmPassword = editTextConfirmPassword;
    this.editTextEmail = editTextEmail;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.editTextPassword = editTextPassword;
    this.textViewBirthday = textViewBirthday;
    this.textViewPrivacyMessage = textViewPrivacyMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind always receives the layout root. With attachToParent true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_create_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup records its id first, so a break out of this block leaves id pointing at the
    // missing view. The order matches the fields, and only the first gap is reported.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonConfirmPasswordVisibility;
      ImageView buttonConfirmPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.buttonPasswordVisibility;
      ImageView buttonPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.buttonSignUp;
      Button buttonSignUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignUp == null) {
        break missingId;
      }

      id = R.id.editTextConfirmPassword;
      EditText editTextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirmPassword == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextFirstName;
      EditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editTextLastName;
      EditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.textViewBirthday;
      TextView textViewBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textViewBirthday == null) {
        break missingId;
      }

      id = R.id.textViewPrivacyMessage;
      TextView textViewPrivacyMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivacyMessage == null) {
        break missingId;
      }

      // Reached only after all eleven views are found. The cast requires the layout root to be a
      // ConstraintLayout.
      return new FragmentCreateAccountBinding((ConstraintLayout) rootView, buttonBack, buttonConfirmPasswordVisibility, buttonPasswordVisibility, buttonSignUp, editTextConfirmPassword, editTextEmail, editTextFirstName, editTextLastName, editTextPassword, textViewBirthday, textViewPrivacyMessage);
    }
    // Resolves the failing id to its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
