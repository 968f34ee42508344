/*
 * Ties the agreement screen's layout to typed fields. inflate builds the views unattached and adds
 * the root to the parent only when asked. bind then finds the button and the text view by id below
 * the root and wraps them together with it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class ActivityAgreementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAgreeAndContinue;

  @NonNull
  public final TextView textViewAgreement;

  private ActivityAgreementBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAgreeAndContinue, @NonNull TextView textViewAgreement) {
    this.rootView = rootView;
    this.buttonAgreeAndContinue = buttonAgreeAndContinue;
    this.textViewAgreement = textViewAgreement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_agreement, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must not be null, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgreementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before it runs, so when one fails, the break leaves id naming that view
    // for the error below.
    missingId: {
      id = R.id.buttonAgreeAndContinue;
      Button buttonAgreeAndContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonAgreeAndContinue == null) {
        break missingId;
      }

      id = R.id.textViewAgreement;
      TextView textViewAgreement = ViewBindings.findChildViewById(rootView, id);
      if (textViewAgreement == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ActivityAgreementBinding((ConstraintLayout) rootView, buttonAgreeAndContinue, textViewAgreement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here at once, with its resource name in the message, rather than later
    // as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
