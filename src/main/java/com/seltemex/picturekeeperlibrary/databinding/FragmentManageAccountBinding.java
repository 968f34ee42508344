/*
 * Gives typed, non-null access to the eight views of the fragment_manage_account layout under a
 * ConstraintLayout root: three buttons, two EditText fields and three text views. inflate creates
 * the tree and passes its root to bind, and bind can also wrap a root inflated elsewhere. bind
 * looks up each view by ID in a fixed order and throws on the first one that is absent, so a
 * returned binding never holds a null view. All fields are final and set once.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

/**
 * No public constructor exists, so every instance comes from bind after all eight views were
 * found.
 */
public final class FragmentManageAccountBinding implements ViewBinding {
  /**
   * Same object as the view given to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonSaveChanges;

  @NonNull
  public final Button buttonSignOut;

  /**
   * Reading this field, or editTextLastName, returns whatever the user has typed at that moment,
   * not text captured when the binding was made.
   */
  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  @NonNull
  public final TextView textRequestAccountDeletion;

  @NonNull
  public final TextView textViewBirthday;

  @NonNull
  public final TextView textViewEmail;

  private FragmentManageAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonSaveChanges, @NonNull Button buttonSignOut, @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName, @NonNull TextView textRequestAccountDeletion, @NonNull TextView textViewBirthday, @NonNull TextView textViewEmail) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSaveChanges = buttonSaveChanges;
    this.buttonSignOut = buttonSignOut;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.textRequestAccountDeletion = textRequestAccountDeletion;
    this.textViewBirthday = textViewBirthday;
    this.textViewEmail = textViewEmail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so its layout_ attributes do not become layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root and not the parent; parent must
    // be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_manage_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // For example, if textViewBirthday is absent, the first six lookups succeed, the seventh
    // returns null, the break leaves id equal to R.id.textViewBirthday, and textViewEmail is never
    // looked up.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonSaveChanges;
      Button buttonSaveChanges = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveChanges == null) {
        break missingId;
      }

      id = R.id.buttonSignOut;
      Button buttonSignOut = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignOut == null) {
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

      id = R.id.textRequestAccountDeletion;
      TextView textRequestAccountDeletion = ViewBindings.findChildViewById(rootView, id);
      if (textRequestAccountDeletion == null) {
        break missingId;
      }

      id = R.id.textViewBirthday;
      TextView textViewBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textViewBirthday == null) {
        break missingId;
      }

      id = R.id.textViewEmail;
      TextView textViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentManageAccountBinding((ConstraintLayout) rootView, buttonBack, buttonSaveChanges, buttonSignOut, editTextFirstName, editTextLastName, textRequestAccountDeletion, textViewBirthday, textViewEmail);
    }
    // The integer ID is turned into its package:id/name form so that the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
