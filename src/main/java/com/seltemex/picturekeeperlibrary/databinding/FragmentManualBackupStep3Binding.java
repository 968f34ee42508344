/*
 * Wraps the fragment_manual_backup_step3 layout and exposes its two buttons and six text views,
 * including separate Mac and Windows instruction texts, alongside the ConstraintLayout root.
 * Callers either inflate through one of the two inflate methods or pass an already inflated view
 * to bind. Every path ends in bind, which resolves all eight ids and either returns a fully
 * populated binding or throws, so the fields are never null afterwards.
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

public final class FragmentManualBackupStep3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNeedHelp;

  @NonNull
  public final Button buttonStep4;

  @NonNull
  public final TextView textViewForgotPassword;

  @NonNull
  public final TextView textViewStep1Instructions;

  @NonNull
  public final TextView textViewStep2MacInstructions;

  @NonNull
  public final TextView textViewStep2WindowsInstructions;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewUserEmail;

  /**
   * Only bind calls this constructor, after every view has passed its null check.
   */
  private FragmentManualBackupStep3Binding(@NonNull ConstraintLayout rootView, @NonNull Button buttonNeedHelp, @NonNull Button buttonStep4, @NonNull TextView textViewForgotPassword, @NonNull TextView textViewStep1Instructions, @NonNull TextView textViewStep2MacInstructions, @NonNull TextView textViewStep2WindowsInstructions, @NonNull TextView textViewTitle, @NonNull TextView textViewUserEmail) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.buttonStep4 = buttonStep4;
    this.textViewForgotPassword = textViewForgotPassword;
    this.textViewStep1Instructions = textViewStep1Instructions;
    this.textViewStep2MacInstructions = textViewStep2MacInstructions;
    this.textViewStep2WindowsInstructions = textViewStep2WindowsInstructions;
    this.textViewTitle = textViewTitle;
    this.textViewUserEmail = textViewUserEmail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, on every call.
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupStep3Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_manual_backup_step3, parent, false);
    // The inflater was told not to attach, so attaching happens here. A null parent combined with
    // attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupStep3Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order and stop at the first absent view. For example, if
    // textViewStep1Instructions is absent, the three earlier lookups succeed, id is left at
    // R.id.textViewStep1Instructions, and the four later lookups are never tried.
    missingId: {
      id = R.id.buttonNeedHelp;
      Button buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.buttonStep4;
      Button buttonStep4 = ViewBindings.findChildViewById(rootView, id);
      if (buttonStep4 == null) {
        break missingId;
      }

      id = R.id.textViewForgotPassword;
      TextView textViewForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (textViewForgotPassword == null) {
        break missingId;
      }

      id = R.id.textViewStep1Instructions;
      TextView textViewStep1Instructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1Instructions == null) {
        break missingId;
      }

      id = R.id.textViewStep2MacInstructions;
      TextView textViewStep2MacInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2MacInstructions == null) {
        break missingId;
      }

      id = R.id.textViewStep2WindowsInstructions;
      TextView textViewStep2WindowsInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2WindowsInstructions == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewUserEmail;
      TextView textViewUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserEmail == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type fails here
      // with ClassCastException rather than with a missing-id error.
      return new FragmentManualBackupStep3Binding((ConstraintLayout) rootView, buttonNeedHelp, buttonStep4, textViewForgotPassword, textViewStep1Instructions, textViewStep2MacInstructions, textViewStep2WindowsInstructions, textViewTitle, textViewUserEmail);
    }
    // getResourceName renders the stored id as a package:type/entry name, so the message names the
    // missing view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
