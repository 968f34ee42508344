/*
 * Gives typed access to the fragment_contact_support layout: back and submit buttons, five text
 * entry fields, two scroll views and a title. Both inflate methods end in bind, which finds each
 * view by id in a fixed order. bind builds an instance only when all ten are present and otherwise
 * throws naming the first one missing. The class only holds these final references, and reading or
 * validating what the fields contain is left to the caller.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Instances are created only inside bind, because the constructor is private.
 */
public final class FragmentContactSupportBinding implements ViewBinding {
  /**
   * The layout root, kept private and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonSubmit;

  @NonNull
  public final EditText editTextDescription;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextName;

  @NonNull
  public final EditText editTextPhoneNumber;

  @NonNull
  public final EditText editTextPurchasedFrom;

  /**
   * Both scroll views are required, so the layout must contain each of them for bind to succeed.
   */
  @NonNull
  public final ScrollView scrollViewEmailSupport;

  @NonNull
  public final ScrollView scrollViewPhoneSupport;

  @NonNull
  public final TextView textViewPageTitle;

  private FragmentContactSupportBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull Button buttonSubmit, @NonNull EditText editTextDescription, @NonNull EditText editTextEmail, @NonNull EditText editTextName, @NonNull EditText editTextPhoneNumber, @NonNull EditText editTextPurchasedFrom, @NonNull ScrollView scrollViewEmailSupport, @NonNull ScrollView scrollViewPhoneSupport, @NonNull TextView textViewPageTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSubmit = buttonSubmit;
    this.editTextDescription = editTextDescription;
    this.editTextEmail = editTextEmail;
    this.editTextName = editTextName;
    this.editTextPhoneNumber = editTextPhoneNumber;
    this.editTextPurchasedFrom = editTextPurchasedFrom;
    this.scrollViewEmailSupport = scrollViewEmailSupport;
    this.scrollViewPhoneSupport = scrollViewPhoneSupport;
    this.textViewPageTitle = textViewPageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the view passed to bind is always the layout root. The
    // parent is used only for layout params and the optional addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactSupportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before every lookup, so the code after this block can report exactly which
    // view was missing. Lookups stop at the first null.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonSubmit;
      Button buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.editTextDescription;
      EditText editTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescription == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextName;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.editTextPhoneNumber;
      EditText editTextPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextPhoneNumber == null) {
        break missingId;
      }

      id = R.id.editTextPurchasedFrom;
      EditText editTextPurchasedFrom = ViewBindings.findChildViewById(rootView, id);
      if (editTextPurchasedFrom == null) {
        break missingId;
      }

      id = R.id.scrollViewEmailSupport;
      ScrollView scrollViewEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewEmailSupport == null) {
        break missingId;
      }

      id = R.id.scrollViewPhoneSupport;
      ScrollView scrollViewPhoneSupport = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewPhoneSupport == null) {
        break missingId;
      }

      id = R.id.textViewPageTitle;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups return views. The root cast requires a ConstraintLayout
      // at the top of the layout.
      return new FragmentContactSupportBinding((ConstraintLayout) rootView, buttonBack, buttonSubmit, editTextDescription, editTextEmail, editTextName, editTextPhoneNumber, editTextPurchasedFrom, scrollViewEmailSupport, scrollViewPhoneSupport, textViewPageTitle);
    }
    // getResourceName turns the last id tried into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
